/*
 * Generates code for GTITLE. It takes four required comma-separated arguments and an optional
 * fifth that defaults to 0. The third argument must be a string literal. Its text and the
 * FontLoader singleton are combined into a FontDataNode, which takes the literal's place in the
 * argument chain. Unlike GPRINT, no flag byte is passed to the service.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Error.Message;
import pico.orange.basic.FontLoader;
import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.ArgNode;
import pico.orange.basic.ast.FontDataNode;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.NumberNode;
import pico.orange.basic.ast.StringNode;

public class GtitleStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        parser.nextToken();
        ArgNode argNode = new ArgNode(parser.expression(), null);
        skipComma(parser);
        argNode = new ArgNode(parser.expression(), argNode);
        skipComma(parser);
        Node node = parser.expression();
        // The text is read at compile time through getString, so a string variable or any other
        // expression is rejected here.
        if (!(node instanceof StringNode)) {
            parser.error(Message.SYNTAX_ERROR, "文字列定数が必要です。");
        }
        String name = ((StringNode) node).getString();
        FontLoader fontLoader = FontLoader.getInstance();
        // A missing loader is reported as a system error, not a syntax error.
        if (fontLoader == null) {
            parser.error(Message.SYSTEM_ERROR, "フォントファイルがありません。");
        }
        // The literal node is dropped; the chain gets the font data node built from the name and
        // the loader in its place.
        node = new FontDataNode(name, fontLoader);
        argNode = new ArgNode(node, argNode);
        skipComma(parser);
        argNode = new ArgNode(parser.expression(), argNode);
        TokenValue tokenValue = parser.getTokenValue();
        if (tokenValue == TokenValue.COMMA) {
            parser.nextToken();
            argNode = new ArgNode(parser.expression(), argNode);
        }
        else {
            // As in GPRINT, a missing fifth argument becomes the constant 0.
            argNode = new ArgNode(new NumberNode((short) 0), argNode);
        }
        argNode.genCode(lineNumber, generator);

        generator.genSvcCode(lineNumber, SvcNo.GTITLE);
    }
}
