/*
 * Holds application settings in a Properties object loaded from, and saved back to, an XML
 * properties file whose path is given at construction. Getters fall back to defaults the caller
 * supplies, the current release to DEFAULT_VERSION. setCurrentRelease changes only memory until save
 * writes the file.
 */
package com.wellarel.fastdraw.updater;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {
	
	private Properties vProp = new Properties();
	private String configFile;
	public static final String CURRENT_VERSION = "currentVersion";
	public static final String RECENT_FILES = "recentFiles";
	public static final String UPDATE_SERVER = "updateServer";
	public static final String LICENSE_SERVER = "licenseServer";

	public static final String DEFAULT_VERSION = "0.0.0";

	AppConfig(String strConfigFile) {
		try {
			configFile = strConfigFile;

			// If the file is missing or unreadable, the error is printed and the object starts
			// empty, so every getter returns its default.
			try (FileInputStream iFile = new FileInputStream(configFile)) {
				vProp.loadFromXML(iFile);
			}
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void save() {
		try (FileOutputStream oFile = new FileOutputStream(configFile)) {
			// Rewrites the whole file with every property held in memory.
			vProp.storeToXML(oFile, "");
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	public String getCurrentRelease() {
		try {
			// A missing key, as in a missing or unreadable file, gives DEFAULT_VERSION.
			return vProp.getProperty(CURRENT_VERSION, DEFAULT_VERSION);
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
			return DEFAULT_VERSION;
		}
	}
	
	public void setCurrentRelease(String rel) {
		try {
			vProp.setProperty(CURRENT_VERSION, rel);
		}
		catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public String getUpdateServer(String defaultServer) {
		return vProp.getProperty(UPDATE_SERVER, defaultServer);
	}
	
	public String getLicenseServer(String defaultServer) {
		return vProp.getProperty(LICENSE_SERVER, defaultServer);
	}

	public String getRecentFilesKey(String defaultKey) {
		return vProp.getProperty(RECENT_FILES, defaultKey);
	}
}
