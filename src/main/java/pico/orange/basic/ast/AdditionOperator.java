/*
 * Represents a + between two operands. When both sides are constant it folds to a 16-bit constant;
 * otherwise BinaryOperator emits both operands followed by ADD.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 加算ノード(+)
 */
public class AdditionOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public AdditionOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.ADD;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        // Folding stores the sum in value and wraps at 16 bits, so 32767 + 1 becomes -32768 after
        // the short cast.
        if (left.isConstant() && right.isConstant()) {
            value = (short) (left.getValue() + right.getValue());
            return true;
        }
        else {
            return false;
        }
    }
}
