/*
 * Stands for a string variable. It answers true to isString, and its code generation hands the
 * stored name to the generator's string-variable code.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;

/**
 * 文字列変数ノード
 */
public class StringVarNode extends Node {

    // 文字列変数アドレス
    private String name;

    /**
     * コンストラクタ
     * @param name 文字列変数アドレス
     */
    public StringVarNode(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isString() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {
        generator.genStringVarCode(lineNumber, name);
    }
}
