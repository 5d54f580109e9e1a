/*
 * Computes the MD5 checksum of a file's bytes as a hexadecimal string, which HttpDownloader
 * compares with the text of the downloaded .md5 file.
 */
package com.wellarel.fastdraw.updater;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Calculator {

	/**
	 * Returns the MD5 checksum of the given file in hex. On an error the problem is logged and
	 * an empty string is returned.
	 * @param strFile path of the file to check
	 * @param upperCase true for upper-case hex digits, false for lower case
	 * @return the checksum, or "" if the file could not be read
	 */
	public String getMD5CheckSum(String strFile, boolean upperCase) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(strFile);
			byte[] buf = new byte[4096];
			int bytesRead;
			while ((bytesRead = in.read(buf)) != -1) {
				digest.update(buf, 0, bytesRead);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format(upperCase ? "%02X" : "%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			FastLogger.logStackTrace(e);
			return "";
		}
	}
}
