/*
 * Holds a literal number that always reports itself as constant and is emitted through Node's
 * constant push, for example 200 as a one-byte PSHI and 300 as PSHI_W.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;

/**
 * 数値ノード
 */
public class NumberNode extends Node {

    /**
     * コンストラクタ
     * @param value 数値
     */
    public NumberNode(short value) {
        this.value = value;
    }

    /**
     * 定数か
     * @return true...定数ノード。
     */
    public boolean isConstant() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {
        genConstant(lineNumber, generator);
    }
}
