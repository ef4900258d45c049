/*
 * Represents unary +, which leaves its operand unchanged. A constant operand is copied into value
 * and pushed as a constant; otherwise only the operand's code is emitted.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * 正数ノード(+)
 */
public class UnaryPlusOperator extends UnaryOperator {

    /**
     * コンストラクタ
     * @param node ノード
     */
    public UnaryPlusOperator(Node node) {
        super(node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.NOP;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (node.isConstant()) {
            // No arithmetic is applied, so +5 folds to 5 and +(-3) folds to -3.
            value = node.getValue();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 定数の場合は定数を設定
        if (isConstant()) {
            // This override replaces UnaryOperator's genCode, so no operator instruction follows
            // the operand's code.
            genConstant(lineNumber, generator);
            return;
        }

        // ノードからコードを生成
        node.genCode(lineNumber, generator);
    }
}
