/*
 * Shows a modal settings dialog for the three output directories and the undefined-variable
 * compile option, pre-filled from Config. Browse buttons change only the text fields. OK copies
 * the fields and radio choice into Config and the shared Settings, saves them and closes, while
 * Cancel closes without saving. The constructor ends with setVisible(true) on an application-modal
 * dialog, so creating it blocks the caller until either button disposes it.
 */
package pico.orange.ide;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SettingDialog extends JDialog {

	private static final int WIDTH = 520;
	private static final int HEIGHT = 320;


	public SettingDialog(JFrame parent) {
		super(parent, "設定");

		// The dialog is placed 200 pixels right of and below the parent's top-left corner.
		Point p = parent.getLocation();
		this.setBounds(p.x+200, p.y+200, WIDTH, HEIGHT);
		this.setMinimumSize(new Dimension(WIDTH, HEIGHT));
		// With no layout manager, every component is positioned by its own setBounds call.
		this.setLayout(null);
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		// INT
		final JLabel intlabel = new JLabel("INTファイル出力先");
		intlabel.setBounds(20, 20, 120, 20);
		this.add(intlabel);

		final JTextField intField = new JTextField(Config.intPath);
		intField.setBounds(120, 20, 290, 20);
		this.add(intField);

		JButton intButton = new JButton("参照");
		intButton.setBounds(420, 20, 60, 20);
		this.add(intButton);

		// The chooser writes into intField only; Config changes only when OK is pressed.
		intButton.addActionListener(new SelectButton(this, intField));


		// EXE
		JLabel exelabel = new JLabel("EXEファイル出力先");
		exelabel.setBounds(20, 60, 120, 20);
		this.add(exelabel);

		final JTextField exeField = new JTextField(Config.exePath);
		exeField.setBounds(120, 60, 290, 20);
		this.add(exeField);

		JButton exeButton = new JButton("参照");
		exeButton.setBounds(420, 60, 60, 20);
		this.add(exeButton);

		exeButton.addActionListener(new SelectButton(this, exeField));

		// LST
		JLabel lstlabel = new JLabel("LSTファイル出力先");
		lstlabel.setBounds(20, 100, 120, 20);
		this.add(lstlabel);

		final JTextField lstField = new JTextField(Config.lstPath);
		lstField.setBounds(120, 100, 290, 20);
		this.add(lstField);

		JButton lstButton = new JButton("参照");
		lstButton.setBounds(420, 100, 60, 20);
		this.add(lstButton);

		lstButton.addActionListener(new SelectButton(this, lstField));



		JSeparator sp1 = new JSeparator(SwingConstants.HORIZONTAL);
		sp1.setBounds(20, 140, 460, 10);
		add(sp1);


		JLabel buildlabel = new JLabel("コンパイルオプション");
		buildlabel.setBounds(20, 160, 120, 20);
		add(buildlabel);


		final JRadioButton option1 = new JRadioButton("変数未定義をエラーにする");
		option1.setBounds(120, 160, 200, 20);
		option1.setSelected(Config.isVariableUndefinedError);
		add(option1);

		final JRadioButton option2 = new JRadioButton("変数未定義をエラーにしない");
		option2.setBounds(120, 180, 200, 20);
		option2.setSelected( !Config.isVariableUndefinedError );
		add(option2);

		// The group keeps the two options exclusive, and the initial selections from Config mean
		// exactly one starts selected.
		ButtonGroup bgroup = new ButtonGroup();
		bgroup.add(option1);
		bgroup.add(option2);



		JSeparator sp2 = new JSeparator(SwingConstants.HORIZONTAL);
		sp2.setBounds(20, 220, 460, 10);
		add(sp2);


		final Settings settings = Settings.getInstance();

		final JButton okButton = new JButton("OK");
		this.add(okButton);
		okButton.setBounds(310, 240, 80, 25);


		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// 変数未定義オプション
				if ( option1.isSelected() ) {
					Config.isVariableUndefinedError = true;
					settings.setProperty("VARIABLE_UNDEFINED", "Error");
				} else {
					Config.isVariableUndefinedError = false;
					settings.setProperty("VARIABLE_UNDEFINED", "OK");
				}

				// Paths are taken as typed. An empty path makes RunWorker write output next to the
				// program name instead of into a directory.
				Config.intPath = intField.getText();
				Config.exePath = exeField.getText();
				Config.lstPath = lstField.getText();

				settings.setProperty("INT_PATH", Config.intPath);
				settings.setProperty("EXE_PATH", Config.exePath);
				settings.setProperty("LST_PATH", Config.lstPath);

				// Writes every property, including ones not edited here, with no header comment.
				settings.store(null);

				SettingDialog.this.dispose();
			}
		});

		JButton cancelButton = new JButton("ｷｬﾝｾﾙ");
		this.add(cancelButton);
		cancelButton.setBounds(400, 240, 80, 25);
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Field edits are discarded because Config and Settings were not touched.
				SettingDialog.this.dispose();
			}
		});

		// The dialog is shown only after all components are added, and this call returns once it
		// is disposed.
		setVisible(true);

	}
}
