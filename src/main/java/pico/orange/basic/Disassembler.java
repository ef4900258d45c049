/*
 * Turns a flat list of compiled bytes back into readable listing lines, grouped by the source line
 * each instruction came from. getList walks the list with an index that each opcode advances past
 * its own operand bytes, while pc counts the same bytes as an address for the listing. Each
 * formatted line goes through putLine, which collects lines for the current source line in a list
 * and moves that list into the result map once a different line number arrives. The map, the
 * pending list and the current line are instance fields, so a second call on the same object adds
 * to the map left by the first.
 */
package pico.orange.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Disassembler {

    /**
     * Maps a source line number to the listing lines produced for it.
     */
    private Map<Integer, List<String>> result = new HashMap<Integer, List<String>>();
    /**
     * Source line whose lines are being collected; zero means none has been seen yet.
     */
    private int line;
    /**
     * Lines collected for the source line held in the field above, not yet stored in the map.
     */
    private List<String> list = new ArrayList<String>();

    public Map<Integer, List<String>> getList(List<Code> codeList) {

        OpeCode[] values = OpeCode.values();
        int pc = 0;
        String line = null;
        int lineNumber = 0;
        // The index is advanced inside the loop body rather than here, because each opcode
        // consumes a different number of operand entries.
        for (int i = 0; i < codeList.size(); ) {
            Code code = codeList.get(i++);
            OpeCode byteCode = null;
            try {
                byteCode = values[code.getByteCode()];
            } catch (Exception e) {
                System.out.println("Disassembler NG");
                putLine(lineNumber + 1,"");
                return result;
            }
            lineNumber = code.getLineNumber();
            String name = code.getName();
            switch (byteCode) {
                case PSHI: {
                    // Masking with 0xff shows the operand as unsigned, so byte 0xFF prints as 255,
                    // unlike the signed operand read for psh, ent and asp below.
                    int low = codeList.get(i++).getByteCode() & 0xff;
                    line = String.format("%3d : %04X : %s\t\t%s\t%d\n", lineNumber, pc, dump(codeList, i - 2, 2), byteCode.toString().toLowerCase(), low);
                    putLine(lineNumber,line);
                    pc += 2;
                    break;
                }
                case PSHI_W: {
                    int high = codeList.get(i++).getByteCode() << 8;
                    int low = codeList.get(i++).getByteCode() & 0xff;
                    // The high byte keeps its sign and the low byte is masked, then the sum is cut
                    // to a short: bytes 0xFF 0xFE give -2, which %04X on a short prints as FFFE.
                    line = String.format("%3d : %04X : %s\t%s\t%04X\n", lineNumber, pc, dump(codeList, i - 3, 3), "pshi.w", (short)(high | low));
                    putLine(lineNumber,line);
                    pc += 3;
                    break;
                }
                case PSH:
                case ENT:
                case ASP: {
                    // No mask here, so operand byte 0xFF prints as -1.
                    int low = codeList.get(i++).getByteCode();
                    line = String.format("%3d : %04X : %s\t\t%s\t%d\n", lineNumber, pc, dump(codeList, i - 2, 2), byteCode.toString().toLowerCase(), low);
                    putLine(lineNumber,line);
                    pc += 2;
                    break;
                }
                case PSHG:
                case POPG:
                case PSHL:
                case POPL:
                case POPSC:
                case POPSV:
                case POPSF: {
                    // The operand byte is skipped unread; the listing shows the name stored on the
                    // opcode entry instead.
                    i++;
                    line = String.format("%3d : %04X : %s\t\t%s\t%s\n", lineNumber, pc, dump(codeList, i - 2, 2), byteCode.toString().toLowerCase(), name);
                    putLine(lineNumber,line);
                    pc += 2;
                    break;
                }
                case PSHG_W:
                case POPG_W: {
                    i += 2;
                    line = String.format("%3d : %04X : %s\t%s\t%s\n", lineNumber, pc, dump(codeList, i - 3, 3), byteCode.toString().toLowerCase(), name);
                    putLine(lineNumber,line);
                    pc += 3;
                    break;
                }
                case CALL:
                case JZ:
                case JNZ:
                case JMP: {
                    int high = codeList.get(i++).getByteCode() << 8;
                    int low = codeList.get(i++).getByteCode() & 0xff;
                    // Same 16-bit assembly as pshi.w; bytes 0x01 0x20 print target 0120.
                    line = String.format("%3d : %04X : %s\t%s\t%04X\n", lineNumber, pc, dump(codeList, i - 3, 3), byteCode.toString().toLowerCase(), (short)(high | low));
                    putLine(lineNumber,line);
                    pc += 3;
                    break;
                }
                case EXT: {
                    int extNo = codeList.get(i++).getByteCode() & 0xff;
                    // The count stays signed while the extension number is masked to 0..255.
                    byte count = codeList.get(i++).getByteCode();
                    line = String.format("%3d : %04X : %s\t%s\t%d, %d\n", lineNumber, pc, dump(codeList, i - 3, 3), byteCode.toString().toLowerCase(), extNo, count);
                    putLine(lineNumber,line);
                    pc += 3;
                    break;
                }
                case SVC: {
                    SvcNo[] svcNoValues = SvcNo.values();
                    SvcNo number = svcNoValues[codeList.get(i++).getByteCode() & 0xff];
                    // Some service numbers carry one extra parameter byte, which makes the
                    // instruction three bytes long instead of two.
                    if (number.isSubCode()) {
                        int param = codeList.get(i++).getByteCode() & 0xff;
                        line = String.format("%3d : %04X : %s\t%s\t%s(%d)\n", lineNumber, pc, dump(codeList, i - 3, 3), byteCode.toString().toLowerCase(), number.toString(), param);
                        putLine(lineNumber,line);
                        pc += 3;
                    } else {
                        line = String.format("%3d : %04X : %s\t\t%s\t%s\n", lineNumber, pc, dump(codeList, i - 2, 2), byteCode.toString().toLowerCase(), number.toString());
                        putLine(lineNumber,line);
                        pc += 2;
                    }
                    break;
                }
                case INCSP:
                case RET:
                case NEG:
                case LNOT:
                case NOT:
                case ADD:
                case SUB:
                case MUL:
                case DIV:
                case MOD:
                case LSF:
                case RSF:
                case LAND:
                case LOR:
                case AND:
                case OR:
                case XOR:
                case EQ:
                case NE:
                case LT:
                case LE:
                case END: {
                    line = String.format("%3d : %04X : %s\t\t%s\n", lineNumber, pc, dump(codeList, i - 1, 1), byteCode.toString().toLowerCase());
                    putLine(lineNumber,line);
                    pc++;
                    break;
                }
                // Opcodes not listed print nothing and leave pc unchanged, though the loop has
                // already moved past their byte.
                default:
                    break;
            }
        }
        // Passing a line number that differs from the last one makes putLine store the final
        // pending group in the map.
        putLine(lineNumber+1,"");
        return result;
    }

    /**
     * Prints each byte as two hex digits followed by a space, so byte -1 appears as FF.
     */
    private static String dump(List<Code> codeList, int index, int size) {
        StringBuilder buffer = new StringBuilder();
        for (int i = index; i < index + size; i++) {
            buffer.append(String.format("%02X ", codeList.get(i).getByteCode()));
        }
        return buffer.toString();
    }

    private void putLine(int line, String s){
        if (this.line == 0){
            this.line = line;
        }
        // A change of line number stores the pending list under the previous line and starts a new
        // list with this entry; a line number that comes back later replaces the earlier entry in
        // the map.
        if (line != this.line){
            result.put(this.line, list);
            this.line = line;
            list = new ArrayList<String>();
            list.add(s);
        }else {
            list.add(s);
        }
    }
}
