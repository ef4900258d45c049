package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;
import pico.orange.basic.SvcNo;

/**
 * ローカル配列ノード
 */
public class LocalArrayNode extends Node {

    // ローカル配列アドレス
    private String name;

    // オフセット
    private short offset;

    // インデックス式
    private Node node;

    // サービスコール番号
    private SvcNo svcNo;

    /**
     * コンストラクタ
     * @param name ローカル配列アドレス
     * @param offset オフセット
     * @param node インデックス式
     * @param svcNo サービスコール番号
     */
    public LocalArrayNode(String name, short offset, Node node, SvcNo svcNo) {
        this.name = name;
        this.offset = offset;
        this.node = node;
        this.svcNo = svcNo;
    }

    @Override
    public void genCode(int lineNumber, Generator generator) {
        // Index first, then the local array base pushed by PSHL at its offset, then the service
        // call; this matches the order in ArrayNode.
        node.genCode(lineNumber, generator);
        generator.genVarCode(lineNumber, OpeCode.PSHL, offset, name);
        generator.genSvcCode(lineNumber, svcNo);
    }
}
