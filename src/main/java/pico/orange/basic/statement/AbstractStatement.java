/*
 * Base for statement code generators. A static map links each statement token to one shared
 * handler instance. Each handler's genCode reads the statement's tokens from the parser and emits
 * code through the generator. Subclasses share two helpers: one detects a statement with no
 * arguments, and the other consumes the comma between arguments.
 */
package pico.orange.basic.statement;

import java.util.HashMap;
import java.util.Map;

import pico.orange.basic.Error.Message;
import pico.orange.basic.Generator;
import pico.orange.basic.Parser;
import pico.orange.basic.TokenValue;

public abstract class AbstractStatement {
    /**
     * One instance serves every occurrence of its statement, so handlers must not keep
     * per-statement state; the handlers shown use only local variables.
     */
    private static Map<TokenValue, AbstractStatement> STATEMENT_MAP = new HashMap<TokenValue, AbstractStatement>() {
        {
            put(TokenValue.PRINT, new PrintStatement());
            put(TokenValue.INPUT, new InputStatement());
            put(TokenValue.END, new EndStatement());
            put(TokenValue.MSTR, new MstrStatement());
            put(TokenValue.MDATA, new MdataStatement());
            put(TokenValue.MDATAW, new MdatawStatement());
            put(TokenValue.CLS, new ClsStatement());
            put(TokenValue.BEEP, new BeepStatement());
            put(TokenValue.GPRINT, new GprintStatement());
            put(TokenValue.CHAIN, new ChainStatement());
            put(TokenValue.GTITLE, new GtitleStatement());
        }
    };


    public static Map<TokenValue, AbstractStatement> getStatementMap() {
        return STATEMENT_MAP;
    }


    /**
     * True when the token ends the statement: a line feed, the ':' separator, or end of file. The
     * handlers here consume LF or EOF themselves but leave ':' in place.
     */
    protected boolean isNoParam(TokenValue tokenValue) {
        if (tokenValue == TokenValue.LF || tokenValue == TokenValue.COLON || tokenValue == TokenValue.EOF) {
            return true;
        }
        else {
            return false;
        }
    }


    // 引数の区切りの ',' を読み飛ばす
    protected void skipComma(Parser parser) {
        // On success, the parser is left on the first token of the next argument.
        if (parser.getTokenValue() != TokenValue.COMMA) {
            parser.error(Message.SYNTAX_ERROR, "','が必要です。");
        }
        parser.nextToken();
    }


    /**
     * Called with the parser on the statement keyword; every handler shown advances past it
     * itself.
     */
    public abstract void genCode(Parser parser, Generator generator);
}
