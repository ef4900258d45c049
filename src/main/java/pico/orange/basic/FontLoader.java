/*
 * Loads two BDF bitmap fonts from the directory above the application's code location into one
 * static map from character code to 16 row values. getInstance fills the map on its first call.
 * Any read or parse failure clears the map and returns null, so a later call retries from scratch.
 */
package pico.orange.basic;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pico.orange.ide.Main;

public enum FontLoader {

	INSTANCE;

	private static final String FONT_16_16 = "/Font16x16.bdf";
	private static final String FONT_8_16 = "/Font8x16.bdf";
	private static Map<Short, List<Short>> fontMap;

	public static FontLoader getInstance() {
		if (fontMap == null) {

			fontMap = new HashMap<Short, List<Short>>();

			try {
				Path path = getApplicationPath(Main.class).getParent();
				loadFont(path.toString() + FONT_16_16);
				// The 8x16 font is loaded second, so a code found in both files keeps its 8x16
				// rows.
				loadFont(path.toString() + FONT_8_16);
			} catch (Exception e) {
				fontMap = null;
				return null;
			}
		}
		return INSTANCE;
	}

	public List<Short> getDataList(short code) {
		return fontMap.get(code);
	}

	private static void loadFont(String name) throws IOException {

		List<String> lines = Files.readAllLines(Paths.get(name), StandardCharsets.UTF_8);
		String s;

		for (int i = 0; i < lines.size(); i++) {

			String line = lines.get(i);

			if (line.startsWith("STARTCHAR")) {
				// The text after STARTCHAR is read as a hex code: "STARTCHAR 0041" becomes key
				// 0x41 at the put below.
				s = line.substring(9).trim();

				// A glyph with no BITMAP line runs past the end of the list and throws, which
				// getInstance treats as a failed load.
				while (true) {
					i++;
					line = lines.get(i);

					if (line.startsWith("BITMAP")) {
						break;
					}
				}

				List<Short> dataList = new ArrayList<Short>();
				// Exactly 16 hex rows are read after BITMAP; a row "FFFF" parses to 65535 and is
				// stored as short -1.
				for (int j = 0; j < 16; j++) {
					i++;
					line = lines.get(i).trim();
					dataList.add((short) Integer.parseInt(line, 16));
				}
				fontMap.put((short) Integer.parseInt(s, 16), dataList);
			}
		}
	}

	private static Path getApplicationPath(Class<?> cls) throws URISyntaxException {
		ProtectionDomain pd = cls.getProtectionDomain();
		CodeSource cs = pd.getCodeSource();
		URL location = cs.getLocation();
		URI uri = location.toURI();
		Path path = Paths.get(uri);
		return path;
	}

}
