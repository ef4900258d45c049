/*
 * Virtual machine opcodes. The code byte is the ordinal, so reordering the constants changes the
 * generated bytes.
 */
package pico.orange.basic;

/**
 * 仮想マシンの命令コード（コードに書かれる値は ordinal()）
 */
public enum OpeCode {
	PSH, INCSP, PSHI, PSHI_W, PSHG, PSHG_W, POPG, POPG_W, PSHL, POPL, POPSC, POPSV, POPSF,
	CALL, ENT, RET, ASP, SVC,
	NEG, LNOT, NOT, ADD, SUB, MUL, DIV, MOD, LSF, RSF, LAND, LOR, AND, OR, XOR, EQ, NE, LT, LE,
	JZ, JNZ, JMP, END, NOP, EXT
}
