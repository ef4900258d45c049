/*
 * Represents && and yields 1 or 0. It folds when both operands are constant; otherwise it is
 * emitted as both operands followed by LAND.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 論理積ノード(&&)
 */
public class LogicalAndOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public LogicalAndOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.LAND;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (left.isConstant() && right.isConstant()) {
            // Any nonzero value counts as true, so 5 && -3 folds to 1 and 5 && 0 folds to 0.
            value = (short)((left.getValue() != 0 && right.getValue() != 0) ? 1 : 0);
            return true;
        }
        else {
            return false;
        }
    }
}
