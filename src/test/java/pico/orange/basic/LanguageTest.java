/*
 * End-to-end language checks. Each test runs a BASIC program through Ide.run and compares the
 * whole console text, including errors, which appear as a name followed by the line and message in
 * parentheses.
 */
package pico.orange.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import pico.orange.ide.Ide;

/**
 * 言語の各部分を IDE の実行経路で動かし、コンソールの表示を確かめる
 */
class LanguageTest {

	@Test
	void expressionsAndPrecedence() throws Exception {
		// The expected values follow operator precedence: 1+2*3=7, (1+2)*3=9, 1<<4|3=19,
		// (6&3)^1=3, and (16>>3)==2 gives 1. 32767+1 wraps to -32768 in 16 bits.
		assertEquals("7 9 -3\n3 1 -1\n19 3 1\n1 0 0 -1\n17 -32768\n",
				Ide.run("var a\nvar b\na = 2 : b = 3\n"
						+ "print 1 + a * b; \" \"; (1 + a) * b; \" \"; -b / 1\n"
						+ "print 7 / a; \" \"; 7 % b; \" \"; a - b\n"
						+ "print 1 << 4 | b; \" \"; 6 & b ^ 1; \" \"; 0x10 >> 3 == a\n"
						+ "print a < b && b >= 3 || 0; \" \"; !b; \" \"; a > b; \" \"; ~0\n"
						+ "print 0x10 + 1; \" \"; 32767 + 1\n"));
		assertEquals("1\nDivision by zero (3行目、0で割りました。)\n", Ide.run("var a\nprint 1\nprint 1 / a\nprint 2"));
	}

	@Test
	void varConstAliasAndUndefinedVariable() throws Exception {
		// alias makes b share a's value, so assigning b = 5 changes what print a shows.
		assertEquals("20 20\n5\n", Ide.run("var a\nconst N = 10\na = N * 2\nalias b, a\nprint a; \" \"; b\nb = 5\nprint a"));
		assertEquals("Undefined variable (2行目、変数cが未定義です。)\n", Ide.run("var a\nprint c\nprint 1"));
		assertTrue(Ide.run("const N = 1\nN = 2").startsWith("Syntax error (2行目"));
	}

	@Test
	void ifThenElseAndBraces() throws Exception {
		assertEquals("big\nthree\nbrace\n", Ide.run("var a\na = 3\n"
				+ "if a > 2 then print \"big\" else print \"small\"\n"
				+ "if a == 0 then print \"zero\"\n"
				+ "if a != 3 {\nprint \"x\"\n} else {\nprint \"three\"\n}\n"
				+ "if a { print \"brace\" } else print \"no\""));
	}

	@Test
	void loopsBreakAndContinue() throws Exception {
		// Stepping by -3 from 10 gives 10 7 4 1. In the while loop, continue skips 3 and break at
		// 6 ends the loop, leaving 1 2 4 5.
		assertEquals("15\n10 7 4 1 \n1 2 4 5 \n", Ide.run("var i\nvar s\ns = 0\n"
				+ "for i = 1 to 5\ns = s + i\nnext\nprint s\n"
				+ "for i = 10 to 1 step -3\nprint i; \" \";\nnext\nprint\n"
				+ "i = 0\nwhile i < 10\ni = i + 1\nif i == 3 then continue\nif i == 6 then break\nprint i; \" \";\nwend\nprint"));
	}

	@Test
	void labelsAndGoto() throws Exception {
		assertEquals("3\nend\n", Ide.run("var i\ni = 0\nloop:\ni = i + 1\nif i < 3 then goto loop\nprint i\ngoto skip\nprint \"not\"\nskip:\nprint \"end\""));
	}

	@Test
	void defArgumentsLocalsReturnAndRecursion() throws Exception {
		// end stops the main program before the def blocks. fact recurses with its own local r and
		// returns 120 for 5.
		assertEquals("5\n120\n", Ide.run("print add(2, 3)\nprint fact(5)\nend\n"
				+ "def add(x, y) {\nreturn x + y\n}\n"
				+ "def fact(n) {\nvar r\nif n <= 1 then return 1\nr = n * fact(n - 1)\nreturn r\n}"));
	}

	@Test
	void externCall() throws Exception {
		assertEquals("ext 5, [1, 2]\n0\n", Ide.run("extern led = 5\nprint led(1, 2)"));
	}

	@Test
	void printAndInput() throws Exception {
		// The answers are queued before the run because the input dialogs open while it is
		// running. The second input has no prompt, so the console shows ?.
		Ide.answer("42", "abc");
		assertEquals("num42\na=42\n?abc\nabc\n", Ide.run("var a\ninput \"num\", a\nprint \"a=\"; a\ninput s$\nprint s$"));
	}

	@Test
	void stringVariableCopiedThenAJump() throws Exception {
		assertEquals("hi\nhi\nyes\nend\n", Ide.run("a$ = \"hi\"\nb$ = a$\nprint a$\nprint b$\nif 1 then print \"yes\" else print \"no\"\nprint \"end\""));
	}

	@Test
	void memoryStatementsArraysAndFunctions() throws Exception {
		// 4660 is 0x1234, the value given to mdataw. arr[2] writes the byte at address arr+2,
		// which mpeek(42) reads back. After mptr 100, pt.x is 100 and pt.y is 102, two bytes
		// later, and they hold 10 and 5.
		assertEquals("65 1 4660 2\nAB 10 65 1\n7 7 300\n100 10 102 5\n", Ide.run("var arr\nvar w.w\n"
				+ "mptr 0\nmstr \"AB\"\nmdata 1, 2, 3\nmdataw 0x1234\n"
				+ "print mpeek(0); \" \"; mpeek(3); \" \"; mpeekw(3); \" \"; mstrlen(0)\n"
				+ "mpoke 20, 66\nmpoke 21, 0\nprint chr$(mpeek(0)); chr$(mpeek(20)); \" \"; mstrcpy(10, 0); \" \"; mstrcmp(10, 20) + 66; \" \"; mstrchr(0, 66)\n"
				+ "arr = 40\narr[2] = 7\nw.w = 60\nw.w[1] = 300\nprint arr[2]; \" \"; mpeek(42); \" \"; w.w[1]\n"
				+ "mptr 100\nmstruct pt {\nx dw 10\ny db 5\n}\nprint pt.x; \" \"; mpeekw(pt.x / 2); \" \"; pt.y; \" \"; mpeek(pt.y)"));
		// mstrrchr gives -1 when the character is not found. arr = 4090 with index 10 is out of
		// range, so the run stops before the last print.
		assertEquals("-1 1\n0\nSubscript out of range (apoke: メモリー配列の範囲外です。)\n", Ide.run("var arr\nmptr 0\nmstr \"XAB\"\n"
				+ "print mstrrchr(1, 88); \" \"; mstrrchr(0, 65)\ngetenv \"NONE\", 0\nprint mstrlen(0)\narr = 4090\narr[10] = 1\nprint \"not\""));
	}

	@Test
	void boardStatementsAndFunctions() throws Exception {
		// -2048 is 0xF800 read as a signed 16-bit value.
		assertEquals("pwm 1, 2, 3\nlocate 4, 5\n-2048\nAFF\nL007 = 9\n", Ide.run("out 3, 1\nout 4, 0\npwm 1, 2, 3\nlocate 4, 5\n"
				+ "print rgb(255, 0, 0)\nprint chr$(65); hex$(255)\ndebug(9)"));
		// Reads the table on the LED panel and checks the colours of two icon cells after the out
		// statements.
		JTable table = (JTable) ((JScrollPane) Ide.frame().getLedPanel().getComponent(0)).getViewport().getView();
		assertEquals(0xffff0000, pixel(table.getValueAt(0, 4)));
		assertEquals(0xff404040, pixel(table.getValueAt(0, 5)));
	}

	private static int pixel(Object icon) {
		// Paints the icon into a 16x16 image and samples the centre pixel.
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		((ImageIcon) icon).paintIcon(null, image.getGraphics(), 0, 0);
		return image.getRGB(8, 8);
	}

	@Test
	void gtitleGprintChainAndEnd() throws Exception {
		// chain ends the run, so the last print is never reached.
		assertEquals("gprint 1, 2, hi, 3, 0\ngtitle 0, 0, ?, 7, 1\nchain \"next.exe\"\n",
				Ide.run("gprint 1, 2, \"hi\", 3\ngtitle 0, 0, \"漢A\", 7, 1\nchain \"next.exe\"\nprint \"not\""));
		// end stops the run even in the middle of a line of colon-separated statements.
		assertEquals("1\n", Ide.run("print 1 : end : print 2"));
	}

	@Test
	void parserErrors() throws Exception {
		// Compile errors are reported before anything runs, which is why print 1 shows nothing.
		assertEquals("Illegal function call (2行目、引数の数が異なります。)\n", Ide.run("print 1\nout 1"));
		assertEquals("NEXT without FOR (1行目、nextに対するforがありません。)\n", Ide.run("next"));
		assertEquals("Syntax error (3行目、'}'がありません。)\n", Ide.run("if 1 {\nprint 1\n"));
		assertEquals("Undefined label (1行目、ラベルまたは関数が見つかりません。)\n", Ide.run("goto nowhere"));
		assertEquals("Syntax error (2行目、文字列が必要です。)\n", Ide.run("a$ = \"b\"\nprint \"a\" + a$"));
	}
}
