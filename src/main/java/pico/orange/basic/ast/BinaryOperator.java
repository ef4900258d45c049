/*
 * Base for two-operand nodes. genCode first asks the subclass whether both sides fold and, if so,
 * emits a single constant push. Otherwise it emits code for the left operand, then the right, then
 * the subclass's operator code.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * 2項演算子ノード
 */
public abstract class BinaryOperator extends Node {

    // 左ノード
    protected Node left;

    // 右ノード
    protected Node right;

    /**
     * 演算命令コードを取得する
     * @return 演算命令コード
     */
    protected abstract OpeCode getOpeCode();

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public BinaryOperator(Node left, Node right) {
        this.left = left;
        this.right = right;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 定数の場合は定数を設定
        if (isConstant()) {
            // isConstant must run before genConstant, because the subclass's isConstant writes the
            // folded result into value and genConstant reads it.
            genConstant(lineNumber, generator);
            return;
        }

        // 左右のノードからコードを生成
        left.genCode(lineNumber, generator);
        // Emitting left before right keeps operand order for non-commutative operators such as
        // SUB, DIV and LSF.
        right.genCode(lineNumber, generator);

        // 演算コードを設定
        generator.genCode(lineNumber, getOpeCode());
    }
}
