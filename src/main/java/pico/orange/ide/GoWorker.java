/*
 * Runs one debugger "go" step off the Swing thread. The constructor disables Go and highlights the
 * current line, doInBackground asks the executor for the next stop line, and done updates the
 * debugger and buttons on the event thread.
 */
package pico.orange.ide;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;

import pico.orange.basic.Executor;
import pico.orange.ide.editor.Editor;

public class GoWorker extends SwingWorker<Object, Object> {

	private JButton goButton;
	private JButton runButton;
	private JTabbedPane editorTab;

	private Debugger debugger;
	private int line;
	private Editor debugViewer;
	private Executor executor;

	public GoWorker(Frame frame, Debugger debugger, Editor editor, Executor executor) {

		this.goButton = frame.getGoButton();
		this.goButton.setEnabled(false);
		this.runButton = frame.getRunButton();
		this.editorTab = frame.getEditorTab();

		this.debugger = debugger;
		this.line = debugger.getLine();
		this.debugViewer = editor;
		this.debugViewer.setLineColor(line, Config.DEBUGGER_BG_COLOR);

		this.executor = executor;
	}

	@Override
	protected Object doInBackground() throws Exception {

		// The returned line replaces the highlighted one, and done treats -1 as the end of the
		// debug run.
		this.line = executor.go();

		return null;
	}

	@Override
	protected void done() {

		try {
			get();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed step ends the session the same way as a finished one.
			line = -1;
		}

		debugger.setLine(line);

		if (line == -1) {
			if (1<editorTab.getTabCount()) editorTab.remove(1);
			runButton.setEnabled(true);
			goButton.setEnabled(false);
			debugger.setStatus(0);
		} else {
			debugViewer.setLineColor(line, Config.COLOR_ORANGE_PICO);
			goButton.setEnabled(true);
		}
	}

}
