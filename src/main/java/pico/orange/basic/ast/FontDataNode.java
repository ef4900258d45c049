/*
 * Turns a string into a sequence of font bytes at construction time and emits it as data. The
 * string is encoded as MS932. Each double-byte character is converted to a JIS row/cell code, and
 * each single byte is used directly as the key passed to the font loader. Every character
 * contributes a width marker (16 or 8) followed by its glyph bytes, and a single 0 byte ends the
 * sequence.
 */
package pico.orange.basic.ast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import pico.orange.basic.FontLoader;
import pico.orange.basic.Generator;

/**
 * 文字データノード
 */
public class FontDataNode extends Node {

    // 文字データリスト
    private List<Byte> dataList = new ArrayList<>();

    /**
     * コンストラクタ
     * @param s 文字列
     * @param fontLoader フォントローダー
     */
    public FontDataNode(String s, FontLoader fontLoader) {

        // If the MS932 encoding is unavailable, the stack trace is printed and the list keeps
        // whatever was added before the failure.
        try {

            // 文字列を文字コードのバイト配列に変換
            byte[] b = s.getBytes("ms932");

            // バイトループ
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xff turns the signed Java byte into the range 0 to 255, so it can
                // be compared with the lead-byte ranges.
                int high = b[i] & 0xff;

                // バイトは漢字か
                if (isKanji(high)) {

                    // １つ後方のデータを取得
                    i++;
                    // This consumes the trail byte of a double-byte character, so the loop's own
                    // i++ then moves past both bytes.
                    int low = b[i] & 0xff;

                    // 区点番号の通し番号を計算
                    int seq;
                    // The lead and trail bytes are mapped to a running index with 188 codes per
                    // lead byte. For example, 0x88 0x9f gives 7 * 188 + (0x9f - 0x41) = 1410.
                    if (high <= 0x9f) {
                        seq = (high - 0x81) * 188;
                    }
                    else {
                        seq = (high - 0xc1) * 188;
                    }
                    // Trail bytes up to 0x7e subtract 0x40 and later ones subtract 0x41, which
                    // skips the 0x7f gap.
                    if (low <= 0x7e) {
                        seq += (low - 0x40);
                    }
                    else {
                        seq += (low - 0x41);
                    }

                    // 区点を計算
                    int ku, ten;
                    // The index is split into groups of 94. For 1410 this gives ku 16 and ten 1,
                    // and adding 32 to each gives code 0x3021.
                    ku = (seq / 94) + 1;
                    ten = (seq % 94) + 1;
                    int code = ku + 32;
                    code <<= 8;
                    code |= (ten + 32);

                    // 文字データを読み込み
                    List<Short> list = fontLoader.getDataList((short)code);

                    // データリストの先頭を保存(16ビットフォント)
                    dataList.add((byte)16);

                    // データをデータリストに格納
                    for (short data : list) {
                        // Each 16-bit glyph entry is stored high byte first, then low byte.
                        dataList.add((byte)(data >> 8));
                        dataList.add((byte)(data & 0xff));
                    }
                }
                else {

                    // 文字データを読み込み
                    List<Short> list = fontLoader.getDataList((short)high);

                    // データリストの先頭を保存(8ビットフォント)
                    dataList.add((byte)8);

                    // データをデータリストに格納
                    for (short data : list) {
                        dataList.add((byte)(data & 0xff));
                    }
                }
            }

            // 文字列の末尾を示すデータを保存
            dataList.add((byte)0);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void genCode(int lineNumber, Generator generator) {
        generator.genDataCode(lineNumber, dataList, false);
    }

    /**
     * 漢字判定
     * @param c 文字コード
     * @return true...漢字である。
     */
    boolean isKanji(int c) {

        // 全角文字の判定
        if ((0x81 <= c && c <= 0x9f) || (0xe0 <= c && c < 0xfc)) {
            // Lead bytes are 0x81 to 0x9f and 0xe0 to 0xfb; every other byte is handled as a
            // single-byte character.
            return true;
        }
        else {
            return false;
        }
    }
}
