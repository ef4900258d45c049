/*
 * Represents >>. It folds when both operands are constant; otherwise it is emitted as both
 * operands followed by RSF.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 右シフトノード(>>)
 */
public class RightShiftOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public RightShiftOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.RSF;
    }

    @Override
    public boolean isConstant() {
        if (left.isConstant() && right.isConstant()) {
            // Masking with 0xffff drops the int sign extension and so gives a logical shift: -2
            // (0xfffe) >> 1 folds to 32767.
            value = (short)((left.getValue() & 0xffff) >> right.getValue());
            return true;
        }
        else {
            return false;
        }
    }
}
