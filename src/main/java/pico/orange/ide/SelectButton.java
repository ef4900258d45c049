/*
 * Handles a browse button by opening a directory-only chooser that starts at the path in its text
 * field, then writes the chosen absolute path back into that field.
 */
package pico.orange.ide;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

class SelectButton implements ActionListener {

	/**
	 * Each listener has one chooser, which is reused on every click.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	private JDialog dialog;
	private JTextField name;

	public SelectButton(JDialog dialog, JTextField name) {
		this.dialog = dialog;
		this.name = name;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		fileChooser.setDialogTitle("ディレクトリ選択");
		fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setCurrentDirectory(new File(name.getText()));

		int selected = fileChooser.showDialog(dialog, "選択");

		// Cancelling leaves the field unchanged.
		if (selected == JFileChooser.APPROVE_OPTION) {
			String name = fileChooser.getSelectedFile().getAbsolutePath();
			this.name.setText(name);
		}
	}

}
