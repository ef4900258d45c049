/*
 * Service call numbers, written as the ordinal in the byte after SVC, so the order of the
 * constants fixes the numbers. Each constant carries its argument count.
 */
package pico.orange.basic;

/**
 * サービスコール番号（SVC の次のバイトは ordinal()）
 */
public enum SvcNo {
	PRINT(1), INPUT(0), MDATA(1), MDATAW(1), OUT(2), PWM(3), I2CI(2), MPOKE(2), MPOKEW(2), CLT(0),
	PAUSE(1), LOCATE(2), MPTR(1), MSTR(1), CLS(1), IN(1), GETMPTR(0), MPEEK(1), MPEEKW(1), INKEY(0),
	RND(1), ADC(1), I2CW(5), I2CR(5), TICKMS(0), CHR$(1), HEX$(1), BUTTON(1), BEEP(2), RGB(3),
	GPRINT(5), PSET(3), LINE(5), RECT(6), SPRNEW(8), SPRGET(2), SPRDSP(2), SPRMOV(3), SPRHIT(2), DBG(1),
	GTITLE(5), SFTOUT(4), UART(3), UARTGET(0), UARTPUT(1), CURSOR(1), CONFIG(2), MPRINT(1), DIR(2), MSTRCMP(2),
	MSTRLEN(1), FOPEN(2), FSTAT(2), RENAME(2), FREAD(3), FWRITE(3), FSEEK(3), FCLOSE(1), REMOVE(1), MKDIR(1),
	MSTRCPY(2), MSTRCAT(2), MSTRF(1), MSKIP(1), SETENV(2), GETENV(2), MMOVE(3), MSET(3), MSTRCHR(2), MSTRRCHR(2),
	LOCALTIME(0), MSKIPW(1), APOKE(3), APEEK(2), APOKEW(3), APEEKW(2), CHAIN(1), RESET(0);

	/**
	 * Set by the constructor: for example 5 for I2CW and 0 for INKEY.
	 */
	private int count; // 引数の数

	SvcNo(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	// サブコードのバイトを持つか
	public boolean isSubCode() {
		// Exactly five calls return true: PRINT, INPUT, GPRINT, CHAIN and MSTRF.
		return this == PRINT || this == INPUT || this == GPRINT || this == CHAIN || this == MSTRF;
	}
}
