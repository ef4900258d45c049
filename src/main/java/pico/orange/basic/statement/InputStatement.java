/*
 * Generates code for INPUT in two forms: INPUT var and INPUT "prompt", var. A name ending in '$'
 * is treated as a string variable. That choice sets both the mode byte passed to the INPUT service
 * and the last argument passed to parser.assign.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Error.Message;
import pico.orange.basic.Generator;
import pico.orange.basic.LValue;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;

public class InputStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        TokenValue tokenValue = parser.nextToken();
        // The string value is read before the token type is checked. It holds the name for an
        // identifier and the text for a string literal.
        String s = parser.getStringValue();
        boolean isString = s.endsWith("$");
        if (tokenValue == TokenValue.IDENT) {
            // The mode byte is 3 for a string variable and 1 for a number without a prompt, and 2
            // and 0 with a prompt. The prompt-less form is one higher in both cases.
            generator.genSvcCode(lineNumber, SvcNo.INPUT, isString ? (byte) 3 : (byte) 1);
            // Emits the assignment to the named variable, passing 2 for a '$' name and 0
            // otherwise.
            parser.assign(lineNumber, new LValue(s), isString ? 2 : 0);
            parser.nextToken();
        }
        else if (tokenValue == TokenValue.STRING) {
            generator.genStringCode(lineNumber, s);
            // The prompt is printed with flag 2, the value PrintStatement uses for a string
            // literal followed by ';', since bit 1 is clear.
            generator.genSvcCode(lineNumber, SvcNo.PRINT, (byte) 2);
            tokenValue = parser.nextToken();
            if (tokenValue != TokenValue.COMMA) {
                parser.error(Message.SYNTAX_ERROR, "','が必要です。");
            }
            tokenValue = parser.nextToken();
            s = parser.getStringValue();
            isString = s.endsWith("$");
            if (tokenValue == TokenValue.IDENT) {
                // The line number is taken again at the variable, so the INPUT call and the
                // assignment are tagged with the parser's current line.
                lineNumber = parser.getLineNumber();
                generator.genSvcCode(lineNumber, SvcNo.INPUT, isString ? (byte) 2 : (byte) 0);
                parser.assign(lineNumber, new LValue(s), isString ? 2 : 0);
                parser.nextToken();
            }
            else {
                parser.error(Message.SYNTAX_ERROR, "変数が必要です。");
            }
        }
        else {
            parser.error(Message.SYNTAX_ERROR, "文字列または変数が必要です。");
        }
    }
}
