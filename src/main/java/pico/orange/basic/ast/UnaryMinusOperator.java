/*
 * Represents unary -. It folds when the operand is constant; otherwise it is emitted as the
 * operand followed by NEG.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 負数ノード(-)
 */
public class UnaryMinusOperator extends UnaryOperator {

    /**
     * コンストラクタ
     * @param node ノード
     */
    public UnaryMinusOperator(Node node) {
        super(node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.NEG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (node.isConstant()) {
            // Negation wraps at 16 bits, so -(-32768) folds back to -32768.
            value = (short) -node.getValue();
            return true;
        }
        else {
            return false;
        }
    }
}
