/*
 * Represents integer division. It folds to a constant only when both operands are constant and the
 * divisor is nonzero; otherwise BinaryOperator emits the operands followed by DIV.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 除算ノード(/)
 */
public class DivisionOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public DivisionOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.DIV;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        // A constant zero divisor skips folding and leaves the division to the emitted DIV. Java
        // division truncates, so -7 / 2 folds to -3.
        if (left.isConstant() && right.isConstant() && right.getValue() != 0) {
            value = (short) (left.getValue() / right.getValue());
            return true;
        }
        else {
            return false;
        }
    }
}
