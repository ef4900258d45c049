package pico.orange.ide;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import pico.orange.basic.Executor;
import pico.orange.basic.Generator;
import pico.orange.basic.Lexer;
import pico.orange.basic.Parser;
import pico.orange.ide.editor.Editor;

public class Debugger {
	
	private int status;	// 0:構文解析 1:デバッグ
	
	private Executor executor;	// 実行管理オブジェクト 	
	private int line;	// 直前に実行した行番号
	private Frame frame;
	private Editor debugViewer;	// デバッグモード中にカレントとなるビュアー
	private Editor editor;	// 通常モード用エディター
	private JButton runButton;
	private JButton goButton;
	private JTabbedPane editorTab;
	
	
	public Debugger(Frame frame){
		this.frame = frame;
		editor = frame.getEditor();
		runButton = frame.getRunButton();
		goButton = frame.getGoButton();
		editorTab = frame.getEditorTab();
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public void debug(){
		Generator generator = null;
		switch(status){
		case 0:
			String src = editor.getText();
			// Empty source returns before parsing, leaving status 0 and the buttons unchanged.
			if (src.equals("")) return;	// コードが書かれていなければ何もしない。
			Lexer lexer = new Lexer(src);
			generator = new Generator();
			Parser parser = new Parser(lexer,generator);
			parser.parse();
			// 構文エラーがあればその行へ移動する
			int errorLine = Parser.getErrorLine();
			// Status stays 0 here, so the next call parses the code again.
			if (errorLine != 0) {
				editor.locate(errorLine);
				return;
			}
			
			// デバッグモード 1回目の実行
			runButton.setEnabled(false);
			debugViewer = new Editor(null);
			debugViewer.setText(editor.getText());
			debugViewer.setMarkable(true);
			debugViewer.setEditable(false);
			debugViewer.getTextPane().setBackground(Config.DEBUGGER_BG_COLOR);
			editorTab.add("デバッグ",debugViewer);
			// Index 1 relies on the debug tab being added right after the single editor tab.
			editorTab.setSelectedIndex(1);
			editorTab.setBackgroundAt(1, Config.COLOR_ORANGE_PICO);
			// The executor gets this viewer's breakpoint map, so breakpoints marked in the debug
			// tab are the ones it sees.
			executor = new Executor(generator, frame, debugViewer.getBreakPointMap());
			line = 1;
			debugViewer.setLineColor(line, Config.COLOR_ORANGE_PICO);
			goButton.setEnabled(true);
			status = 1;
			return;
		case 1:
			// デバッグモード 2回目以降の実行
			debugViewer.setLineColor(line, Config.DEBUGGER_BG_COLOR);
			line = executor.step();
			if (line == -1) {
				//DEBUGタブを閉じる
				if (1 < editorTab.getTabCount()) {
					editorTab.remove(1);
				}
				runButton.setEnabled(true);
				goButton.setEnabled(false);
				status = 0;
				return;
			}
			debugViewer.setLineColor(line, Config.COLOR_ORANGE_PICO);
			return;
		default : return;	// 実行中は何もしない
		}// switch
	}
	
	public void setLine(int line) {
		this.line = line;
	}
	
	public int getLine() {
		return line;
	}
	
	public void go() {
		// Uses debugViewer and executor from the status 0 path, so both are still null if go()
		// runs first.
		new GoWorker(frame, this, debugViewer, executor).execute();
	}
}
