/*
 * Emits a service call: the argument expressions in list order, then the service-call code. With
 * count 0, the number of arguments must equal the count the SvcNo declares, and a mismatch reports
 * an illegal-function-call error and ends with a RuntimeException. A nonzero count skips that
 * check and is passed as a byte with the call. Only CHR$ and HEX$ report a string result.
 */
package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;

/**
 * サービスコールノード
 */
public class SvcNode extends Node {

    // サービスコール番号
    private SvcNo svcNo;

    // 式リスト
    private ArgNode argNode;

    // 拡張番号
    private int count;

    /**
     * コンストラクタ
     * @param svcNo サービスコール番号
     * @param argNode 式リスト
     */
    public SvcNode(SvcNo svcNo, ArgNode argNode) {
        this.svcNo = svcNo;
        this.argNode = argNode;
    }

    /**
     * コンストラクタ
     * @param svcNo サービスコール番号
     * @param argNode 式リスト
     * @param count 拡張番号
     */
    public SvcNode(SvcNo svcNo, ArgNode argNode, int count) {
        this.svcNo = svcNo;
        this.argNode = argNode;
        // The two-parameter constructor leaves count at its default of 0, which selects the
        // checked path in genCode.
        this.count = count;
    }

    /**
     * {@inheritDoc}<br/>
     * CHR$、HEX$は戻り値が文字列なのでtrueを返す。
     */
    @Override
    public boolean isString() {
        if (this.svcNo == SvcNo.CHR$ || this.svcNo == SvcNo.HEX$) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 拡張番号が指定されていない場合
        if (this.count == 0) {

            // 式リストノードの数を計算
            short count = 0;
            // This local count shadows the field. It walks the next links, so two arguments give 2
            // and a null list gives 0.
            if (this.argNode != null) {
                for (ArgNode p = this.argNode; p != null; p = p.next) {
                    count++;
                }
            }
            if (count != this.svcNo.getCount()) {
                // The error line is recorded and the message is printed before the exception is
                // thrown, so no code is emitted for this call.
                Parser.setErrorLine(lineNumber);
                pico.orange.basic.Error.out(lineNumber, pico.orange.basic.Error.Message.ILLEGAL_FUNCTION_CALL, "引数の数が異なります。");
                throw new RuntimeException("引数の数が異なります。");
            }

            // コードを生成
            if (this.argNode != null) this.argNode.genCode(lineNumber, generator);
            generator.genSvcCode(lineNumber, this.svcNo);
        }
        else {

            // コードを生成
            if (this.argNode != null) this.argNode.genCode(lineNumber, generator);
            generator.genSvcCode(lineNumber, this.svcNo, (byte) this.count);
        }
    }
}
