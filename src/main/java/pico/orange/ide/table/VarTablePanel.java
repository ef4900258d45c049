/*
 * Lists up to 100 name/value pairs in a two-column table that can't be edited in place.
 * updateVarTable either overwrites the row that already holds the name or takes the first empty
 * row, so names stay in the order they first arrived. clearVarTable empties every row so the list
 * can start again.
 */
package pico.orange.ide.table;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class VarTablePanel extends JPanel implements TableModelListener
{
	private static final int MAX_VAR = 100;
	private JTable table;
	private TableModel tableModel;
	private Font font = new Font("ＭＳ ゴシック", Font.PLAIN, 16);
	private JScrollPane scroll;
	private String[][] tableData = new String[MAX_VAR][2];
	private String[] columnNames = { "名前", "値" };

	public VarTablePanel(boolean isLocal) {
		super(new BorderLayout());
		tableModel = new DefaultTableModel(tableData, columnNames);
		tableModel.addTableModelListener(this);
		// The override blocks editing of cells even while the table stays enabled, so rows can
		// still be selected.
		table = new JTable(tableModel) {
			// セルの編集を不可にする
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// isLocal also disables the whole table, so it ignores selection as well.
		if (isLocal) {
			table.setEnabled(false);
		}
		table.setFont(font);
		JTableHeader header = table.getTableHeader();
		header.setFont(font);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowHeight(table.getFontMetrics(font).getHeight() + 3);
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) table.getColumnModel();
		TableColumn column;
		column = columnModel.getColumn(0);
		column.setPreferredWidth(180);
		column = columnModel.getColumn(1);
		column.setPreferredWidth(80);

		scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scroll);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
	}

	/**
	 * Scans from the top and stops at the first row whose name matches or is empty; the value is
	 * stored as a decimal string, and if all 100 rows hold other names the update is dropped.
	 */
	public void updateVarTable(String name, int value) {
		for (int i = 0; i < MAX_VAR; i++) {
			String key = (String) tableModel.getValueAt(i, 0);
			if (key == null || key.equals(name)) {
				tableModel.setValueAt(name, i, 0);
				tableModel.setValueAt(String.valueOf(value), i, 1);

				return;
			}
		}
	}

	public void clearVarTable() {
		for (int i = 0; i < MAX_VAR; i++) {
			tableModel.setValueAt(null, i, 0);
			tableModel.setValueAt(null, i, 1);
		}
	}

}
