/*
 * Turns BASIC source into tokens on demand. nextToken takes tokens and lookToken peeks at them,
 * both through a lookahead queue that readToken fills one token at a time. A token takes the
 * current line number, which only moves on when an LF token is made, so a peeked token keeps the
 * line it was read on. A lexical error records the line in Parser, reports it and throws out of
 * the call that was pulling tokens.
 */
package pico.orange.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pico.orange.basic.Error.Message;

/**
 * 字句解析器（トークンは nextToken() で呼ばれた時に読む）
 */
public class Lexer {
	// キーワード表（綴りとトークン）
	public static final Map<String, TokenValue> KEYWORD_MAP = new HashMap<>();

	// 記号表（綴りとトークン）
	private static final Map<String, TokenValue> SYMBOL_MAP = new HashMap<>();

	static {
		// A token with a spelling goes into the symbol table. Of the other tokens, only those
		// declared at or after IF become keywords, spelled as their lower-case name, so EOF
		// through STRING are left out.
		for (TokenValue tokenValue : TokenValue.values()) {
			if (tokenValue.getSymbol() != null) {
				SYMBOL_MAP.put(tokenValue.getSymbol(), tokenValue);
			} else if (TokenValue.IF.compareTo(tokenValue) <= 0) {
				KEYWORD_MAP.put(tokenValue.name().toLowerCase(), tokenValue);
			}
		}
	}

	private String src; // ソース
	private int pos; // 読み取り位置
	private int lineNumber = 1; // 行番号
	private boolean isSkipLf = true; // 改行を読み飛ばすか
	/**
	 * Only names, keywords and strings overwrite this, so every other token carries the text of
	 * the last one of those.
	 */
	private String stringValue = ""; // 直前に読んだ名前・キーワード・文字列
	private List<Token> aheadList = new ArrayList<>(); // 先読みしたトークン

	public Lexer(String src) {
		this.src = src;
	}

	public void setSkipLf(boolean isSkipLf) {
		this.isSkipLf = isSkipLf;
	}

	public Token nextToken() {
		Token token;
		do {
			// Queued tokens are used first. The LF check runs when a token is removed, so
			// setSkipLf also affects tokens already peeked.
			token = aheadList.isEmpty() ? readToken() : aheadList.remove(0);
		} while (isSkipLf && token.getTokenValue() == TokenValue.LF);
		return token;
	}

	// n番目(1から)のトークンを読まずに返す
	public Token lookToken(int n) {
		for (int i = 0;; i++) {
			if (aheadList.size() <= i) {
				aheadList.add(readToken());
			}
			Token token = aheadList.get(i);
			// A skipped LF stays in the queue but does not count toward n.
			if (isSkipLf && token.getTokenValue() == TokenValue.LF) {
				continue;
			}
			// EOF is returned for any n past the end, so the queue cannot grow without bound. An n
			// of 1 or less gives the first counted token.
			if (--n <= 0 || token.getTokenValue() == TokenValue.EOF) {
				return token;
			}
		}
	}

	private Token readToken() {
		// 空白とコメントを読み飛ばす
		while (pos < src.length()) {
			char c = src.charAt(pos);
			// A quote starts a comment that runs up to the newline but not through it, so the LF
			// token is still made. Carriage returns are skipped as whitespace.
			if (c == '\'') {
				while (pos < src.length() && src.charAt(pos) != '\n') {
					pos++;
				}
			} else if (c != '\n' && Character.isWhitespace(c)) {
				pos++;
			} else {
				break;
			}
		}
		if (src.length() <= pos) {
			return newToken(TokenValue.EOF, (short) 0);
		}
		char c = src.charAt(pos);
		int start = pos;
		if (c == '\n') {
			pos++;
			return newToken(TokenValue.LF, (short) 0);
		}
		if (Character.isLetter(c) || c == '_') {
			while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_' || src.charAt(pos) == '.')) {
				pos++;
			}
			// At most one trailing $ is taken, so chr$ is a single word.
			if (pos < src.length() && src.charAt(pos) == '$') {
				pos++;
			}
			stringValue = src.substring(start, pos);
			// The lookup is case-sensitive: print gives PRINT, but Print gives IDENT.
			TokenValue keyword = KEYWORD_MAP.get(stringValue);
			return newToken(keyword == null ? TokenValue.IDENT : keyword, (short) 0);
		}
		if (Character.isDigit(c)) {
			int radix = 10;
			// After 0x, start moves past the prefix, so 0x with no hex digits hits the empty
			// check. A decimal literal always has its first digit.
			if (src.startsWith("0x", pos) || src.startsWith("0X", pos)) {
				radix = 16;
				pos += 2;
				start = pos;
			}
			while (pos < src.length() && Character.digit(src.charAt(pos), radix) >= 0) {
				pos++;
			}
			if (pos == start) {
				error(Message.SYNTAX_ERROR, "16進数が必要です。");
			}
			// Too many digits make parseInt throw and leave -1, which leads to the overflow error.
			// The short cast wraps the upper half of the range: 65535 gives -1 and 0x8000 gives
			// -32768. A leading minus is a separate token.
			int value = -1;
			try {
				value = Integer.parseInt(src.substring(start, pos), radix);
			} catch (NumberFormatException e) {
			}
			if (value < 0 || 0xffff < value) {
				error(Message.OVERFLOW, "数値が16ビットを超えています。");
			}
			return newToken(TokenValue.NUMBER, (short) value);
		}
		if (c == '"') {
			// There are no escapes. The string ends at the next quote, which must come before the
			// next newline.
			int end = src.indexOf('"', pos + 1);
			int lf = src.indexOf('\n', pos + 1);
			if (end < 0 || (0 <= lf && lf < end)) {
				error(Message.SYNTAX_ERROR, "'\"'が必要です。");
			}
			stringValue = src.substring(pos + 1, end);
			pos = end + 1;
			return newToken(TokenValue.STRING, (short) 0);
		}
		// Two-character spellings are tried before one-character ones, so <= is one LE token
		// rather than LT followed by EQUAL.
		for (int len = 2; 0 < len; len--) {
			if (pos + len <= src.length()) {
				TokenValue symbol = SYMBOL_MAP.get(src.substring(pos, pos + len));
				if (symbol != null) {
					pos += len;
					return newToken(symbol, (short) 0);
				}
			}
		}
		error(Message.SYNTAX_ERROR, "不正な文字 '" + c + "' です。");
		return null;
	}

	private Token newToken(TokenValue tokenValue, short shortValue) {
		// The token takes the line number before the increment, so an LF belongs to the line it
		// ends.
		Token token = new Token(tokenValue, lineNumber, stringValue, shortValue);
		if (tokenValue == TokenValue.LF) {
			lineNumber++;
		}
		return token;
	}

	private void error(Message message, String msg) {
		Parser.setErrorLine(lineNumber);
		Error.out(lineNumber, message, msg);
		throw new RuntimeException(msg);
	}
}
