/*
 * Token kinds. The declaration order matters, because Lexer makes every constant from IF onward
 * that has no symbol into a keyword spelled as its lower-case name; for example, CHR$ becomes
 * chr$.
 */
package pico.orange.basic;

/**
 * トークンの種類（IF 以降はキーワードで、名前の小文字が綴り）
 */
public enum TokenValue {
	EOF, LF, IDENT, NUMBER, STRING,

	// 記号
	COLON(":"), SEMICOLON(";"), COMMA(","), EQUAL("="), EQUAL_EQUAL("=="), NOT_EQUAL("!="),
	/**
	 * Lexer tries two characters and then one, so a symbol longer than two characters would never
	 * match.
	 */
	LT("<"), LE("<="), GT(">"), GE(">="), LSHIFT("<<"), RSHIFT(">>"),
	PLUS("+"), MINUS("-"), STAR("*"), SLASH("/"), MOD("%"),
	AND("&"), AND_AND("&&"), OR("|"), OR_OR("||"), XOR("^"), NOT("!"), TILDE("~"),
	LPAR("("), RPAR(")"), LBRACKET("["), RBRACKET("]"), LBRACE("{"), RBRACE("}"),

	// 構文のキーワード
	IF, THEN, ELSE, GOTO, RETURN, FOR, TO, STEP, NEXT, WHILE, WEND, DEF, VAR, BREAK, CONTINUE,
	EXTERN, CONST, MSTRUCT, ALIAS, DB, DW, DS, RB, RW,

	// 文
	PRINT, INPUT, END, MSTR, MDATA, MDATAW, CLS, BEEP, GPRINT, CHAIN, GTITLE,
	MPTR, MPOKE, MPOKEW, PAUSE, LOCATE, OUT, PWM, I2CI, CLT, PSET, LINE, RECT, SPRGET, SPRDSP, SPRMOV,
	RESET, SFTOUT, CURSOR, CONFIG, MPRINT, SETENV, GETENV, UART,

	// 関数
	INKEY, IN, GETMPTR, MPEEK, MPEEKW, TICKMS, RND, ADC, I2CW, I2CR, CHR$, HEX$, BUTTON, RGB, SPRHIT,
	SPRNEW, DEBUG, DIR, MSTRCMP, MSTRLEN, FOPEN, FREAD, FWRITE, FCLOSE, FSTAT, MSTRCPY, MSTRCAT, MSTRCHR,
	MSTRRCHR, FSEEK, UARTGET, LOCALTIME, REMOVE, RENAME, MKDIR, MMOVE, MSET, UARTPUT, MSTRF;

	/**
	 * This is null for kinds without a symbol, and Lexer relies on the null to separate symbols
	 * from keywords.
	 */
	private String symbol; // 記号の綴り

	TokenValue() {
	}

	TokenValue(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
