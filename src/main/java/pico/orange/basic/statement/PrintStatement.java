/*
 * Generates code for PRINT with items separated by ';'. After each item is emitted, a PRINT
 * service call follows, and its flag byte tells what kind of value was pushed. Bit 1 is set only
 * on an item that is not followed by ';'. A PRINT with no items emits a single call with flag
 * 0x80.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.StringNode;
import pico.orange.basic.ast.StringVarNode;
import pico.orange.basic.ast.SvcNode;

public class PrintStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        // Tracks whether any item has been parsed, so only a PRINT with no items gets the 0x80
        // call. For PRINT a; at line end, nothing extra is emitted after a's call.
        boolean isFirst = true;
        int lineNumber;
        byte flags;
        while (true) {
            lineNumber = parser.getLineNumber();
            TokenValue tokenValue = parser.nextTokenLf();
            if (isNoParam(tokenValue)) {
                if (isFirst) {
                    generator.genSvcCode(lineNumber, SvcNo.PRINT, (byte) 0x80);
                }
                if (tokenValue != TokenValue.COLON) {
                    parser.nextToken();
                }
                return;
            }
            else if (tokenValue == TokenValue.ELSE) {
                if (isFirst) {
                    generator.genSvcCode(lineNumber, SvcNo.PRINT, (byte) 0x80);
                }
                return;
            }
            isFirst = false;
            Node node = parser.expression();
            node.genCode(lineNumber, generator);
            // Flag bits: 1 is kept when no ';' follows, 2 marks a string literal, 4 a string
            // variable, and 8 a string-valued service call. A numeric item sets none of 2, 4 or 8.
            flags = 1;
            if (node instanceof StringNode) {
                flags |= 2;
            }
            else if (node instanceof StringVarNode) {
                flags |= 4;
            }
            else if (node instanceof SvcNode && node.isString()) {
                flags |= 8;
            }
            tokenValue = parser.getTokenValue();
            if (tokenValue != TokenValue.SEMICOLON) {
                // Any token other than ';' ends the statement, and the call after the loop keeps
                // bit 1 set: PRINT "A" emits one call with flag 1|2 = 3.
                break;
            }
            flags &= ~1;

            // PRINT "A";X emits a call with flag 2 after "A", then a call with flag 1 after X,
            // made after the loop.
            generator.genSvcCode(lineNumber, SvcNo.PRINT, flags);
        }
        generator.genSvcCode(lineNumber, SvcNo.PRINT, flags);
    }
}
