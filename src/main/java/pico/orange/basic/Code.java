/*
 * Holds one byte of compiled output with the source line it came from and an optional name, which
 * the disassembler shows for variable operands.
 */
package pico.orange.basic;

public class Code {
    private byte code;
    private int lineNumber;
    private String name;


    public Code(int lineNumber, byte code) {
        this.code = code;
        this.lineNumber = lineNumber;
    }

    public Code(int lineNumber, byte code, String name) {
        this.code = code;
        this.lineNumber = lineNumber;
        this.name = name;
    }

    public byte getByteCode() {
        return code;
    }


    public int getLineNumber() {
        return lineNumber;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString(){
        // The byte is used as an index into the opcode list, so only values from zero to the last
        // opcode ordinal print.
        OpeCode[] values = OpeCode.values();
        return values[code].toString();
    }
}
