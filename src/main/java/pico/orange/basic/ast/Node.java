package pico.orange.basic.ast;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;

/**
 * ノード抽象クラス
 */
public abstract class Node {

    /**
     * 値
     */
    protected short value;

    /**
     * 文字列か
     * @return true...文字列ノード。
     */
    public boolean isString() {
        return false;
    }

    /**
     * 定数か
     * @return true...定数ノード。
     */
    public boolean isConstant() {
        return false;
    }

    /**
     * 値取得
     * @return 値
     */
    public short getValue() {
        // For operator nodes this holds a result only after isConstant has returned true, because
        // that call stores the folded value.
        return this.value;
    }

    /**
     * 定数ノードの場合にコードを生成する
     * @param lineNumber 行番号
     * @param generator コード生成クラス
     */
    protected void genConstant(int lineNumber, Generator generator) {
        // Values 0..255 fit the one-byte PSHI; negatives and larger values need PSHI_W, so 255 is
        // short but 256 and -1 are wide.
        if (0 <= this.value && this.value <= 0xff) {
            generator.genCode(lineNumber, OpeCode.PSHI, (byte) this.value);
        } else {
            generator.genCode(lineNumber, OpeCode.PSHI_W, this.value);
        }
    }

    /**
     * コードを生成する
     * @param lineNumber 行番号
     * @param generator コード生成クラス
     */
    public abstract void genCode(int lineNumber, Generator generator);
}
