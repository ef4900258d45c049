/*
 * Emits code for a global array element: first the index expression, then a PSHG of the array's
 * global offset, then the service call chosen at construction.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;
import pico.orange.basic.SvcNo;

/**
 * グローバル配列ノード
 */
public class ArrayNode extends Node {

    // グローバル配列アドレス
    private String name;

    // インデックス式
    private Node node;

    // サービスコール番号
    private SvcNo svcNo;

    /**
     * コンストラクタ
     * @param name グローバル配列アドレス
     * @param node インデックス式
     * @param svcNo サービスコール番号
     */
    public ArrayNode(String name, Node node, SvcNo svcNo) {
        this.name = name;
        this.node = node;
        this.svcNo = svcNo;
    }

    @Override
    public void genCode(int lineNumber, Generator generator) {
        node.genCode(lineNumber, generator);
        // The offset is looked up by name with the flag true, which is the same call GlobalVarNode
        // makes for a plain global.
        short offset = generator.getVarOffset(lineNumber, name, true);
        generator.genVarCode(lineNumber, OpeCode.PSHG, offset, name);
        generator.genSvcCode(lineNumber, svcNo);
    }
}
