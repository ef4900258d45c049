/*
 * Base for one-operand nodes. genCode checks isConstant, which in subclasses writes the folded
 * result into value, and then emits a single constant push. Otherwise it emits the operand's code
 * followed by the subclass's operator code.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * 1項演算子ノード
 */
public abstract class UnaryOperator extends Node {

    // ノード
    protected Node node;

    /**
     * 演算命令コードを取得する
     * @return 演算命令コード
     */
    protected abstract OpeCode getOpeCode();

    /**
     * コンストラクタ
     * @param node ノード
     */
    public UnaryOperator(Node node) {
        this.node = node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 定数の場合は定数を設定
        if (isConstant()) {
            // genConstant relies on the value that isConstant has just stored.
            genConstant(lineNumber, generator);
            return;
        }

        // ノードからコードを生成
        node.genCode(lineNumber, generator);

        // 演算コードを設定
        generator.genCode(lineNumber, getOpeCode());
    }
}
