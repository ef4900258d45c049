/*
 * Represents || and yields 1 or 0. It folds when both operands are constant; otherwise it is
 * emitted as both operands followed by LOR.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 論理和ノード(||)
 */
public class LogicalOrOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public LogicalOrOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.LOR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (left.isConstant() && right.isConstant()) {
            // The result is 0 only when both values are zero, so 0 || -2 folds to 1.
            value = (short)((left.getValue() == 0 && right.getValue() == 0) ? 0 : 1);
            return true;
        }
        else {
            return false;
        }
    }
}
