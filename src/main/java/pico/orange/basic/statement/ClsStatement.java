/*
 * Generates code for CLS. It pushes one value and then calls the CLS service. The value is the
 * constant 3 when no argument is given, or the evaluated expression otherwise, so a bare CLS acts
 * as CLS 3.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.Node;

public class ClsStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        TokenValue tokenValue = parser.nextTokenLf();
        if (isNoParam(tokenValue)) {
            // The ':' stays in place so the next statement on the same line is parsed.
            if (tokenValue != TokenValue.COLON) {
                parser.nextToken();
            }
            generator.genCode(lineNumber, OpeCode.PSHI, (byte) 3);
        }
        else {
            Node node = parser.expression();
            node.genCode(lineNumber, generator);
        }
        generator.genSvcCode(lineNumber, SvcNo.CLS);
    }
}
