/*
 * Represents a bitwise & between two operands. When both are constant it folds to a constant;
 * otherwise BinaryOperator emits both operands followed by AND.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 論理積ノード(&)
 */
public class AndOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public AndOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.AND;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        // The folded result is written into value as a side effect. For example, 0x0f & 0x3c gives
        // 0x0c, which is 12.
        if (left.isConstant() && right.isConstant()) {
            value = (short) (left.getValue() & right.getValue());
            return true;
        }
        else {
            return false;
        }
    }
}
