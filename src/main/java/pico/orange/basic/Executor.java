/*
 * Interprets the byte-code list from a Generator on a stack that grows toward lower indices, one
 * source line at a time, and copies variable and memory changes into the IDE's table panels.
 * execute, go and step all drive stepLine. stepLine decodes opcodes and their inline operands
 * until the source line changes, the program ends, or an error or stop request arrives. SVC
 * opcodes go to serviceCall for I/O, memory-array and string routines. Global numeric and string
 * variables and the stop and trace flags are static, so building a new Executor resets the
 * variables that any earlier one sees. Many device-facing services only print their arguments or
 * push a fixed result.
 */
package pico.orange.basic;

import java.awt.Toolkit;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import pico.orange.ide.Config;
import pico.orange.ide.Frame;
import pico.orange.ide.table.LedPanel;
import pico.orange.ide.table.MemTablePanel;
import pico.orange.ide.table.MemWTablePanel;
import pico.orange.ide.table.VarTablePanel;

public class Executor {

	private Frame frame;

	/**
	 * Index of the next entry in codeList. Opcodes and their operand bytes are consecutive
	 * entries, so each handler moves it past the operands it reads.
	 */
	private short pc;

	private List<Code> codeList;

	/**
	 * Points at the next free slot. The stack grows toward lower indices, so 999 means empty and
	 * the top value is stack[sp + 1].
	 */
	private short sp;

	/**
	 * Frame base set by ENT. stack[bp + 1] holds the caller's bp and stack[bp + 2] the return
	 * address pushed by CALL; PSHL and POPL address slots relative to it.
	 */
	private short bp;

	private short[] stack = new short[Config.STACK_SIZE];

	/**
	 * Static, so all executors share it; the constructor zero-fills it for each run.
	 */
	private static short[] varTable = new short[Config.VAR_SIZE];

	/**
	 * Indexed by the operand of POPSC, POPSV and POPSF. getString reads a null slot as an empty
	 * string.
	 */
	private static String[] stringVarTable;

	/**
	 * Holds zero-terminated byte strings read by getStringConstant, plus length-prefixed blocks
	 * read by MDATA.
	 */
	private byte[] stringPool; // 文字列プール

	/**
	 * Taken from the memory table panel. MPOKEW, MPEEKW, APOKEW and APEEKW store words big-endian
	 * in two bytes.
	 */
	private byte[] vmem; // 仮想メモリー

	/**
	 * Set by stop() and checked before every opcode. volatile lets the running loop see a write
	 * made from another thread.
	 */
	private static volatile boolean isStop;

	private VarTablePanel varTablePanel;

	private VarTablePanel localVarTablePanel;

	private MemTablePanel memTablePanel;

	private MemWTablePanel memWTablePanel;

	private LedPanel ledPanel;

	/**
	 * Keyed by source line number; go only tests whether a key is present.
	 */
	private Map<Integer, Object> breakPointMap;

	/**
	 * Starts at 1. After stepLine returns false, it holds the line that the next call will run.
	 */
	private int lineNumber;

	/**
	 * nanoTime captured by CLT, used as the base for TICKMS.
	 */
	private long startTimer;

	/**
	 * True under go and step, which turns on the variable-panel updates in POPG, POPG_W and POPL;
	 * execute runs without them.
	 */
	private static boolean isTrace;

	/**
	 * Moved forward by MDATA, MSTR, MSKIP and MSKIPW; MPTR sets it directly.
	 */
	private int mptr; // メモリー関数用のポインタ

	/**
	 * Result slot for string-producing services (INPUT with bit 2, CHR$, HEX$). POPSF reads it,
	 * and so does getString under bit 0x08.
	 */
	private String retString;
	
	/**
	 * Keys come from string constants and values from vmem strings; the map lasts only as long as
	 * this executor.
	 */
	private Map<String, String> envMap = new HashMap<>();

	/**
	 * Static, so a halt can be requested without the instance. The loop sees the flag at the next
	 * opcode and stepLine returns true.
	 */
	public static void stop() {
		isStop = true;
	}

	/**
	 * Resets the global tables and empties the stack (sp = 999; bp and pc start at 0). It
	 * refreshes the memory, word-memory and LED panels before taking vmem from the memory panel.
	 */
	public Executor(Generator generator, Frame frame, Map<Integer, Object> breakPointMap) {
		Arrays.fill(varTable, (short) 0);
		// Replaced rather than filled, so string variables from an earlier run are dropped.
		stringVarTable = new String[Config.STRING_VAR_SIZE];
		this.frame = frame;
		codeList = generator.getCodeList();
		sp = 999;
		stringPool = generator.getStringPool();
		varTablePanel = frame.getVarTablePanel();
		localVarTablePanel = frame.getLocalVarTablePanel();
		memTablePanel = frame.getMemTablePanel();
		memTablePanel.clear();
		memTablePanel.updateMemTable();
		memWTablePanel = frame.getMemWTablePanel();
		memWTablePanel.updateMemTable();
		ledPanel = frame.getLedPanel();
		ledPanel.updateTable();
		vmem = memTablePanel.getVmem();
		this.breakPointMap = breakPointMap;
		varTablePanel.clearVarTable();
		lineNumber = 1;
	}

	/**
	 * The empty loop body repeats stepLine line by line until it reports end, stop or error.
	 */
	public void execute() {
		isTrace = false;
		isStop = false;
		while (!stepLine())
			;
	}

	/**
	 * Returns before running a line that has a breakpoint, giving its number, or returns -1 once
	 * the program ends. stepLine first finishes the current line, so calling go again while paused
	 * on a breakpoint runs that line instead of returning at once.
	 */
	public int go() {
		isTrace = true;
		isStop = false;
		for (;;) {
			if (stepLine()) {
				return -1;
			}
			if (breakPointMap.containsKey(lineNumber)) {
				return lineNumber;
			}
		}
	}

	/**
	 * Runs the rest of the current line and returns the line that will run next, or -1 when
	 * finished. On the first call, if the first code's line is not 1, nothing runs and only
	 * lineNumber moves to that line.
	 */
	public int step() {
		isTrace = true;
		isStop = false;
		if (stepLine()) {
			return -1;
		}
		return lineNumber;
	}

	// 1行分を実行する。プログラム終了・停止・エラー時は true を返す
	private boolean stepLine() {
		// One try wraps the whole line, so any exception from an opcode ends the run with true.
		try {
			// Fetched once per call, since values() builds a new array each time.
			OpeCode[] values = OpeCode.values();
			while (pc < codeList.size()) {
				if (isStop) {
					return true;
				}
				Code code = codeList.get(pc++);
				OpeCode byteCode = values[code.getByteCode()];
				int lineNumber = code.getLineNumber();
				// A new line is seen on the first opcode that carries it. pc steps back so the
				// next call re-reads that opcode, finds the lines equal, and runs it.
				if (lineNumber != this.lineNumber) {
					this.lineNumber = lineNumber;
					pc--;
					return false;
				}
				this.lineNumber = lineNumber;
				switch (byteCode) {
				case PSH: {
					// The operand is a signed offset from sp. The top is stack[sp + 1], so offset
					// 1 duplicates the top value.
					short offset = codeList.get(pc++).getByteCode();
					short value = stack[sp + offset];
					push(value);
					break;
				}
				// Drops the top value without reading it, using the same underflow test as pop.
				case INCSP:
					if (sp == 999) {
						error(Error.Message.STACK_UNDERFLOW, "スタックアンダーフロー");
					}
					sp++;
					break;
				case PSHI:
					// Masking makes the byte unsigned, so operand byte -1 pushes 255.
					push((short) (codeList.get(pc++).getByteCode() & 0xff));
					break;
				case PSHI_W:
					push(getShortValue());
					break;
				case PSHG:
					// The short form takes the index unsigned, 0 to 255; the _W forms take a
					// 16-bit index.
					push(varTable[Byte.toUnsignedInt(codeList.get(pc++).getByteCode())]);
					break;
				case PSHG_W:
					push(varTable[Short.toUnsignedInt(getShortValue())]);
					break;
				case POPG: {
					short offset = (short) Byte.toUnsignedInt(codeList.get(pc++).getByteCode());
					short value = pop();
					varTable[offset] = value;
					if (isTrace) {
						// The variable name comes from the opcode's own Code entry and is used
						// only for the trace panel.
						String name = code.getName();
						varTablePanel.updateVarTable(name, value);
					}
					break;
				}
				case POPG_W: {
					short offset = (short) Short.toUnsignedInt(getShortValue());
					short value = pop();
					varTable[offset] = value;
					if (isTrace) {
						String name = code.getName();
						varTablePanel.updateVarTable(name, value);
					}
					break;
				}
				case PSHL: {
					// Signed offset from bp, so slots on either side of the frame base are
					// reachable.
					short offset = codeList.get(pc++).getByteCode();
					short value = stack[bp + offset];
					push(value);
					break;
				}
				case POPL: {
					short offset = codeList.get(pc++).getByteCode();
					short value = pop();
					stack[bp + offset] = value;
					if (isTrace) {
						String name = code.getName();
						localVarTablePanel.updateVarTable(name, value);
					}
					break;
				}
				case POPSC: {
					// Index is unsigned, 0 to 255. The popped value is a string-pool offset that
					// becomes a new String.
					short index = (short) Byte.toUnsignedInt(codeList.get(pc++).getByteCode());
					short value = pop();
					stringVarTable[index] = getStringConstant(value);
					break;
				}
				case POPSV: {
					short index = (short) Byte.toUnsignedInt(codeList.get(pc++).getByteCode());
					short value = pop();
					// The popped value is the index of the source string variable, so this copies
					// the slot's reference.
					stringVarTable[index] = stringVarTable[value];
					break;
				}
				case POPSF: {
					short index = (short) Byte.toUnsignedInt(codeList.get(pc++).getByteCode());
					// The popped value is discarded; the string comes from retString, set by the
					// last string-producing service.
					pop();
					stringVarTable[index] = retString;
					break;
				}
				case CALL:
					// pc now points at the two-byte target, so pc + 2 is the opcode after the
					// operand and becomes the return address.
					push((short) (pc + 2));
					pc = getShortValue();
					break;
				case ENT:
					// Saves the caller's bp, and bp then marks the free slot just below it. The
					// signed operand is added to sp; because the stack grows downward, a negative
					// operand reserves that many slots.
					push(bp);
					bp = sp;
					sp += codeList.get(pc++).getByteCode();
					break;
				case RET: {
					// The return value is held aside while sp = bp unwinds the frame. bp and pc
					// are then popped from bp + 1 and bp + 2, and the value is pushed where the
					// return address was.
					short value = pop();
					sp = bp;
					bp = pop();
					pc = pop();
					push(value);
					localVarTablePanel.clearVarTable();
					break;
				}
				case ASP: {
					// Keeps the top value while moving sp by the signed operand beneath it; a
					// positive operand drops that many values.
					short rc = pop();
					sp += codeList.get(pc++).getByteCode();
					push(rc);
					break;
				}
				case SVC: {
					byte value = codeList.get(pc++).getByteCode();
					// The operand indexes SvcNo's declaration order, so reordering that enum
					// changes which service compiled code calls.
					SvcNo svcNo = SvcNo.values()[value];
					// CHAIN and RESET print their request and end the run by returning true,
					// without going through serviceCall.
					if (svcNo == SvcNo.CHAIN) {
						byte subCode = codeList.get(pc++).getByteCode();
						int offset = pop();
						String s = getString(subCode, offset);
						if (s == null) {
							System.out.printf("chain %d\n", offset);
							return true;
						}
						System.out.printf("chain \"%s\"\n", s);
						return true;
					}
					if (svcNo == SvcNo.RESET) {
						System.out.printf("reset\n");
						return true;
					}
					serviceCall(lineNumber, svcNo);
					break;
				}
				case NEG:
					push((short) -pop());
					break;
				case LNOT:
					push((short) (pop() == 0 ? 1 : 0));
					break;
				case NOT:
					push((short) ~pop());
					break;
				case ADD:
					push((short) (pop() + pop()));
					break;
				case SUB: {
					// The top is the right operand. For 7 - 2, pushing 7 then 2 pops first = 2 and
					// second = 7, and pushes 5.
					short first = pop();
					short second = pop();
					push((short) (second - first));
					break;
				}
				case MUL:
					push((short) (pop() * pop()));
					break;
				case DIV: {
					short first = pop();
					short second = pop();
					// A zero divisor throws ArithmeticException, caught below as division by zero.
					// The quotient truncates toward zero.
					push((short) (second / first));
					break;
				}
				case MOD: {
					short first = pop();
					short second = pop();
					push((short) (second % first));
					break;
				}
				case LSF: {
					short first = pop();
					short second = pop();
					push((short) (second << first));
					break;
				}
				case RSF: {
					short first = pop();
					short second = pop();
					// Masking to 16 bits makes this a logical shift: -16 (0xFFF0) >> 4 gives
					// 0x0FFF = 4095, not -1.
					push((short) ((second & 0xffff) >> first));
					break;
				}
				case LAND: {
					short first = pop();
					short second = pop();
					// Both operands are already evaluated, so nothing short-circuits here; the
					// result is always 0 or 1.
					push((short) (second != 0 && first != 0 ? 1 : 0));
					break;
				}
				case LOR: {
					short first = pop();
					short second = pop();
					push((short) (second == 0 && first == 0 ? 0 : 1));
					break;
				}
				case AND: {
					short first = pop();
					short second = pop();
					push((short) (second & first));
					break;
				}
				case OR: {
					short first = pop();
					short second = pop();
					push((short) (second | first));
					break;
				}
				case XOR: {
					short first = pop();
					short second = pop();
					push((short) (second ^ first));
					break;
				}
				case EQ:
					push((short) (pop() == pop() ? 1 : 0));
					break;
				case NE:
					push((short) (pop() != pop() ? 1 : 0));
					break;
				case LT: {
					short first = pop();
					short second = pop();
					push((short) (second < first ? 1 : 0));
					break;
				}
				case LE: {
					short first = pop();
					short second = pop();
					push((short) (second <= first ? 1 : 0));
					break;
				}
				case JZ:
					// Both jumps pop the condition. When the jump is not taken, pc += 2 skips the
					// two target bytes that getShortValue would have read.
					if (pop() == 0) {
						pc = getShortValue();
					} else {
						pc += 2;
					}
					break;
				case JNZ:
					if (pop() != 0) {
						pc = getShortValue();
					} else {
						pc += 2;
					}
					break;
				case JMP:
					pc = getShortValue();
					break;
				case END:
					return true;
				case NOP:
					break;
				case EXT: {
					// Pops count values into the list, top first, prints them and pushes 0 as the
					// result.
					byte extNo = codeList.get(pc++).getByteCode();
					byte count = codeList.get(pc++).getByteCode();
					List<Short> list = new ArrayList<>();
					for (int i = 0; i < count; i++) {
						list.add(pop());
					}
					System.out.printf("ext %d, %s\n", extNo, list.toString());
					push((short) 0);
					break;
				}
				default:
					System.out.printf("%s\n", "不正コード");
				}
			}
			// Reached when pc runs past the last code.
			return true;
		} catch (ArithmeticException e) {
			Error.out(lineNumber, Error.Message.DIVISION_BY_ZERO, "0で割りました。");
			return true;
		} catch (IndexOutOfBoundsException e) {
			Error.out(lineNumber, Error.Message.SUBSCRIPT_OUT_OF_RANGE, "範囲外です。");
			return true;
		} catch (RuntimeException e) {
			return true;
		}
	}

	/**
	 * Runs one service after SVC has read its number. Some services read an extra sub-code entry
	 * from codeList; each pops its arguments, taking the top as its first parameter.
	 */
	private void serviceCall(int lineNumber, SvcNo svcNo) {
		switch (svcNo) {
		case PRINT: {
			byte subCode = codeList.get(pc++).getByteCode();
			// Bit 0x80 prints a bare newline and pops nothing. Otherwise bits 0x02, 0x04 and 0x08
			// choose the string source in getString, and bit 1 adds a trailing newline.
			if ((subCode & 0x80) != 0) {
				System.out.printf("\n");
				return;
			}
			// With no string bit set, getString returns null and the popped value is printed as a
			// number.
			int offset = pop();
			String s = getString(subCode, offset);
			if (s == null) {
				System.out.printf("%d", offset);
			} else {
				System.out.printf("%s", s);
			}
			if ((subCode & 1) != 0) {
				System.out.printf("\n");
			}
			break;
		}
		case INPUT: {
			byte subCode = codeList.get(pc++).getByteCode();
			if ((subCode & 1) != 0) {
				System.out.printf("?");
			}
			String s = JOptionPane.showInputDialog(frame, "");
			// Cancel returns null, which is treated as "0".
			if (s == null) {
				s = "0";
			}
			System.out.printf("%s\n", s);
			if ((subCode & 2) != 0) {
				retString = s;
			}
			short v = 0;
			// Text that is not a short, such as "abc" or "40000", leaves v at 0; a value is pushed
			// either way.
			try {
				v = Short.parseShort(s);
			} catch (Exception e) {
			}
			push(v);
			break;
		}
		case MDATA:
		case MDATAW: {
			short stringPointer = pop();
			// The first pool byte counts the data bytes after it. Each is copied to vmem at mptr,
			// which moves forward by one per byte.
			byte count = stringPool[stringPointer++];
			for (int i = 0; i < count; i++) {
				int address = mptr;
				if (address < 0 || vmem.length - 1 < address) {
					error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mdata: メモリー配列の範囲外です。");
				}
				vmem[address] = stringPool[stringPointer++];
				mptr++;
				memTablePanel.update(address);
				// The word panel is keyed by even addresses, so odd byte 7 refreshes the word at
				// 6.
				memWTablePanel.update(address / 2 * 2);
			}
			break;
		}
		case OUT: {
			int port = pop();
			int v = pop();
			ledPanel.update(port, v);
			break;
		}
		case PWM: {
			int port = pop();
			int freq = pop();
			int duty = pop();
			System.out.printf("pwm %d, %d, %d\n", port, freq, duty);
			break;
		}
		case I2CI: {
			int addr = pop();
			int len = pop();
			System.out.printf("i2ci %d, %d\n", addr, len);
			break;
		}
		case MPOKE: {
			int address = pop();
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mpoke: メモリー配列の範囲外です。");
			}
			// Only the low 8 bits of the popped value are stored.
			vmem[address] = (byte) pop();
			memTablePanel.update(address);
			memWTablePanel.update(address / 2 * 2);
			break;
		}
		case MPOKEW: {
			// The argument is a word index: index 3 covers bytes 6 and 7, high byte first.
			int address = pop() * 2;
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mpokew: メモリー配列の範囲外です。");
			}
			short v = pop();
			vmem[address] = (byte) (v >>> 8);
			vmem[address + 1] = (byte) (v & 0xff);
			memTablePanel.update(address);
			memTablePanel.update(address + 1);
			memWTablePanel.update(address);
			break;
		}
		case CLT:
			startTimer = System.nanoTime();
			break;
		case PAUSE: {
			int ms = pop();
			try {
				// A negative count makes Thread.sleep throw IllegalArgumentException, which ends
				// the run through stepLine's last catch.
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
		case LOCATE: {
			int x = pop();
			int y = pop();
			System.out.printf("locate %d, %d\n", x, y);
			break;
		}
		case MPTR:
			mptr = pop();
			if (mptr < 0 || vmem.length - 1 < mptr) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mptr: メモリー配列の範囲外です。");
			}
			break;
		case MSTR: {
			short stringPointer = pop();
			// Copies up to and including the terminator and leaves mptr just past it: "AB" at mptr
			// 10 fills 10 to 12, and mptr becomes 13.
			for (int i = mptr;; i++) {
				if (i < 0 || vmem.length - 1 < i) {
					error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstr: メモリー配列の範囲外です。");
				}
				vmem[i] = stringPool[stringPointer++];
				mptr++;
				memTablePanel.update(i);
				memWTablePanel.update(i / 2 * 2);
				if (vmem[i] == 0) {
					break;
				}
			}
			break;
		}
		case CLS: {
			pop();
			frame.getConsole().cls();
			break;
		}
		case IN: {
			pop();
			push((short) 0);
			break;
		}
		case GETMPTR:
			push((short) mptr);
			break;
		case MPEEK: {
			int address = pop();
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mpeek: メモリー配列の範囲外です。");
			}
			// The byte is sign-extended, so a stored 0xFF reads back as -1.
			push(vmem[address]);
			break;
		}
		case MPEEKW: {
			int address = pop() * 2;
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mpeekw: メモリー配列の範囲外です。");
			}
			// The high byte keeps its sign and the low byte is masked, giving the signed
			// big-endian word.
			int h = vmem[address] << 8;
			int l = vmem[address + 1] & 0xff;
			push((short) (h | l));
			break;
		}
		case INKEY:
			push((short) -1);
			break;
		case RND: {
			// The bound is unsigned: 6 yields 0 to 5. With 0 the remainder is NaN, which casts to
			// 0; bounds above 32767 can wrap negative after the short cast.
			int max = pop() & 0xffff;
			double factor = 123456789;
			short v = (short) ((Math.random() * factor) % max);
			push(v);
			break;
		}
		case ADC: {
			pop();
			push((short) 0);
			break;
		}
		case I2CW: {
			int p1 = pop();
			int p2 = pop();
			int p3 = pop();
			int p4 = pop();
			int p5 = pop();
			System.out.printf("i2cw %d, %d, %d, %d, %d\n", p1, p2, p3, p4, p5);
			push((short) 0);
			break;
		}
		case I2CR: {
			int p1 = pop();
			int p2 = pop();
			int p3 = pop();
			int p4 = pop();
			int p5 = pop();
			System.out.printf("i2cr %d, %d, %d, %d, %d\n", p1, p2, p3, p4, p5);
			push((short) 0);
			break;
		}
		case TICKMS: {
			long endTimer = System.nanoTime();
			// Elapsed milliseconds since the last CLT, truncated to 16 bits.
			push((short) ((endTimer - startTimer) / 1000000));
			break;
		}
		case CHR$: {
			Character v = (char) pop();
			retString = v.toString();
			push((short) 0);
			break;
		}
		case HEX$: {
			short v = pop();
			// Values up to 0xff get two digits and others four: 10 gives "0A", 300 gives "012C".
			// Negative values take the first branch, but the hex form of a negative Short is four
			// digits, so -1 gives "FFFF".
			String format = v <= 0xff ? "%02X" : "%04X";
			retString = String.format(format, v);
			push((short) 0);
			break;
		}
		case BUTTON:
			pop();
			push((short) 0);
			break;
		case BEEP:
			pop();
			pop();
			Toolkit.getDefaultToolkit().beep();
			break;
		case RGB: {
			// Keeps the top 5, 6 and 5 bits of red, green and blue. r 255, g 128, b 0 give 0xF800
			// | 0x0400 | 0 = 0xFC00, pushed as the short -1024.
			int r = pop();
			int g = pop();
			int b = pop();
			// RGB565 形式に変換
			int color16 = (r & 0xf8) << 8 | (g & 0xfc) << 3 | (b >> 3);
			push((short) color16);
			break;
		}
		case GPRINT: {
			byte subCode = codeList.get(pc++).getByteCode();
			int x = pop();
			int y = pop();
			int offset = pop();
			int foreColor = pop();
			int backColor = pop();
			String s = getString(subCode, offset);
			System.out.printf("gprint %d, %d, %s, %d, %d\n", x, y, s, foreColor, backColor);
			break;
		}
		case PSET: {
			int x = pop();
			int y = pop();
			int color = pop();
			System.out.printf("pset %d, %d, %d\n", x, y, color);
			break;
		}
		case LINE: {
			int x0 = pop();
			int y0 = pop();
			int x1 = pop();
			int y1 = pop();
			int color = pop();
			System.out.printf("line %d, %d, %d, %d, %d\n", x0, y0, x1, y1, color);
			break;
		}
		case RECT: {
			int x0 = pop();
			int y0 = pop();
			int x1 = pop();
			int y1 = pop();
			int color = pop();
			int isFill = pop();
			System.out.printf("rect %d, %d, %d, %d, %d, %d\n", x0, y0, x1, y1, color, isFill);
			break;
		}
		case SPRNEW:
			// Pops eight arguments and returns 0; no sprite state is kept.
			pop();
			pop();
			pop();
			pop();
			pop();
			pop();
			pop();
			pop();
			push((short) 0);
			break;
		case SPRGET: {
			int n = pop();
			int info = pop();
			System.out.printf("sprget %d, %d\n", n, info);
			break;
		}
		case SPRDSP: {
			int n = pop();
			int isVisible = pop();
			System.out.printf("sprdsp %d, %d\n", n, isVisible);
			break;
		}
		case SPRMOV: {
			int n = pop();
			int x = pop();
			int y = pop();
			System.out.printf("sprmov %d, %d, %d\n", n, x, y);
			break;
		}
		case SPRHIT:
			pop();
			pop();
			push((short) 0);
			break;
		case DBG: {
			// Prints the value and leaves it on the stack, so it can wrap an expression.
			short val = pop();
			System.out.printf("L%03d = %d\n", lineNumber, val);
			push(val);
			break;
		}
		case GTITLE: {
			int x = pop();
			int y = pop();
			// The title argument is popped and ignored; "?" is printed in its place.
			pop();
			int foreColor = pop();
			int backColor = pop();
			System.out.printf("gtitle %d, %d, %s, %d, %d\n", x, y, "?", foreColor, backColor);
			break;
		}
		case SFTOUT: {
			int bos = pop();
			int clk = pop();
			int dat = pop();
			int message = pop();
			System.out.printf("sftout %d, %d, %d, %d\n", bos, clk, dat, message);
			break;
		}
		case UART: {
			int ch = pop();
			int offset = pop();
			int cpara = pop();
			System.out.printf("uart %d, %s, %d\n", ch, getStringConstant(offset), cpara);
			break;
		}
		case UARTGET:
			push((short) 0);
			break;
		case UARTPUT:
			pop();
			push((short) 1);
			break;
		case CURSOR: {
			int isVisible = pop();
			System.out.printf("cursor %d\n", isVisible);
			break;
		}
		case CONFIG: {
			int device = pop();
			int function = pop();
			System.out.printf("config %d, %d\n", device, function);
			break;
		}
		case MPRINT: {
			int address = pop();
			// Prints bytes from address up to the first zero. Reading past vmem raises an index
			// exception, which stepLine reports as out of range.
			do {
				char c = (char) vmem[address++];
				if (c == 0) {
					break;
				}
				System.out.printf("%c", c);
			} while (true);
			break;
		}
		case DIR:
			pop();
			pop();
			push((short) 0);
			break;
		case MSTRCMP: {
			// The first pop is s1 and the second s2; the result is strcmp's signed difference.
			int s1 = pop();
			int s2 = pop();
			if (vmem.length - 1 < s1 || vmem.length - 1 < s2) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstrcmp: メモリー配列の範囲外です。");
			}
			push(strcmp(s1, s2));
			break;
		}
		case MSTRLEN: {
			int s = pop();
			if (vmem.length - 1 < s) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstrlen: メモリー配列の範囲外です。");
			}
			push(strlen(s));
			break;
		}
		case FOPEN:
		case FSTAT:
		case RENAME:
			pop();
			pop();
			push((short) 0);
			break;
		case FREAD:
		case FWRITE:
		case FSEEK:
			pop();
			pop();
			pop();
			push((short) 0);
			break;
		case FCLOSE:
		case REMOVE:
		case MKDIR:
			pop();
			push((short) 0);
			break;
		case MSTRCPY: {
			// The first pop is the destination and the second the source; the destination address
			// is pushed back as the result.
			int s1 = pop();
			int s2 = pop();
			if (vmem.length - 1 < s1 || vmem.length - 1 < s2) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstrcpy: メモリー配列の範囲外です。");
			}
			push(strcpy(s1, s2));
			break;
		}
		case MSTRCAT: {
			int s1 = pop();
			int s2 = pop();
			if (vmem.length - 1 < s1 || vmem.length - 1 < s2) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstrcat: メモリー配列の範囲外です。");
			}
			push(strcat(s1, s2));
			break;
		}
		case MSTRF: {
			// The operand tells how many arguments to discard; 0 is pushed as the result.
			byte cnt = codeList.get(pc++).getByteCode();
			for (int i = 0; i < cnt; i++) {
				pop();
			}
			push((short) 0);
			break;
		}
		case MSKIP:
			// Moves mptr relative to where it is and checks the range after the addition.
			mptr += pop();
			if (mptr < 0 || vmem.length - 1 < mptr) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mptr: メモリー配列の範囲外です。");
			}
			break;
		case SETENV: {
			// The key is read from the string pool and the value from a zero-terminated string in
			// vmem.
			String key = getStringConstant(pop());
			String value = getStringVmem(pop());
			envMap.put(key, value);
			break;
		}
		case GETENV: {
			String key = getStringConstant(pop());
			// A missing key writes only the terminator. Both whole tables are refreshed, since
			// setStringVmem does not update single cells.
			String value = envMap.getOrDefault(key, "");
			setStringVmem(pop(), value);
			memTablePanel.updateMemTable();
			memWTablePanel.updateMemTable();
			break;
		}
		case MMOVE: {
			int buf1 = pop();
			int buf2 = pop();
			int n = pop();
			if (vmem.length - 1 < buf1 || vmem.length - 1 < buf2) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "memmove: メモリー配列の範囲外です。");
			}
			// arraycopy behaves as if through a temporary copy, so overlapping ranges move
			// correctly. Arguments pop as destination, source, length.
			System.arraycopy(vmem, buf2, vmem, buf1, n);
			memTablePanel.updateMemTable();
			memWTablePanel.updateMemTable();
			push((short) buf1);
			break;
		}
		case MSET: {
			int buf = pop();
			int ch = pop();
			int n = pop();
			// Requires buf + n to stay within vmem; only the low 8 bits of ch are stored.
			if (vmem.length - 1 < buf || vmem.length < buf + n) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "memset: メモリー配列の範囲外です。");
			}
			Arrays.fill(vmem, buf, buf + n, (byte) ch);
			memTablePanel.updateMemTable();
			memWTablePanel.updateMemTable();
			push((short) buf);
			break;
		}
		case MSTRCHR: {
			short s = pop(); 
			if (vmem.length - 1 < s) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstrchr: メモリー配列の範囲外です。");
			}
			// The string address is popped first, then the character to find.
			short ch = pop(); 
			push(strchr(s, ch));
			break;
		}
		case MSTRRCHR: {
			short s = pop(); 
			if (vmem.length - 1 < s) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mstrrchr: メモリー配列の範囲外です。");
			}
			short ch = pop();
			push(strrchr(s, ch));
			break;
		}
		case LOCALTIME:
			push((short) 0);
			break;
		case MSKIPW:
			mptr += pop() * 2;
			if (mptr < 0 || vmem.length - 1 < mptr) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "mptr: メモリー配列の範囲外です。");
			}
			break;
		case APOKE: {
			int address = pop();
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apoke: メモリー配列の範囲外です。");
			}
			int index = pop();
			// The index is added to the base address, and each of the two addresses is checked
			// against vmem.
			address += index;
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apoke: メモリー配列の範囲外です。");
			}
			vmem[address] = (byte) pop();
			memTablePanel.update(address);
			memWTablePanel.update(address / 2 * 2);
			break;
		}
		case APEEK: {
			int address = pop();
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apeek: メモリー配列の範囲外です。");
			}
			int index = pop();
			if (address + index < 0 || vmem.length - 1 < address + index) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apeek: メモリー配列の範囲外です。");
			}
			push(vmem[address + index]);
			break;
		}
		case APOKEW: {
			int address = pop();
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apokew: メモリー配列の範囲外です。");
			}
			int index = pop();
			short v = pop();
			address += index * 2;
			// length - 2 leaves room for both bytes of the word, which lands at base + index * 2.
			if (address < 0 || vmem.length - 2 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apokew: メモリー配列の範囲外です。");
			}
			vmem[address] = (byte) (v >>> 8);
			vmem[address + 1] = (byte) (v & 0xff);
			memTablePanel.update(address);
			memTablePanel.update(address + 1);
			memWTablePanel.update(address / 2 * 2);
			// An odd address spans two panel words: address 5 refreshes words 4 and 6.
			memWTablePanel.update((address + 1) / 2 * 2);
			break;
		}
		case APEEKW: {
			int address = pop();
			if (address < 0 || vmem.length - 1 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apeekw: メモリー配列の範囲外です。");
			}
			int index = pop();
			address += index * 2;
			if (address < 0 || vmem.length - 2 < address) {
				error(Error.Message.SUBSCRIPT_OUT_OF_RANGE, "apeekw: メモリー配列の範囲外です。");
			}
			int h = vmem[address] << 8;
			int l = vmem[address + 1] & 0xff;
			push((short) (h | l));
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Each byte becomes one char with no charset decoding, unlike the UTF-8 decoding in
	 * getStringConstant.
	 */
	private String getStringVmem(int offset) {
		StringBuilder buf = new StringBuilder();
		for (;;) {
			char c = (char) vmem[offset ++];
			if (c == 0) {
				break;
			}
			buf.append(c);
		}
		return buf.toString();
	}
	
	/**
	 * Stores the low 8 bits of each char, then a terminating zero. Nothing checks the range here,
	 * so an overrun surfaces as an index exception in stepLine.
	 */
	private void setStringVmem(int offset, String value) {
		int len = value.length();
		for (int i = 0; i < len; i ++) {
			char c = value.charAt(i);
			vmem[offset ++] = (byte) c;
		}
		vmem[offset] = 0;
	}
	
	/**
	 * Compares signed bytes until they differ or s1 reaches its terminator. "AB" against "AC"
	 * returns 'B' - 'C' = -1; equal strings return 0.
	 */
	private short strcmp(int s1, int s2) {
		short c1 = 0;
		short c2 = 0;
		while (c1 == c2) {
			c1 = vmem[s1 ++];
			c2 = vmem[s2 ++];
			if (c1 == 0) {
				break;
			}
		}
		return (short) (c1 - c2);
	}
	
	/**
	 * Counts the bytes before the first zero, so an empty string gives 0.
	 */
	private short strlen(int s) {
		short count = 0;
		while (vmem[s ++] != 0) {
			count ++;
		}
		return count;
	}
	
	/**
	 * Tests for ch before testing for the terminator, so a search for 0 returns the terminator's
	 * address; returns -1 when ch is absent.
	 */
	private short strchr(short s, short ch) {
		for (;;) {
			int c = vmem[s];
			if (c == ch) {
				return (short) s;
			} else if (c == 0) {
				return -1;
			}
			s ++;
		}
	}
	
	private short strrchr(short s, short ch) {
		// Scans backward from the last non-zero byte. Every byte in that range is non-zero, so a
		// search for 0 returns -1.
		int offset = s + strlen(s) - 1;
		while (s <= offset) {
			int c = vmem[offset];
			if (c == ch) {
				return (short) offset;
			} else if (c == 0) {
				return -1;
			}
			offset --;
		}
		return -1;
	}
	
	private short strcpy(int s1, int s2) {
		// Copies through the terminator, refreshing each written cell, and returns the start of
		// the destination.
		int p = s1;
		byte c;
		do {
			c = vmem[s2 ++];
			vmem[p] = c;
			memTablePanel.update(p);
			memWTablePanel.update(p / 2 * 2);
			p ++;
		} while (c != 0);
		return (short) s1;
	}
	
	private short strcat(int s1, int s2) {
		// The copy starts on s1's terminator, so s2's first byte overwrites it.
		int len = strlen(s1);
		strcpy(s1 + len, s2);
		return (short) s1;
	}
	
	/**
	 * Bit 0x02 wins over 0x04, which wins over 0x08. With none set it returns null, and callers
	 * then print the number instead.
	 */
	private String getString(int subCode, int offset) {
		String s = null;
		if ((subCode & 0x02) != 0) {
			s = getStringConstant(offset);
		} else if ((subCode & 0x04) != 0) {
			s = stringVarTable[offset];
			if (s == null) {
				s = "";
			}
		} else if ((subCode & 0x08) != 0) {
			s = retString;
		}
		return s;
	}

	private String getStringConstant(int offset) {
		// Reads at most 256 bytes up to a zero, so a longer constant is cut at 256, then decodes
		// the bytes as UTF-8.
		byte[] buffer = new byte[256];
		int len = 0;
		for (int i = 0; i < 256; i++) {
			byte byteValue = stringPool[offset++];
			if (byteValue == 0) {
				break;
			}
			buffer[i] = byteValue;
			len++;
		}
		byte[] str = new byte[len];
		System.arraycopy(buffer, 0, str, 0, len);
		return new String(str, StandardCharsets.UTF_8);
	}

	/**
	 * Reads two operand entries as a big-endian 16-bit value: 0x01, 0x2C gives 300. The short cast
	 * drops the sign extension of the high byte.
	 */
	private short getShortValue() {
		int high = codeList.get(pc++).getByteCode() << 8;
		int low = codeList.get(pc++).getByteCode() & 0xff;
		return (short) (high | low);
	}

	private void push(short value) {
		// push never writes slot 0, so it stacks at most 999 values, at indices 1 to 999.
		if (sp == 0) {
			error(Error.Message.STACK_OVERFLOW, "スタックオーバーフロー");
		}
		stack[sp--] = value;
	}

	private short pop() {
		// sp 999 means empty; the pre-increment reads the slot just above the free one.
		if (sp == 999) {
			error(Error.Message.STACK_UNDERFLOW, "スタックアンダーフロー");
		}
		return stack[++sp];
	}

	private void error(Error.Message message, String msg) {
		Error.out(0, message, msg);
		throw new RuntimeException(msg);
	}

}
