/*
 * Generates code for GPRINT. It takes four required comma-separated arguments and an optional
 * fifth that defaults to 0. The third argument is classified into a flag byte, as in PRINT and
 * CHAIN. The full argument chain is emitted before the GPRINT service call that receives that
 * flag.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.ArgNode;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.NumberNode;
import pico.orange.basic.ast.StringNode;
import pico.orange.basic.ast.StringVarNode;
import pico.orange.basic.ast.SvcNode;

public class GprintStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        parser.nextToken();
        ArgNode argNode = new ArgNode(parser.expression(), null);
        skipComma(parser);
        argNode = new ArgNode(parser.expression(), argNode);
        skipComma(parser);
        // The flag comes only from the third argument: 2 for a string literal, 4 for a string
        // variable, 8 for a string-valued service call, 0 otherwise.
        byte flags = 0;
        Node node = parser.expression();
        if (node instanceof StringNode) {
            flags |= 2;
        }
        else if (node instanceof StringVarNode) {
            flags |= 4;
        }
        else if (node instanceof SvcNode && node.isString()) {
            flags |= 8;
        }
        // The chain grows head-first, so once all five arguments are in, the last one is at the
        // head and the first is at the tail.
        argNode = new ArgNode(node, argNode);
        skipComma(parser);
        argNode = new ArgNode(parser.expression(), argNode);
        TokenValue tokenValue = parser.getTokenValue();
        if (tokenValue == TokenValue.COMMA) {
            parser.nextToken();
            argNode = new ArgNode(parser.expression(), argNode);
        }
        else {
            // GPRINT a,b,c,d therefore produces the same argument chain as GPRINT a,b,c,d,0.
            argNode = new ArgNode(new NumberNode((short) 0), argNode);
        }
        argNode.genCode(lineNumber, generator);

        generator.genSvcCode(lineNumber, SvcNo.GPRINT, flags);
    }
}
