/*
 * IDE-level tests built on the Ide harness: run and build, opening and saving a file, caret
 * placement on an error, debugging with a breakpoint, keyword colours and the console line limit.
 * All tests share one Frame, so each one restores what it changes, such as the output paths or the
 * open file.
 */
package pico.orange.ide;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.jupiter.api.Test;

import pico.orange.ide.editor.Editor;

class IdeTest {

	@Test
	void runPrintsTheProgramsOutput() throws Exception {
		assertEquals("hello\n", Ide.run("print \"hello\""));
	}

	@Test
	void buildWritesIntExeAndLst() throws Exception {
		Ide.frame();
		String path = Config.intPath;
		Path dir = Files.createTempDirectory("build");
		// Builds go to a fresh folder, and the finally block restores the shared paths for the
		// other tests.
		Config.intPath = Config.exePath = Config.lstPath = dir.toString();
		try {
			String hex = Ide.run("var a\n\na = 1\nprint a", false);
			String intCode = Files.readString(dir.resolve("NO NAME.int"));
			// A build prints the .int hex text to the console, so the returned text equals the
			// file.
			assertEquals(intCode, hex);
			assertTrue(intCode.startsWith("7069636F"));	// "pico"
			byte[] exe = Files.readAllBytes(dir.resolve("NO NAME.exe"));
			// The .exe holds the same bytes as the hex text with newlines and $ removed.
			assertArrayEquals(HexFormat.of().parseHex(intCode.replaceAll("[\n$]", "")), exe);
			List<String> lst = Files.readAllLines(dir.resolve("NO NAME.lst"));
			assertEquals("; var a", lst.get(0));
			// A blank source line appears as an empty comment.
			assertEquals("; ", lst.get(1));
			assertEquals("; a = 1", lst.get(2));
			// The bytes follow the OpeCode ordinals: pshi is 2 and popg is 6, each followed by one
			// operand byte.
			assertTrue(lst.get(3).matches("0000 : 02 01 \\t\\tpshi\\t1"), lst.get(3));
			assertTrue(lst.get(4).matches("0002 : 06 00 \\t\\tpopg\\ta"), lst.get(4));
			assertEquals("", lst.get(5));
			assertEquals("; print a", lst.get(6));
		} finally {
			Config.intPath = Config.exePath = Config.lstPath = path;
		}
	}

	@Test
	void openBuildAndSaveAFile() throws Exception {
		Frame frame = Ide.frame();
		Path dir = Files.createTempDirectory("file");
		Path file = Files.writeString(dir.resolve("テスト.bas"), "print 1");
		try {
			// The answer is queued before the click that opens the file chooser.
			Ide.answer(file.toString());
			Ide.click("開く");
			assertEquals(file.toString(), frame.getEditorTab().getTitleAt(0));
			assertEquals("print 1", frame.getEditor().getText());
			// 8バイトを超える名前でも、ヘッダーの後にすぐ文字列とコードが続く
			byte[] code = HexFormat.of().parseHex(Ide.run("print 2", false).replaceAll("[\n$]", ""));
			ByteBuffer header = ByteBuffer.wrap(code);
			// The two big-endian ints at offsets 24 and 28 must add up to the file length.
			assertEquals(header.getInt(24) + header.getInt(28), code.length);
			Ide.click("保存");
			assertEquals("print 2", Files.readString(file));
			// 読めないもの(フォルダー)を開いても、エディターは元のファイルのまま
			Ide.answer(dir.toString());
			Ide.click("開く");
			assertEquals(file.toString(), frame.getEditorTab().getTitleAt(0));
			// 書けないもの(フォルダー)へ保存しても、保存したことにならない
			Ide.click("新規");
			// The folder answers the save chooser, and the empty string answers the next dialog to
			// appear.
			Ide.answer(dir.toString(), "");
			Ide.click("保存");
			// The tab keeps its default title, so the failed save did not rename it.
			assertEquals("プログラム", frame.getEditorTab().getTitleAt(0));
		} finally {
			Ide.click("新規");
		}
	}

	@Test
	void syntaxErrorPutsTheCaretOnItsLine() throws Exception {
		Frame frame = Ide.frame();
		String console = Ide.run("print 1\nprint )\nprint 3");
		assertTrue(console.startsWith("Syntax error (2行目"), console);
		// No 1 appears, so nothing ran before the error was found.
		assertFalse(console.contains("1\n"));
		int[] caret = new int[1];
		SwingUtilities.invokeAndWait(() -> caret[0] = frame.getEditor().getTextPane().getCaretPosition());
		assertEquals("print 1\n".length(), caret[0]);
	}

	@Test
	void debugStepsLinesAndGoStopsAtABreakpoint() throws Exception {
		Frame frame = Ide.frame();
		SwingUtilities.invokeAndWait(() -> {
			frame.getConsole().cls();
			frame.getEditor().setText("print 1\nprint 2\nprint 3\nprint 4\nprint 5");
		});
		// The first click starts debugging and opens a second tab, with nothing printed yet.
		Ide.click("デバッグ");
		Ide.waitUntil(() -> frame.getEditorTab().getTabCount() == 2 && frame.getGoButton().isEnabled());
		assertEquals("", Ide.console());
		// A second click steps one line, which prints 1.
		Ide.click("デバッグ");
		assertEquals("1\n", Ide.console());
		Editor debugViewer = (Editor) frame.getEditorTab().getComponentAt(1);
		debugViewer.getBreakPointMap().put(4, Boolean.TRUE);
		Ide.click("再開");
		Ide.waitUntil(() -> frame.getGoButton().isEnabled());
		assertEquals("1\n2\n3\n", Ide.console());
		debugViewer.getBreakPointMap().clear();
		Ide.click("再開");
		// With the breakpoints cleared, the run finishes and the debug tab closes.
		Ide.waitUntil(() -> frame.getEditorTab().getTabCount() == 1 && frame.getRunButton().isEnabled());
		assertEquals("1\n2\n3\n4\n5\n", Ide.console());
	}

	@Test
	void keywordsAreColoured() throws Exception {
		Frame frame = Ide.frame();
		Color[] colors = new Color[2];
		SwingUtilities.invokeAndWait(() -> {
			frame.getEditor().setText("x = 1\nprint x");
			StyledDocument document = frame.getEditor().getTextPane().getStyledDocument();
			// Offset 6 is the p of print, and offset 12 is the x after it.
			colors[0] = StyleConstants.getForeground(document.getCharacterElement(6).getAttributes());
			colors[1] = StyleConstants.getForeground(document.getCharacterElement(12).getAttributes());
		});
		assertEquals(Config.KEYWORD_COLOR, colors[0]);
		assertEquals(Color.BLACK, colors[1]);
	}

	@Test
	void consoleDropsTheOldestLines() throws Exception {
		String console = Ide.run("var i\nfor i = 1 to 1500\nprint i\nnext");
		String[] lines = console.split("\n");
		// The console keeps at most 1000 lines, so the earliest numbers are gone while the last
		// one, 1500, remains.
		assertTrue(lines.length <= 1000, String.valueOf(lines.length));
		assertEquals("1500", lines[lines.length - 1]);
	}
}
