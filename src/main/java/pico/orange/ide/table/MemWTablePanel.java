/*
 * Shows a caller-supplied byte array as 128 rows of 16 big-endian 16-bit words, covering the
 * array's first 4096 bytes. updateMemTable decodes every word, while update redraws only the word
 * at a byte address after the caller has changed it.
 */
package pico.orange.ide.table;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class MemWTablePanel extends JPanel
{
	private byte[] vmem;
	private JTable table;
	private TableModel tableModel;
	private Font font = new Font("ＭＳ ゴシック", Font.PLAIN, 12);
	private JScrollPane scroll;
	private String[][] tableData = new String[128][16 + 1];
	private String[] columnNames = { "", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "0A", "0B", "0C", "0D", "0E", "0F" };

	/**
	 * vmem must hold at least 4096 bytes, or updateMemTable runs past its end.
	 */
	public MemWTablePanel(byte[] vmem) {
		super(new BorderLayout());
		this.vmem = vmem;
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
		column.setPreferredWidth(36);
		for (int i = 1; i < columnNames.length; i++) {
			column = columnModel.getColumn(i);
			column.setPreferredWidth(34);
		}
		updateMemTable();
		scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scroll);
	}

	public byte[] getVmem() {
		return vmem;
	}

	public void update(int address) {
		// The high byte comes from the given address and the low byte from the next one; masking
		// the low byte stops its sign from setting the upper bits, so bytes 0x12 and 0xF0 give
		// 0x12F0.
		short v = (short) (vmem[address] << 8 | (vmem[address + 1] & 0x00ff));
		// Converts the byte address to a word index, so 0x40 becomes word 32, shown in row 2 under
		// "00"; an odd address lands in the cell of the even address below it but reads the pair
		// starting at the odd byte.
		address /= 2;
		tableModel.setValueAt(String.format(" %04X", v), address / 16, address % 16 + 1);
	}

	public void updateMemTable() {
		for (int i = 0; i < 128; i++) {
			// Labels count words, not bytes: row 1 reads " 0010" although its first byte is at
			// 0x20.
			tableModel.setValueAt(String.format(" %04X", i * 16), i, 0);
			for (int j = 0; j < 16; j++) {
				int address = (i * 16 + j) * 2;
				short v = (short) (vmem[address] << 8 | (vmem[address + 1] & 0x00ff));
				tableModel.setValueAt(String.format(" %04X", v), i, j + 1);
			}
		}
	}

}
