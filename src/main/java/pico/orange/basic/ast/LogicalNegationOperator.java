/*
 * Represents !, which maps zero to 1 and any other value to 0. It folds when the operand is
 * constant and otherwise emits the operand followed by LNOT.
 */
package pico.orange.basic.ast;

import pico.orange.basic.OpeCode;

/**
 * 論理否定ノード(!)
 */
public class LogicalNegationOperator extends UnaryOperator {

    /**
     * コンストラクタ
     * @param node ノード
     */
    public LogicalNegationOperator(Node node) {
        super(node);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OpeCode getOpeCode() {
        return OpeCode.LNOT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConstant() {
        if (node.isConstant()) {
            // For example, !0 folds to 1 and !7 folds to 0.
            value = (short)(node.getValue() == 0 ? 1 : 0);
            return true;
        }
        else {
            return false;
        }
    }
}
