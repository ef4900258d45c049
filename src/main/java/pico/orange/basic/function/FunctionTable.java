/*
 * Lookup table from function tokens to service numbers, with 38 pairs from INKEY through UARTPUT.
 * MSTRF, which has its own handler in AbstractFunction, is not among them. A token that is not in
 * the map yields null from get.
 */
package pico.orange.basic.function;

import java.util.HashMap;
import java.util.Map;

import pico.orange.basic.SvcNo;
import pico.orange.basic.TokenValue;

public interface FunctionTable {
    /**
     * The map is a constant field of the interface. It is filled by the instance initializer of an
     * anonymous HashMap subclass, so all entries exist before the first read. It remains an
     * ordinary HashMap, so a put from anywhere changes it for every reader.
     */
    Map<TokenValue, SvcNo> MAP = new HashMap<TokenValue, SvcNo>() {
        {
            put(TokenValue.INKEY, SvcNo.INKEY);
            put(TokenValue.IN, SvcNo.IN);
            put(TokenValue.GETMPTR, SvcNo.GETMPTR);
            put(TokenValue.MPEEK, SvcNo.MPEEK);
            put(TokenValue.MPEEKW, SvcNo.MPEEKW);
            put(TokenValue.TICKMS, SvcNo.TICKMS);
            put(TokenValue.RND, SvcNo.RND);
            put(TokenValue.ADC, SvcNo.ADC);
            put(TokenValue.I2CW, SvcNo.I2CW);
            put(TokenValue.I2CR, SvcNo.I2CR);
            put(TokenValue.CHR$, SvcNo.CHR$);
            put(TokenValue.HEX$, SvcNo.HEX$);
            put(TokenValue.BUTTON, SvcNo.BUTTON);
            put(TokenValue.RGB, SvcNo.RGB);
            put(TokenValue.SPRHIT, SvcNo.SPRHIT);
            put(TokenValue.SPRNEW, SvcNo.SPRNEW);
            // DEBUG is the only pair whose names differ: the token maps to the service DBG, while
            // every other token maps to the service of the same name.
            put(TokenValue.DEBUG, SvcNo.DBG);
            put(TokenValue.DIR, SvcNo.DIR);
            put(TokenValue.MSTRCMP, SvcNo.MSTRCMP);
            put(TokenValue.MSTRLEN, SvcNo.MSTRLEN);
            put(TokenValue.FOPEN, SvcNo.FOPEN);
            put(TokenValue.FREAD, SvcNo.FREAD);
            put(TokenValue.FWRITE, SvcNo.FWRITE);
            put(TokenValue.FCLOSE, SvcNo.FCLOSE);
            put(TokenValue.FSTAT, SvcNo.FSTAT);
            put(TokenValue.MSTRCPY, SvcNo.MSTRCPY);
            put(TokenValue.MSTRCAT, SvcNo.MSTRCAT);
            put(TokenValue.MSTRCHR, SvcNo.MSTRCHR);
            put(TokenValue.MSTRRCHR, SvcNo.MSTRRCHR);
            put(TokenValue.FSEEK, SvcNo.FSEEK);
            put(TokenValue.UARTGET, SvcNo.UARTGET);
            put(TokenValue.LOCALTIME, SvcNo.LOCALTIME);
            put(TokenValue.REMOVE, SvcNo.REMOVE);
            put(TokenValue.RENAME, SvcNo.RENAME);
            put(TokenValue.MKDIR, SvcNo.MKDIR);
            put(TokenValue.MMOVE, SvcNo.MMOVE);
            put(TokenValue.MSET, SvcNo.MSET);
            put(TokenValue.UARTPUT, SvcNo.UARTPUT);
        }
    };
}
