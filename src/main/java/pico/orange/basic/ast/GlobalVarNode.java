/*
 * Emits a push of a global variable: its offset is looked up from the generator by name, and a
 * PSHG carrying that offset and the name is generated.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * グローバル変数ノード
 */
public class GlobalVarNode extends Node {

    // グローバル変数アドレス
    private String name;

    /**
     * コンストラクタ
     * @param name グローバル変数アドレス
     */
    public GlobalVarNode(String name) {
        this.name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 変数オフセットを取得
        short offset = generator.getVarOffset(lineNumber, name, true);

        // 変数コードを設定
        generator.genVarCode(lineNumber, OpeCode.PSHG, offset, name);
    }
}
