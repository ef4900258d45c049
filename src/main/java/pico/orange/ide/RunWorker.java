/*
 * Compiles the editor's source in a background worker and may run it. The constructor disables Run
 * and chains a lexer, parser, generator and executor around one shared generator and the editor's
 * breakpoint map. doInBackground writes .int, .exe and .lst files, then executes or prints the
 * intermediate code when no error line is reported. done re-enables Run and jumps the editor to
 * any error line.
 */
package pico.orange.ide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingWorker;

import pico.orange.basic.Executor;
import pico.orange.basic.Generator;
import pico.orange.basic.Lexer;
import pico.orange.basic.Parser;
import pico.orange.ide.editor.Editor;

public class RunWorker extends SwingWorker<Object, Object> {

	private Frame frame;
	private JButton button;
	private String src;
	private Generator generator;
	private Parser parser;
	private Executor executor;
	private Editor editor;
	private int errorLine;
	private boolean isExec;


	public RunWorker(String src, Frame frame, boolean isExec) {
		this.frame = frame;
		this.isExec = isExec;

		this.editor = frame.getEditor();

		this.button = frame.getRunButton();
		this.button.setEnabled(false);

		this.src = src;
		Lexer lexer = new Lexer(src);
		this.generator = new Generator();
		this.parser = new Parser(lexer, generator);
		this.executor = new Executor(generator, frame, editor.getBreakPointMap());
	}


	@Override
	protected Object doInBackground() throws Exception {
		// Empty source writes no files and leaves errorLine at 0.
		if ( src.equals("") ) return null;

		parser.parse();

		String programName = frame.getProgramName(true);
		String fileNameBase = frame.getProgramName(false);

		String intCode = generator.getIntCodeList(fileNameBase);

		// 中間コードの出力
		try {
			// With no configured directory, the getProgramName(true) name is the path stem.
			// Otherwise the getProgramName(false) name is joined to the directory, so "out" and
			// "prog" give out/prog.int.
			String intFileName = ( Config.intPath.equals("") ? programName : (Config.intPath + "/" + fileNameBase) ) + ".int";
			FileWriter fw = new FileWriter(intFileName);
			fw.write(intCode);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// バイナリ形式の出力
		try {
			String exeFileName = ( Config.exePath.equals("") ? programName : (Config.exePath + "/" + fileNameBase) ) + ".exe";
			FileOutputStream fos = new FileOutputStream(exeFileName);
			byte b;
			char c;
			// Converts hex text to bytes up to the first '$' and skips newlines. i is read as the
			// start before i+=2 runs, so "0A1F\n$" writes 0x0A and then 0x1F.
			for ( int i = 0; (c = intCode.charAt(i)) != '$'; ) {
				if (c == '\n') {
					i++;
					continue;
				} else {
					b = (byte) Integer.parseInt(intCode.substring(i, i+=2), 16);
				}
				fos.write(b);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}



		Map<Integer, List<String>> listingMap = generator.getList();

		// The lookbehind split keeps each newline on its own line. The last line gets a newline
		// added, so every listing line ends in one.
		String sourceLines[] = src.split("(?<=\n)");
		if ( !sourceLines[sourceLines.length-1].endsWith("\n") ) {
			sourceLines[sourceLines.length-1] += "\n";
		}

		// リストファイルの出力
		try {
			FileWriter fw;
			String lstFileName = ( Config.lstPath.equals("") ? programName : (Config.lstPath + "/" + fileNameBase) ) + ".lst";
			fw = new FileWriter(new File(lstFileName), false);

			StringBuilder sb = new StringBuilder();
			String line;
			for (int nl = 1; nl <= sourceLines.length; nl++) {
				line = sourceLines[nl-1];
				line = "; " + line;
				sb.append(line);
				if ( listingMap.containsKey(nl) ) {
					List<String> codes = listingMap.get(nl);
					for (String code : codes) {
						// Keeps only the text after the first ": ", so "x: 4A" becomes "4A".
						code = code.substring(code.indexOf(": ") + 2);
						sb.append(code);
					}
					sb.append("\n");
				}
			}

			fw.write(sb.toString());
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// This is read only after parsing; 0 means no error and is the only case that allows
		// execution.
		this.errorLine = Parser.getErrorLine();



		if (errorLine == 0) {
			if (isExec) {
				executor.execute();
			} else {
				frame.getConsole().cls();
				System.out.print(intCode);
			}
		}

		return null;
	}

	@Override
	protected void done() {

		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (errorLine != 0) {
			editor.locate(errorLine);
		}

		button.setEnabled(true);
	}

}
