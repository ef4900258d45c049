/*
 * Works like MDATA but stores each constant as a 16-bit word, high byte first, and calls the
 * MDATAW service. genCode is overridden in full, so none of the parent's code runs.
 */
package pico.orange.basic.statement;

import java.util.ArrayList;
import java.util.List;

import pico.orange.basic.Error.Message;
import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.Node;

public class MdatawStatement extends MdataStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        List<Byte> dataList = new ArrayList<>();
        TokenValue tokenValue;
        do {
            tokenValue = parser.nextToken();
            Node node = parser.expression();
            if (!node.isConstant()) {
                parser.error(Message.SYNTAX_ERROR, "定数が必要です。");
            }
            short v = node.getValue();
            // The word is split big-endian: 0x1234 gives 0x12 then 0x34. For -2, which is 0xFFFE,
            // the arithmetic shift keeps the sign and the cast keeps the low byte, giving 0xFF
            // then 0xFE.
            dataList.add((byte) (v >> 8));
            dataList.add((byte) (v & 0xFF));
            tokenValue = parser.getTokenValue();
        } while (tokenValue == TokenValue.COMMA);
        generator.genDataCode(lineNumber, dataList, true);

        generator.genSvcCode(lineNumber, SvcNo.MDATAW);
    }
}
