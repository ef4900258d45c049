/*
 * Table model that gives each column the class of its row 0 value, so JTable renders ImageIcon
 * cells as images.
 */
package pico.orange.ide.table;

import javax.swing.table.DefaultTableModel;

public class CustomTableModel extends DefaultTableModel
{

	CustomTableModel(Object[][] tableData, String[] columnNames) {
		super(tableData, columnNames);
	}

	// 列の型は先頭行の値の型とする
	@Override
	public Class<? extends Object> getColumnClass(int col) {
		return getValueAt(0, col).getClass();
	}

}
