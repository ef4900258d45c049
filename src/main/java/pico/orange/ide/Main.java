/*
 * Starts the IDE by building the main Frame on the Swing event dispatch thread.
 */
package pico.orange.ide;

import java.io.IOException;

import javax.swing.SwingUtilities;

public class Main {
	public static void main(String[] args) throws SecurityException, IOException {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new Frame();
			}
		});
	}
}
