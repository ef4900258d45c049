/*
 * Holds one expression of an argument list as a singly linked chain. Code generation walks the
 * chain from this node and emits each expression's code in list order.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;

/**
 * 式リストノード
 */
public class ArgNode extends Node {

    // 式ノード
    protected Node expression;

    // 次の式リスト
    protected ArgNode next;

    /**
     * コンストラクタ
     * @param expression 式ノード
     * @param next 次の式リスト
     */
    public ArgNode(Node expression, ArgNode next) {
        this.expression = expression;
        this.next = next;
    }

    @Override
    public void genCode(int lineNumber, Generator generator) {
        generate(this, lineNumber, generator);
    }
    /**
     * Recursion stops at a null link, so the first expression's code is emitted first and the
     * recursion depth equals the list length.
     */
    private void generate(ArgNode node, int lineNumber, Generator generator) {
        if (node == null)return;
        node.expression.genCode(lineNumber, generator);
        generate(node.next, lineNumber, generator);
    }
}
