/*
 * Test harness that starts the IDE once, runs or builds programs through RunWorker as the Run and
 * Build buttons do, and reads back the console. Every Swing access goes through invokeAndWait on
 * the event thread, and waitUntil polls a condition there. answer feeds dialogs from a background
 * thread, so it must be called before the action that opens them.
 */
package pico.orange.ide;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * テスト用: Main と同じように IDE を起動し(テスト実行で Frame は1つ)、
 * Run・Build と同じ経路(RunWorker)でプログラムを動かしてコンソールの表示を返す。
 */
public class Ide {

	/**
	 * Set once by frame(); later calls reuse it.
	 */
	private static Frame frame;

	public static synchronized Frame frame() throws Exception {
		if (frame == null) {
			Main.main(new String[0]);
			// Main shows the window asynchronously, so this polls the AWT frames until the
			// project's Frame appears.
			waitUntil(() -> {
				for (java.awt.Frame f : java.awt.Frame.getFrames()) {
					if (f instanceof Frame) {
						frame = (Frame) f;
					}
				}
				return frame != null;
			});
			// 実行ごとの .int/.exe/.lst は一時フォルダーへ
			Config.intPath = Config.exePath = Config.lstPath = Files.createTempDirectory("orange").toString();
		}
		return frame;
	}

	// src を実行(isExec が false ならビルド)して、コンソールの表示を返す
	public static String run(String src, boolean isExec) throws Exception {
		Frame frame = frame();
		RunWorker[] worker = new RunWorker[1];
		SwingUtilities.invokeAndWait(() -> {
			frame.getConsole().cls();
			frame.getEditor().setText(src);
			// The program text is read back from the editor, so it passes through the editor's
			// document as typed text would.
			worker[0] = new RunWorker(frame.getEditor().getText(), frame, isExec);
			worker[0].execute();
		});
		// Waits up to 30 seconds for the worker, then waits until the Run button is enabled again,
		// which the harness takes as the end of the run.
		worker[0].get(30, TimeUnit.SECONDS);
		waitUntil(() -> frame.getRunButton().isEnabled());
		return console();
	}

	public static String run(String src) throws Exception {
		return run(src, true);
	}

	public static String console() throws Exception {
		String[] text = new String[1];
		SwingUtilities.invokeAndWait(() -> text[0] = ((JTextArea) ((JScrollPane) frame.getConsole().getComponent(0)).getViewport().getView()).getText());
		return text[0];
	}

	// ツールチップで探したボタンを押す
	public static void click(String toolTip) throws Exception {
		// If no button has the tooltip, find returns null and doClick fails.
		SwingUtilities.invokeAndWait(() -> find(frame.getContentPane(), toolTip).doClick());
	}

	private static JButton find(Container container, String toolTip) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && toolTip.equals(((JButton) component).getToolTipText())) {
				return (JButton) component;
			}
			// Searches depth-first into nested containers.
			JButton button = component instanceof Container ? find((Container) component, toolTip) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}

	// input の入力ダイアログ・メッセージ・ファイル選択(answer はパス)に順に答える
	public static void answer(String... answers) {
		Thread thread = new Thread(() -> {
			for (String answer : answers) {
				try {
					waitUntil(() -> {
						for (Window window : Window.getWindows()) {
							if (window instanceof JDialog && window.isShowing()) {
								Component content = ((JDialog) window).getContentPane().getComponent(0);
								if (content instanceof JFileChooser) {
									((JFileChooser) content).setSelectedFile(new File(answer));
									((JFileChooser) content).approveSelection();
									return true;
								}
								JOptionPane pane = (JOptionPane) content;
								// A pane that already has a value is closing, so it is skipped
								// instead of being answered twice.
								if (pane.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
									continue;
								}
								pane.setInputValue(answer);
								pane.setValue(JOptionPane.OK_OPTION);
								return true;
							}
						}
						return false;
					});
				} catch (Exception e) {
					// A timeout ends the thread, and any remaining answers are dropped.
					return;
				}
			}
		});
		// A daemon thread, so an unused answer thread never keeps the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	public static void waitUntil(BooleanSupplier condition) throws Exception {
		// 300 tries 100 ms apart, about 30 seconds in all, before failing with an AssertionError.
		for (int i = 0; i < 300; i++) {
			boolean[] result = new boolean[1];
			SwingUtilities.invokeAndWait(() -> result[0] = condition.getAsBoolean());
			if (result[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timeout");
	}
}
