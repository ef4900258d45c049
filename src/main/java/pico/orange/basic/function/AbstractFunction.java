/*
 * Maps function tokens to handler objects that read a call's own syntax from the parser and return
 * a syntax tree node for it; the map holds one entry, which links MSTRF to its handler.
 */
package pico.orange.basic.function;

import java.util.HashMap;
import java.util.Map;

import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.TokenValue;
import pico.orange.basic.ast.Node;

public abstract class AbstractFunction {
    private static Map<TokenValue, AbstractFunction> FUNCTION_MAP = new HashMap<TokenValue, AbstractFunction>() {
        {
            put(TokenValue.MSTRF, new MstrfFunction());
        }
    };


    public static Map<TokenValue, AbstractFunction> getFunctionMap() {
        return FUNCTION_MAP;
    }


    public abstract Node genNode(Parser parser, Generator generator);
}
