/*
 * Emits a subroutine call. Argument code comes first, then a CALL with a zero operand, whose pc
 * (read just before the CALL is generated) is stored under the subroutine name in the shared map.
 * An ASP follows to move the stack pointer back by the number of arguments.
 */
package pico.orange.basic.ast;

import java.util.Map;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * サブルーチンコールノード
 */
public class CallNode extends Node {

    // 式リスト
    protected ArgNode argNode;

    // サブルーチン名
    private String functionName;

    // バックパッチマップ
    private Map<Short, String> backPatchMap;

    /**
     * コンストラクタ
     * @param functionName サブルーチン名
     * @param argNode 式リスト
     * @param backPatchMap バックパッチマップ
     */
    public CallNode(String functionName, ArgNode argNode, Map<Short, String> backPatchMap) {
        this.functionName = functionName;
        this.argNode = argNode;
        this.backPatchMap = backPatchMap;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void genCode(int lineNumber, Generator generator) {

        // 引数ノードは存在するか
        if (this.argNode != null) {

            // コード生成
            this.argNode.genCode(lineNumber, generator);
        }

        // 関数名、プログラムカウンタをバックパッチマップに保存
        backPatchMap.put(generator.getPc(), functionName);

        // サブルーチンコールコードを設定
        generator.genCode(lineNumber, OpeCode.CALL, (short)0);

        // サブルーチンコール後のスタックポインタ位置を計算
        short count = 0;
        // Arguments are counted by walking the next links, so three arguments give ASP 3. With no
        // argument list the count stays 0 and no ASP is emitted.
        if (this.argNode != null) {
            for (ArgNode p = this.argNode; p != null; p = p.next) {
                count++;
            }
        }

        // 引数分のスタックポインタを戻す
        if (count != 0) {
            generator.genCode(lineNumber, OpeCode.ASP, (byte)count);
        }
    }
}
