/*
 * Keeps a 4096-byte buffer and shows it as 256 rows of 16 hex bytes, each row labelled with its
 * start address. Callers write through the array that getVmem returns, then refresh one cell with
 * update or every cell with updateMemTable. clear zeroes the buffer but leaves the table unchanged
 * until the next refresh.
 */
package pico.orange.ide.table;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class MemTablePanel extends JPanel
{
	public static final int VMEM_SIZE = 0x1000;
	/**
	 * getVmem returns this array itself, so writes by callers land here directly.
	 */
	private byte[] vmem = new byte[VMEM_SIZE];
	private JTable table;
	private TableModel tableModel;
	private Font font = new Font("ＭＳ ゴシック", Font.PLAIN, 14);
	private JScrollPane scroll;
	private String[][] tableData = new String[256][16 + 1];
	private String[] columnNames = { "", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F" };

	public MemTablePanel() {
		super(new BorderLayout());
		tableModel = new DefaultTableModel(tableData, columnNames);
		table = new JTable(tableModel);
		table.setEnabled(false);
		table.setFont(font);
		JTableHeader header = table.getTableHeader();
		header.setFont(font);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowHeight(table.getFontMetrics(font).getHeight() + 3);
		DefaultTableColumnModel columnModel = (DefaultTableColumnModel) table.getColumnModel();
		TableColumn column;
		column = columnModel.getColumn(0);
		column.setPreferredWidth(40);
		for (int i = 1; i < columnNames.length; i++) {
			column = columnModel.getColumn(i);
			column.setPreferredWidth(30);
		}
		updateMemTable();
		scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scroll);
	}

	public byte[] getVmem() {
		return vmem;
	}

	public void clear() {
		Arrays.fill(vmem, (byte) 0);
	}

	public void update(int address) {
		// Address 0x123 goes to row 18 and column 4 (header "03"); a negative byte prints
		// unsigned, so -1 shows as FF.
		tableModel.setValueAt(String.format(" %02X", vmem[address]), address / 16, address % 16 + 1);
	}

	public void updateMemTable() {
		for (int i = 0; i < 256; i++) {
			// Row labels are byte addresses, so row 255 shows " 0FF0".
			tableModel.setValueAt(String.format(" %04X", i * 16), i, 0);
			for (int j = 0; j < 16; j++)
				tableModel.setValueAt(String.format(" %02X", vmem[i * 16 + j]), i, j + 1);
		}
	}

}
