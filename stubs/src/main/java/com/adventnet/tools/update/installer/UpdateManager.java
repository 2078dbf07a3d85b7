// Stand-in for the update tool's manager (outside code that no registry serves): whether the tool
// runs with its window (system property update.gui) and the product's settings from
// conf/update.conf under the working directory, such as ProductName and ProductVersion.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class UpdateManager {

	public static boolean isGUI() {
		return Boolean.getBoolean("update.gui");
	}

	/**
	 * Returns null for a setting the file lacks, or when there is no file.
	 */
	public static String getUpdateConfProperty(String name) throws Exception {
		Properties props = new Properties();
		File file = new File(System.getProperty("user.dir"), "conf/update.conf"); //No I18N
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			}
		}
		return props.getProperty(name);
	}
}
