package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * ローカル変数ノード
 */
public class LocalVarNode extends Node {

    // オフセット
    byte offset;

    // ローカル変数アドレス
    String name;

    /**
     * コンストラクタ
     * @param offset オフセット
     * @param name ローカル変数アドレス
     */
    public LocalVarNode(short offset, String name) {
        // The offset is narrowed to a byte, so values outside -128..127 wrap; for example, 200
        // becomes -56.
        this.offset = (byte) offset;
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 変数コードを設定
        generator.genVarCode(lineNumber, OpeCode.PSHL, offset, name);
    }
}
