/*
 * Represents a bitwise ^. It folds to a constant when both operands are constant; otherwise
 * BinaryOperator emits both operands followed by XOR.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 排他的論理和ノード(^)
 */
public class XorOperator extends BinaryOperator {

    /**
     * コンストラクタ
     * @param left 左オペランド
     * @param right 右オペランド
     */
    public XorOperator(Node left, Node right) {
        super(left, right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.XOR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (left.isConstant() && right.isConstant()) {
            // For example, 5 ^ 3 folds to 6, and x ^ x always folds to 0.
            value = (short)(left.getValue() ^ right.getValue());
            return true;
        }
        else {
            return false;
        }
    }
}
