/*
 * Syntax tree node for a string literal. It reports itself as a string, and at code generation it
 * passes its text and line to Generator.genStringCode.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;

/**
 * 文字列ノード
 */
public class StringNode extends Node {

    // 文字列
    private String string;

    /**
     * コンストラクタ
     * @param string 文字列
     */
    public StringNode(String string) {
        this.string = string;
    }

    /**
     * 文字列取得
     * @return 文字列
     */
    public String getString() {
        return string;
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
        generator.genStringCode(lineNumber, string);
    }
}
