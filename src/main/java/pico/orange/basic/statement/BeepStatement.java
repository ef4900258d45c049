/*
 * Generates code for BEEP, which ends in a call to the BEEP service. A bare BEEP pushes the
 * constants 200 and 21 directly. With arguments, an SvcNode is built from the first expression and
 * either the second expression or a default of 200.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.ArgNode;
import pico.orange.basic.ast.NumberNode;
import pico.orange.basic.ast.SvcNode;

public class BeepStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        TokenValue tokenValue = parser.nextTokenLf();
        if (isNoParam(tokenValue)) {
            // A ':' is left for the caller, so the next statement on the line is still parsed; LF
            // or EOF is consumed here.
            if (tokenValue != TokenValue.COLON) {
                parser.nextToken();
            }
            // The bare form pushes the two values by hand, 200 first and then 21, instead of
            // building an SvcNode.
            generator.genCode(lineNumber, OpeCode.PSHI, (byte) 200);
            generator.genCode(lineNumber, OpeCode.PSHI, (byte) 21);
            generator.genSvcCode(lineNumber, SvcNo.BEEP);
        }
        else {
            ArgNode argNode = new ArgNode(parser.expression(), null);
            tokenValue = parser.getTokenValue();
            if (tokenValue == TokenValue.COMMA) {
                parser.nextToken();
                argNode = new ArgNode(parser.expression(), argNode);
            }
            else {
                // A missing second argument becomes the constant 200, so BEEP x produces the same
                // argument list as BEEP x,200.
                argNode = new ArgNode(new NumberNode((short) 200), argNode);
            }
            SvcNode svcNode = new SvcNode(SvcNo.BEEP, argNode);
            svcNode.genCode(lineNumber, generator);
        }
    }
}
