/*
 * Shows 256 on/off indicators as a 16×16 grid of icons, with column 0 labelling each row by its
 * first index in hex. The constructor builds the table over CustomTableModel, which lets the icon
 * cells render as images, and fills it through updateTable. After that, update(port, v) swaps a
 * single cell between the on and off images, loading the image again on each call.
 */
package pico.orange.ide.table;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class LedPanel extends JPanel
{
	private JTable table;
	private TableModel tableModel;
	private Font font = new Font("ＭＳ ゴシック", Font.PLAIN, 14);
	private JScrollPane scroll;
	/**
	 * 16 rows by 17 columns: column 0 holds the row label and columns 1 to 16 hold the indicators.
	 */
	private Object[][] tableData = new Object[16][16 + 1];
	private String[] columnNames = { "", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F" };

	public LedPanel() {
		super(new BorderLayout());
		tableModel = new CustomTableModel(tableData, columnNames);
		table = new JTable(tableModel);
		table.setEnabled(false);
		table.setFont(font);
		JTableHeader header = table.getTableHeader();
		header.setFont(font);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowHeight(32);
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) table.getColumnModel();
		TableColumn column;
		column = columnModel.getColumn(0);
		column.setPreferredWidth(40);
		for (int i = 1; i < columnNames.length; i++) {
			column = columnModel.getColumn(i);
			column.setPreferredWidth(32);
		}
		// Puts a value in every cell, which CustomTableModel.getColumnClass needs because it reads
		// row 0 of each column.
		updateTable();
		scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scroll);
	}

	/**
	 * Port 42 maps to row 2 and column 11 (header "0A"); v of 0 shows the off image and any other
	 * value the on image.
	 */
	public void update(int port, int v) {
		if (v == 0) {
			tableModel.setValueAt(getImageIcon("images/off.png"), port / 16, port % 16 + 1);
		}
		else {
			tableModel.setValueAt(getImageIcon("images/on.png"), port / 16, port % 16 + 1);
		}
	}

	public void updateTable() {
		for (int i = 0; i < 16; i++) {
			tableModel.setValueAt(String.format(" %02X", i * 16), i, 0);
			for (int j = 0; j < 16; j++) {
				tableModel.setValueAt(new ImageIcon(), i, j + 1);
			}
		}
	}

	/**
	 * Looks up the path on the classpath first; if no resource is found, it falls back to treating
	 * the path as a file name.
	 */
	private ImageIcon getImageIcon(String path) {
		Image image = null;
		URL url = getClass().getClassLoader().getResource(path);
		if (url == null)
			return new ImageIcon(path);
		try {
			image = this.createImage((ImageProducer) url.getContent());
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return new ImageIcon(image);
	}

}
