/*
 * Emits an extended instruction. Each argument expression's code comes first in list order, then
 * an extended-instruction code carrying the instruction number and the argument count.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;

/**
 * 拡張命令ノード
 */
public class ExtNode extends Node {

    // 拡張命令番号
    private byte extNo;

    // 式リスト
    private ArgNode argNode;

    /**
     * コンストラクタ
     * @param extNo 拡張命令番号
     * @param argNode 式リスト
     */
    public ExtNode(byte extNo, ArgNode argNode) {
        this.extNo = extNo;
        this.argNode = argNode;
    }

    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 引数の数を数える
        byte count = 0;
        if (argNode != null) {
            // The arguments are counted before any code is emitted. With no argument list the
            // count stays 0, and two arguments give 2.
            for (ArgNode p = argNode; p != null; p = p.next) {count++;}
        }

        // 式リストノードがnullでない
        if (argNode != null) argNode.genCode(lineNumber, generator);

        // 拡張命令コードを生成
        generator.genExtCode(lineNumber, extNo, count);
    }
}
