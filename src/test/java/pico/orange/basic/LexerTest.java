/*
 * Unit tests that drive Lexer directly and check token kinds, carried text, line numbers and the
 * errors it raises.
 */
package pico.orange.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LexerTest {

	private static void assertToken(TokenValue tokenValue, String stringValue, int lineNumber, Token token) {
		assertEquals(tokenValue, token.getTokenValue());
		assertEquals(stringValue, token.getStringValue());
		assertEquals(lineNumber, token.getLineNumber());
	}

	@Test
	void numbersInDecimalAndHex() {
		Lexer lexer = new Lexer("123 0x1F 65535");
		Token token = lexer.nextToken();
		assertEquals(TokenValue.NUMBER, token.getTokenValue());
		assertEquals(123, token.getShortValue());
		assertEquals(31, lexer.nextToken().getShortValue());
		// 65535 fits in 16 bits but reads back as -1 through the short cast.
		assertEquals(-1, lexer.nextToken().getShortValue());
	}

	@Test
	void identifiersKeywordsAndSymbols() {
		Lexer lexer = new Lexer("a.w s.x_1 name$ print chr$ db Print <= << = == -5");
		assertToken(TokenValue.IDENT, "a.w", 1, lexer.nextToken());
		assertToken(TokenValue.IDENT, "s.x_1", 1, lexer.nextToken());
		assertToken(TokenValue.IDENT, "name$", 1, lexer.nextToken());
		assertToken(TokenValue.PRINT, "print", 1, lexer.nextToken());
		assertToken(TokenValue.CHR$, "chr$", 1, lexer.nextToken());
		assertToken(TokenValue.DB, "db", 1, lexer.nextToken());
		// Keywords are case-sensitive, so Print is a name.
		assertToken(TokenValue.IDENT, "Print", 1, lexer.nextToken());
		// A symbol token carries the text of the last name read.
		assertToken(TokenValue.LE, "Print", 1, lexer.nextToken());
		assertEquals(TokenValue.LSHIFT, lexer.nextToken().getTokenValue());
		assertEquals(TokenValue.EQUAL, lexer.nextToken().getTokenValue());
		assertEquals(TokenValue.EQUAL_EQUAL, lexer.nextToken().getTokenValue());
		// The minus is a token of its own, and the 5 that follows is a positive number.
		assertEquals(TokenValue.MINUS, lexer.nextToken().getTokenValue());
		assertEquals(5, lexer.nextToken().getShortValue());
	}

	@Test
	void stringsCommentsLineFeedsAndEof() {
		Lexer lexer = new Lexer("\"a 'b\" ( ' comment\nx\n");
		// The quote inside the string is text, not the start of a comment.
		assertToken(TokenValue.STRING, "a 'b", 1, lexer.nextToken());
		// Peeking does not consume tokens, and the comment and newline between ( and x are
		// skipped.
		assertEquals(TokenValue.LPAR, lexer.lookToken(1).getTokenValue());
		assertEquals(TokenValue.IDENT, lexer.lookToken(2).getTokenValue());
		assertToken(TokenValue.LPAR, "a 'b", 1, lexer.nextToken());
		lexer.setSkipLf(false);
		assertToken(TokenValue.LF, "a 'b", 1, lexer.nextToken());
		assertToken(TokenValue.IDENT, "x", 2, lexer.nextToken());
		lexer.setSkipLf(true);
		assertToken(TokenValue.EOF, "x", 3, lexer.nextToken());
		assertToken(TokenValue.EOF, "x", 3, lexer.nextToken());
	}

	@Test
	void errorsComeFromNextTokenWithTheirLine() {
		for (String src : new String[] { "1\n65536", "1\n\"abc\n\"", "1\n@" }) {
			Lexer lexer = new Lexer(src);
			lexer.nextToken();
			// Resetting the error line shows that the failing call itself sets it to 2.
			Parser.setErrorLine(0);
			assertThrows(RuntimeException.class, lexer::nextToken, src);
			assertEquals(2, Parser.getErrorLine(), src);
		}
	}
}
