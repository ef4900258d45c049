/*
 * Holds the application's properties as one shared instance, loaded from Settings.properties in
 * the working directory when the class is initialised.
 */
package pico.orange.ide;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * プロパティファイルを扱うクラス
 *
 */
public class Settings extends Properties {

	private static final String PROPERTIES_FILE_NAME = "Settings.properties";
	private static Settings instance = new Settings();

	private Settings() {
		// A missing or unreadable file is ignored, leaving whatever was read before the failure.
		try (FileInputStream in = new FileInputStream(PROPERTIES_FILE_NAME)) {
			this.load(in);
		} catch (Exception e) {
		}
	}

	public static Settings getInstance() {
		return instance;
	}

	public void store(String header) {
		try (FileOutputStream out = new FileOutputStream(PROPERTIES_FILE_NAME)) {
			this.store(out, header);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
