/*
 * Generates code for CHAIN. One expression is parsed and emitted, then the CHAIN service is called
 * with a flag byte that says what kind of value the expression produced.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.SvcNo;
import pico.orange.basic.ast.Node;
import pico.orange.basic.ast.StringNode;
import pico.orange.basic.ast.StringVarNode;
import pico.orange.basic.ast.SvcNode;

public class ChainStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        parser.nextToken();
        // The flag is 2 for a string literal, 4 for a string variable, 8 for a service call that
        // yields a string, and 0 for anything else, such as a number. The tests are exclusive, so
        // at most one bit is set.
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
        node.genCode(lineNumber, generator);

        generator.genSvcCode(lineNumber, SvcNo.CHAIN, flags);
    }
}
