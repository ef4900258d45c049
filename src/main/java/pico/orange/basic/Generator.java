/*
 * Emits bytecode one byte at a time as Code entries, keeps a pool for string literals and raw
 * data, and assigns slots to global and string variables. Callers emit through the gen methods and
 * record forward references in backPatchMap. They then call backPatch to fill in the operands, and
 * getIntCodeList to write a 32-byte header, the pool and the code as hex text. The two variable
 * maps are static, so each new Generator resets them for every instance.
 */
package pico.orange.basic;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pico.orange.ide.Config;

public class Generator {

	/**
	 * Holds one entry per emitted byte, so an index into this list is a code address.
	 */
	private List<Code> codeList = new ArrayList<>();

	private static Map<String, Short> varMap;

	private short varOffset;

	private static Map<String, Short> stringVarMap;

	private short stringVarIndex;

	/**
	 * Counts the pool bytes in use, which is also the offset the next string or data block
	 * receives.
	 */
	private short stringPointer;

	private byte[] stringPool = new byte[Config.STRING_POOL_SIZE];

	private Map<String, Short> stringPoolMap = new HashMap<String, Short>();

	/**
	 * This is incremented on every add to codeList, so it equals the list size and gives the
	 * address of the next byte.
	 */
	private short pc;

	Map<String, Short> localVarMap;

	private Map<String, Short> labelMap = new HashMap<String, Short>();

	/**
	 * Maps an instruction address to the label name whose address belongs in the two bytes after
	 * it.
	 */
	private Map<Short, String> backPatchMap = new HashMap<Short, String>();

	public Generator() {
		varMap = new HashMap<String, Short>();
		stringVarMap = new HashMap<String, Short>();
	}

	public String getIntCodeList(String name) {

		StringBuilder buffer = new StringBuilder();

		List<Byte> intCodeList = new ArrayList<Byte>();
		// add(index, …) inserts, so every header write must start at the current end of the list,
		// which these ascending offsets do.
		writeString(intCodeList, 0, "pico");
		// 名前は8バイト: 長ければ文字単位で切り詰め、短ければ空白で埋める
		while (8 < name.getBytes().length) {
			name = name.substring(0, name.length() - 1);
		}
		int len = name.getBytes().length;
		if (len < 8) {
			for (int i = 0; i < 8 - len; i++) {
				name += " ";
			}
		}
		writeString(intCodeList, 4, name);

		writeByte(intCodeList, 12, (byte) 0x50);
		writeByte(intCodeList, 13, Config.INSIDE_LEVEL);
		writeShort(intCodeList, 14, Config.INSIDE_VERSION);

		writeInt(intCodeList, 16, 0x20);
		writeInt(intCodeList, 20, stringPointer);
		// Code follows the pool: a 40-byte pool puts code at 0x20 + 40 = 0x48.
		writeInt(intCodeList, 24, 0x20 + stringPointer);

		writeInt(intCodeList, 28, codeList.size());

		for (int i = 0; i < stringPointer; i++) {
			intCodeList.add(stringPool[i]);
		}
		for (int i = 0; i < codeList.size(); i++) {
			intCodeList.add(codeList.get(i).getByteCode());
		}

		for (int i = 0; i < intCodeList.size(); i++) {
			buffer.append(String.format("%02X", intCodeList.get(i)));
			// Sixteen bytes go on each text line, and a trailing $ ends the dump.
			if (i % 16 == 15) {
				buffer.append('\n');
			}
		}
		return buffer.toString() + "$";
	}

	private void writeInt(List<Byte> list, int offset, int val) {
		list.add(offset, (byte) (val >> 24));
		list.add(offset + 1, (byte) (val >> 16));
		list.add(offset + 2, (byte) (val >> 8));
		list.add(offset + 3, (byte) (val & 0xFF));
	}

	private void writeShort(List<Byte> list, int offset, short val) {
		list.add(offset, (byte) (val >> 8));
		list.add(offset + 1, (byte) (val & 0xFF));
	}

	private void writeByte(List<Byte> list, int offset, byte val) {
		list.add(offset, val);
	}

	private int writeString(List<Byte> list, int offset, String s) {
		for (byte b : s.getBytes()) {
			list.add(offset++, b);
		}
		return s.getBytes().length;
	}

	public Code getLastCode() {
		return codeList.get(codeList.size() - 1);
	}

	public short getPc() {
		return pc;
	}

	public Map<String, Short> getLabelMap() {
		return labelMap;
	}

	public Map<Short, String> getBackPatchMap() {
		return backPatchMap;
	}

	public static Map<String, Short> getVarMap() {
		return varMap;
	}

	public Map<String, Short> getLocalVarMap() {
		return localVarMap;
	}

	public void setLocalVarMap(Map<String, Short> localVarMap) {
		this.localVarMap = localVarMap;
	}

	public short getVarOffset(int lineNumber, String name, boolean isCheck) {

		if (varMap.containsKey(name)) {
			return varMap.get(name);
		}
		if (Config.isVariableUndefinedError && isCheck) {
			Parser.setErrorLine(lineNumber);
			String msg = "変数" + name + "が未定義です。";
			Error.out(lineNumber, Error.Message.UNDEFINED_VAR, msg);
			throw new RuntimeException(msg);
		}

		// New names get consecutive slots: A gets 0, then B gets 1, and A again returns 0 from the
		// map.
		short offset = varOffset;
		varMap.put(name, offset);
		varOffset++;

		return offset;
	}

	public void setVarOffset(String name, short offset) {
		varMap.put(name, offset);
		// The counter moves on by one whatever offset was given, so later automatic slots continue
		// from the old counter, not from that offset.
		varOffset++;
	}

	public short getStringVarIndex(String name) {

		if (stringVarMap.containsKey(name)) {
			return stringVarMap.get(name);
		}

		short offset = stringVarIndex;
		stringVarMap.put(name, offset);
		stringVarIndex++;

		return offset;
	}

	public List<Code> getCodeList() {
		return codeList;
	}

	public byte[] getStringPool() {
		return stringPool;
	}

	/**
	 * Writes the resolved label address into the two operand bytes
	 * following each recorded jump/call instruction.
	 */
	public void backPatch() {
		backPatchMap.forEach((address, id) -> {
			Short operand = labelMap.get(id);
			int line = codeList.get(address).getLineNumber();
			if (operand != null) {
				codeList.set(address + 1, new Code(line, (byte) (operand >>> 8)));
				codeList.set(address + 2, new Code(line, (byte) (operand & 0xFF)));

			} else {
				// This is only reported, not thrown, so the remaining entries are still patched.
				error(line, Error.Message.UNDEFINED_LABEL, "ラベルまたは関数が見つかりません。");
			}
		});
	}

	//---------------------------------------------------
	//　コード生成
	//---------------------------------------------------

	public void genCode(int line, OpeCode code) {
		putCode(line, (byte) code.ordinal());
	}

	public void genCode(int line, OpeCode code, byte value) {
		putCode(line, (byte) code.ordinal());
		putCode(line, value);
	}

	public void genCode(int line, OpeCode code, short value) {
		putCode(line, (byte) code.ordinal());
		putCode(line, (byte) (value >>> 8));
		putCode(line, (byte) (value & 0xFF));
	}

	public void genVarCode(int line, OpeCode code, short value, String name) {
		// Only PSHG and POPG change to a wide form above 127. For example, slot 200 becomes PSHG_W
		// 0x00 0xC8, while slot 100 stays PSHG 0x64.
		if (127 < value) {
			switch (code) {
			case PSHG:
				code = OpeCode.PSHG_W;
				break;
			case POPG:
				code = OpeCode.POPG_W;
				break;
			default:
			}
		}
		// Only the opcode entry carries the variable name; the operand bytes do not.
		codeList.add(new Code(line, (byte) code.ordinal(), name));
		pc++;

		if (code == OpeCode.PSHG_W || code == OpeCode.POPG_W) {
			putCode(line, (byte) (value >>> 8));
			putCode(line, (byte) (value & 0xFF));
		} else {
			putCode(line, (byte) value);
		}
	}

	public void genVarCode(int line, OpeCode code, byte value, String name) {
		codeList.add(new Code(line, (byte) code.ordinal(), name));
		pc++;
		putCode(line, value);
	}

	public void genStringVarCode(int line, String name) {
		codeList.add(new Code(line, (byte) OpeCode.PSHI.ordinal(), name));
		pc++;
		short index = getStringVarIndex(name);
		putCode(line, (byte) index);
	}

	public void genStringCode(int line, String value) {

		short offset;

		// Equal literals share one pool copy, so the same text pushes the same offset each time.
		if (stringPoolMap.containsKey(value)) {
			offset = stringPoolMap.get(value);
		} else {
			offset = stringPointer;
			byte[] buffer = value.getBytes(StandardCharsets.UTF_8);
			// The check covers the UTF-8 bytes plus a terminating 0, and it runs before anything
			// is copied.
			checkStringPool(line, buffer.length + 1);
			System.arraycopy(buffer, 0, stringPool, offset, buffer.length);
			stringPoolMap.put(value, offset);
			stringPool[stringPointer + buffer.length] = 0;
			stringPointer += (buffer.length + 1);
		}
		// Offsets up to 255 fit a one-byte PSHI; a string stored at 300 emits PSHI_W 0x01 0x2C
		// instead.
		if (0 <= offset && offset <= 255) {
			putCode(line, (byte) OpeCode.PSHI.ordinal());
			putCode(line, (byte) offset);
		} else {
			putCode(line, (byte) OpeCode.PSHI_W.ordinal());
			putCode(line, (byte) (offset >>> 8));
			putCode(line, (byte) (offset & 0xFF));
		}
	}

	public void genDataCode(int line, List<Byte> dataList, boolean isCount) {

		short offset = stringPointer;
		short size = (short) dataList.size();
		// Data blocks are never shared. With isCount a length byte comes first and the pushed
		// offset points at it. For example, three bytes at pointer 10 put 3 at 10 and the data at
		// 11 to 13, leaving the pointer at 14.
		checkStringPool(line, isCount ? size + 1 : size);
		if (isCount) {
			// Only the low eight bits of the size are stored.
			stringPool[stringPointer++] = (byte) (size & 0xff);
		}
		for (int i = 0; i < size; i++) {
			stringPool[stringPointer++] = dataList.get(i);
		}
		if (0 <= offset && offset <= 255) {
			putCode(line, (byte) OpeCode.PSHI.ordinal());
			putCode(line, (byte) offset);
		} else {
			putCode(line, (byte) OpeCode.PSHI_W.ordinal());
			putCode(line, (byte) (offset >>> 8));
			putCode(line, (byte) (offset & 0xFF));
		}
	}

	public void genExtCode(int line, byte extNo, byte count) {
		putCode(line, (byte) OpeCode.EXT.ordinal());
		putCode(line, extNo);
		putCode(line, count);
	}

	public void genSvcCode(int line, SvcNo svcNo) {
		putCode(line, (byte) OpeCode.SVC.ordinal());
		putCode(line, (byte) svcNo.ordinal());
	}

	public void genSvcCode(int line, SvcNo svcNo, byte param) {
		putCode(line, (byte) OpeCode.SVC.ordinal());
		putCode(line, (byte) svcNo.ordinal());
		putCode(line, param);
	}

	// 文字列とデータの領域に size バイト入らなければエラー
	private void checkStringPool(int line, int size) {
		// Callers check before writing, so a rejected block leaves the pool unchanged.
		if (stringPool.length < stringPointer + size) {
			String msg = "文字列とデータが" + stringPool.length + "バイトを超えました。";
			error(line, Error.Message.OUT_OF_MEMORY, msg);
			throw new RuntimeException(msg);
		}
	}

	public void putCode(int line, byte code) {
		codeList.add(new Code(line, code));
		pc++;
	}

	//---------------------------------------------------

	public Map<Integer, List<String>> getList() {
		return new Disassembler().getList(codeList);
	}

	private void error(int line, Error.Message message, String msg) {
		// Records and reports the error without throwing; a caller that must stop throws on its
		// own.
		Parser.setErrorLine(line);
		Error.out(line, message, msg);
	}

}
