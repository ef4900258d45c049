/*
 * Shared settings for the IDE, all held in static members of a single-constant enum: version
 * constants, a variable-definition flag, file path slots, capacity sizes, and the colors, font and
 * tab width the editor and debugger views use.
 */
package pico.orange.ide;

import java.awt.Color;
import java.awt.Font;

public enum Config {
	INSTANCE;
	//	---    バージョン定数    ---
	public static final String VERSION = "2.00β";
	public static final byte INSIDE_LEVEL = 1;
	public static final short INSIDE_VERSION = 200;

	//	---    フラッグ    ---
	public static boolean isVariableUndefinedError = true;

	//	---    ファイルパス     ---
	public static String intPath;
	public static String exePath;
	/**
	 * These paths are not final and start as null, so whatever reads them depends on some other
	 * code assigning them first.
	 */
	public static String lstPath;

	//	---    サイズ     ---
	public static final short STACK_SIZE = 1000;
	/**
	 * Capacities are stored as short, so any value here must stay within 32767.
	 */
	public static final short VAR_SIZE = 200;
	public static final short STRING_VAR_SIZE = 10;
	public static final short STRING_POOL_SIZE = 2000;

	//	---    色     ---
	public static final Color TABBED_PANE_COLOR = new Color(245, 222, 179);
	public static final Color KEYWORD_COLOR = Color.RED;
	public static final Color COLOR_ORANGE_PICO = new Color(255, 115, 0);
	public static final Color TOOLBAR_BG_COLOR = new Color(240, 240, 240);
	public static final Font EDITOR_FONT = new Font("DialogInput", Font.PLAIN, 16);
	public static final Color EDITOR_BG_COLOR = new Color(255, 255, 255);
	/**
	 * Debugger paints a line with this color to remove its current-line highlight, so it should
	 * match the viewer's background.
	 */
	public static final Color DEBUGGER_BG_COLOR = new Color(245, 222, 179);
	public static final Color TAB_COLOR = Color.GRAY;
	public static final int TAB_SIZE = 4;
	public static final Color EOF_COLOR = Color.GRAY;
	public static final Color UNDER_LINE_COLOR = Color.RED;
	public static final Color LINE_NUMBER_FG_COLOR = Color.BLUE;
	public static final Color LINE_NUMBER_BG_COLOR = new Color(240, 240, 240);
	public static final Color LF_COLOR = Color.RED;

}
