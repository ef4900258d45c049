/*
 * Represents <= and yields 1 or 0. It folds when both operands are constant; otherwise it is
 * emitted as the operands followed by LE.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 小なりイコールノード(<=)
 */
public class LessThanEqualOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public LessThanEqualOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.LE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (left.isConstant() && right.isConstant()) {
            // The comparison is signed, so -1 <= 0 folds to 1 even though the raw bits of -1 are
            // 0xffff.
            value = (short)(left.getValue() <= right.getValue() ? 1 : 0);
            return true;
        }
        else {
            return false;
        }
    }
}
