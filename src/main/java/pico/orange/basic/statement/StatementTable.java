/*
 * Lookup table from statement tokens to service numbers, holding 23 pairs from MPTR through UART.
 * It is filled once by an instance initializer, and each token maps to the service of the same
 * name.
 */
package pico.orange.basic.statement;

import java.util.HashMap;
import java.util.Map;

import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;

public interface StatementTable {
    /**
     * None of the tokens with a handler in AbstractStatement, such as PRINT or BEEP, appear here.
     * A token that is not in the map yields null from get, and the map remains a mutable HashMap
     * shared by every reader.
     */
    Map<TokenValue, SvcNo> MAP = new HashMap<TokenValue, SvcNo>() {
        {
            put(TokenValue.MPTR, SvcNo.MPTR);
            put(TokenValue.MPOKE, SvcNo.MPOKE);
            put(TokenValue.MPOKEW, SvcNo.MPOKEW);
            put(TokenValue.PAUSE, SvcNo.PAUSE);
            put(TokenValue.LOCATE, SvcNo.LOCATE);
            put(TokenValue.OUT, SvcNo.OUT);
            put(TokenValue.PWM, SvcNo.PWM);
            put(TokenValue.I2CI, SvcNo.I2CI);
            put(TokenValue.CLT, SvcNo.CLT);
            put(TokenValue.PSET, SvcNo.PSET);
            put(TokenValue.LINE, SvcNo.LINE);
            put(TokenValue.RECT, SvcNo.RECT);
            put(TokenValue.SPRGET, SvcNo.SPRGET);
            put(TokenValue.SPRDSP, SvcNo.SPRDSP);
            put(TokenValue.SPRMOV, SvcNo.SPRMOV);
            put(TokenValue.RESET, SvcNo.RESET);
            put(TokenValue.SFTOUT, SvcNo.SFTOUT);
            put(TokenValue.CURSOR, SvcNo.CURSOR);
            put(TokenValue.CONFIG, SvcNo.CONFIG);
            put(TokenValue.MPRINT, SvcNo.MPRINT);
            put(TokenValue.SETENV, SvcNo.SETENV);
            put(TokenValue.GETENV, SvcNo.GETENV);
            put(TokenValue.UART, SvcNo.UART);
        }
    };

}
