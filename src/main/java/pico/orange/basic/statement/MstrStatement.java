/*
 * Generates code for MSTR: the argument must start with a string literal, the parsed expression is
 * emitted, and then the MSTR service is called.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Error.Message;
import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.Node;

public class MstrStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        TokenValue tokenValue = parser.nextToken();
        // Only the first token is checked; the expression parser then reads the whole expression
        // that starts at that literal.
        if (tokenValue != TokenValue.STRING) {
            parser.error(Message.SYNTAX_ERROR, "文字列が必要です。");
        }
        Node node = parser.expression();
        node.genCode(lineNumber, generator);

        generator.genSvcCode(lineNumber, SvcNo.MSTR);
    }
}
