/*
 * Represents a bitwise ~ on one operand. It folds to a constant when the operand is constant;
 * otherwise UnaryOperator emits the operand followed by NOT.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 否定ノード(~)
 */
public class BitwiseNotOperator extends UnaryOperator {

    /**
     * コンストラクタ
     * @param node ノード
     */
    public BitwiseNotOperator(Node node) {
        super(node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.NOT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (node.isConstant()) {
            // Folding flips all 16 bits, so 0 becomes -1 and 5 becomes -6.
            value = (short)~node.getValue();
            return true;
        }
        else {
            return false;
        }
    }
}
