/*
 * Parses an MSTRF call of the form MSTRF("text", expr, ...) into a service node. The first
 * argument must be a string literal, and any number of comma-separated expressions may follow it.
 * The node records how many arguments were read.
 */
package pico.orange.basic.function;

import pico.orange.basic.Error.Message;
import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.ArgNode;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.StringNode;
import pico.orange.basic.ast.SvcNode;

public class MstrfFunction extends AbstractFunction {
    @Override
    public Node genNode(Parser parser, Generator generator) {
        // Steps past the MSTRF token itself, so the current token should now be '('.
        parser.nextToken();
        TokenValue tokenValue = parser.getTokenValue();
        if (tokenValue != TokenValue.LPAR) {
            parser.error(Message.SYNTAX_ERROR, "'('が必要です。");
        }

        parser.nextToken();
        Node node = parser.expression();
        // Only a literal passes this type check, so a string variable or a string-valued function
        // is rejected as the first argument.
        if (!(node instanceof StringNode)) {
            parser.error(Message.SYNTAX_ERROR, "1番目の引数には文字列定数が必要です。");
        }
        // The argument chain grows head-first: each new ArgNode wraps the latest expression and
        // points at the previous chain. For MSTRF("a",x,y) the head holds y, then x, then "a".
        ArgNode argNode = new ArgNode(node, null);
        // The count includes the literal, so MSTRF("a",x,y) ends with 3. A byte wraps past 127.
        byte count = 1;
        while (true) {
            tokenValue = parser.getTokenValue();
            if (tokenValue != TokenValue.COMMA) {
                break;
            }
            parser.nextToken();
            argNode = new ArgNode(parser.expression(), argNode);
            count++;
        }
        if (tokenValue != TokenValue.RPAR) {
            parser.error(Message.SYNTAX_ERROR, "')'が必要です。");
        }
        // Consumes ')', so the caller's expression parsing resumes at the token after the call.
        parser.nextToken();

        return new SvcNode(SvcNo.MSTRF, argNode, count);
    }
}
