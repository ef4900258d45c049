/*
 * Represents an == comparison that yields 1 or 0. It folds when both operands are constant;
 * otherwise it is emitted as both operands followed by EQ.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 等号ノード(==)
 */
public class EqualOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public EqualOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.EQ;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (left.isConstant() && right.isConstant()) {
            // Constant operands are compared as 16-bit values, so 3 == 3 folds to 1 and 3 == 4
            // folds to 0.
            value = (short)(left.getValue() == right.getValue() ? 1 : 0);
            return true;
        }
        else {
            return false;
        }
    }
}
