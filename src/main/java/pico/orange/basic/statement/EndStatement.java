/*
 * Emits a single END opcode for the END statement, then advances past the keyword so the caller
 * sees the following token.
 */
package pico.orange.basic.statement;

import pico.orange.basic.Generator;
import pico.orange.basic.OpeCode;
import pico.orange.basic.Parser;

public class EndStatement extends AbstractStatement {
    @Override
    public void genCode(Parser parser, Generator generator) {
        int lineNumber = parser.getLineNumber();
        generator.genCode(lineNumber, OpeCode.END);
        parser.nextToken();
    }
}
