// Stand-in for the Tmax WebT client library's tmax.webt.util.WebtProperties (no registry serves it): the library's
// settings, read from the properties file that the system property webt.properties names.
package tmax.webt.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WebtProperties {
	/**
	 * With forced service backup every failed call checks its connection (key
	 * enableForcedServiceBackup, default false).
	 */
	public static boolean ENABLE_FORCED_SERVICE_BACKUP = false;

	/** Loads the file named by webt.properties, if that is set; a missing file leaves the defaults. */
	public WebtProperties() {
		String file = System.getProperty("webt.properties");
		if (file == null)
			return;
		Properties props = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				props.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return;
		}
		ENABLE_FORCED_SERVICE_BACKUP = Boolean.valueOf(props.getProperty("enableForcedServiceBackup", "false").trim()).booleanValue();
	}
}
