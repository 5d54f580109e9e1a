/*
 * File helpers used around updating: a character copy, moves that fall back to copy-then-delete,
 * and zip unpacking with backup and rollback. unpack resolves each entry under root, moves any
 * existing file to the same relative path under backup, then writes the entry. On the first I/O
 * failure it stops and moves the backed-up files back. Problems are logged through FastLogger
 * rather than thrown, so callers learn of failure only from the boolean results.
 */
package com.wellarel.fastdraw.updater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

	/**
	 * 4096-byte buffer shared by the stream copies below.
	 */
	private static final int BUFFER_SIZE = 1024 * 4;

	public void CopyFile(String strSrc, String strDest) {
	
		File inputFile  = new File(strSrc);
		File outputFile = new File(strDest);
		
		try {
			// Uses a reader and a writer, so data passes through the platform default charset, one
			// character per read. Both are closed even when a read or write fails.
			try (FileReader in   = new FileReader(inputFile);
			     FileWriter out  = new FileWriter(outputFile)) {
			    int c;
	
			    while ((c = in.read()) != -1) {
			    	out.write(c);
			    }
			}
		    
		    System.out.println("File Copied Successfully");
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	} 
	
	/**
	 * Copies bytes to dest, then deletes the source. It returns true even when the source cannot
	 * be deleted and only logs a warning. Any exception, such as a missing source or a dest with
	 * no parent directory, is logged and yields false.
	 */
	public static boolean move(String strSrc, String strDest) {
		
		// The streams are closed even when the copy fails; the source is closed before it is deleted.
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(strSrc))) {
			
			File dest = new File(strDest);
			dest.getParentFile().mkdirs();
			// An existing destination is removed first, so the move overwrites it.
			if (dest.exists()) {
				dest.delete();
			}
			try (BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(dest), 1024)) {
				byte[] buf = new byte[BUFFER_SIZE];

				int bytesRead;
				while ((bytesRead = in.read(buf)) != -1) {
					bout.write(buf, 0, bytesRead);
				}
			}
			in.close();
			if (!(new File(strSrc).delete())) {
				FastLogger.getLogger().warning("FileUtil.move: couldn't remove " + strSrc);
			}
			return true;
			
		} catch (Exception ex) {
			FastLogger.logStackTrace(ex);
			return false;
		}
	}
	
	/**
	 * Moves the given src file to the given dest location.
	 * The dest can either be a directory or a file name.
	 * @param srcFile
	 *            file or directory to move
	 * @param destFile
	 *            destination of the move
	 * @return true if successful, false otherwise
	 */
	public static boolean move(File srcFile, File destFile) {
		// A plain rename is tried first; the copy path below runs only when the rename fails.
		if (srcFile.renameTo(destFile)) {
			return true;
		}
		if (srcFile.isDirectory()) {
			// recurse and copy all sub-files
			for (File f : srcFile.listFiles()) {
				if (!move(f, new File(destFile, f.getName()))) {
					return false;
				}
			}
			if (!srcFile.delete()) {
				FastLogger.getLogger().warning("FileUtil.move: couldn't remove " + srcFile.getAbsolutePath());
			}
		} else {
			// A file moved to a directory goes into it under its own name.
			if (destFile.isDirectory()) {
				destFile = new File(destFile, srcFile.getName());
			}
			// make destination if it doesn't exist
			if(!destFile.mkdirs()) {
				FastLogger.getLogger().warning("FileUtil.move: couldn't create destination directory for " + destFile.getAbsolutePath());
			}

			// Falls back to the byte copy, which deletes whatever is at destFile before writing.
			if (!move(srcFile.getAbsolutePath(), destFile.getAbsolutePath())) {
				return false;
			}
		}

		return true;		
	}
	
	/**
	 * Unpacks a zip archive into the specified destination directory root. Uses a backup directory to backup existing
	 * files and directories that will be overwritten. If the function succeeds in its attempt, return true. Otherwise,
	 * return false. If the function was unable to overwrite all files, the code will roll the unpacking operation back
	 * to the previous state and return false.
	 * 
	 * @param archive
	 *            zip file used as the source archive contents to unzip
	 * @param root
	 *            destination directory to unzip the contents of the archive
	 * @param backup
	 *            directory that receives the files being overwritten
	 * @param logger
	 *            logger for progress messages
	 * @return true if succeeded, false otherwise
	 */
	public static boolean unpack(String archive, String root, String backup, Logger logger) {

		ZipFile zipfile = null;
		InputStream is = null;
		BufferedOutputStream dest = null;

		boolean failure = false;
		List<String> files = new ArrayList<String>();

		try {
			new File(backup).mkdirs();
			zipfile = new ZipFile(archive);
			logger.fine("Unpacking archive '" + archive + "' to '" + root + "'");
			Enumeration<? extends ZipEntry> enumeration = zipfile.entries();
			// The loop stops at the first failed entry, so later entries are never written.
			while (!failure && enumeration.hasMoreElements()) {
				ZipEntry zipentry = enumeration.nextElement();
				try {

					logger.fine("  Unpacking " + zipentry.getName() + "...");
					if (zipentry.isDirectory()) {
						// Directory entries are created but not recorded, so rollback never
						// touches them.
						resolveEntry(root, zipentry.getName()).mkdirs();
					} else {
						byte[] buf = new byte[BUFFER_SIZE];

						File file = resolveEntry(root, zipentry.getName());
						// Recorded before any write, so a failure partway through this entry still
						// restores its backup.
						files.add(zipentry.getName());
						file.getParentFile().mkdirs();

						// backup the files and directories if
						// exists!!!
						if (file.exists()) {
							// A file that can't be backed up is not overwritten. The backup keeps the
							// entry's relative path, for example entry lib/a.jar goes to
							// backup/lib/a.jar, which is where restoreFiles looks for it.
							if (!move(file.getAbsolutePath(), backup + File.separator + zipentry.getName())) {
								throw new IOException("Couldn't back up " + file.getAbsolutePath());
							}
						}

						is = new BufferedInputStream(zipfile.getInputStream(zipentry));
						dest = new BufferedOutputStream(new FileOutputStream(file), BUFFER_SIZE);
						int n;
						while ((n = is.read(buf)) != -1) {
							dest.write(buf, 0, n);
						}
					}
				} catch (IOException ioe) {
					FastLogger.logStackTrace(ioe);
					failure = true;
				} finally {
					// Closed per entry, so each output is complete before the next entry starts;
					// nulling the streams keeps the next iteration from closing them again.
					if (dest != null) {
						dest.flush();
						dest.close();
						dest = null;
					}
					if (is != null) {
						is.close();
						is = null;
					}
				}
			}
			zipfile.close();
		} catch (IOException e) {
			logger.severe("Error occurred accessing archive " + archive);
			FastLogger.logStackTrace(e);
			failure = true;
		}

		if (failure) {
			logger.warning("Begin restore:");
			// Only entries reached before the failure are listed, and entries that had no earlier
			// version remain in root after the restore.
			restoreFiles(files, backup, root, logger);
		}
		return !failure;
	}

	/**
	 * Resolves the given archive entry name against root and makes sure the result lies within root.
	 */
	private static File resolveEntry(String root, String name) throws IOException {
		// Canonical paths collapse .. segments and symbolic links, so an entry such as ../x that
		// resolves outside root is rejected; a name that resolves to root itself is allowed.
		String basePath = new File(root, "").getCanonicalPath();
		File file = new File(root, name);
		String path = file.getCanonicalPath();
		// The trailing separator keeps a sibling such as root2 from passing a prefix test against
		// root.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("Archive entry is outside of the target directory: " + name);
		}
		return file;
	}

	/**
	 * Moves each file in the given file list that exists in the backup directory back to its place under root.
	 * 
	 * @param files
	 *            list of files to restore
	 * @param backup
	 *            directory used as backup
	 * @param root
	 *            directory the files are restored to
	 * @param logger
	 *            logger for progress messages
	 */
	private static void restoreFiles(List<String> files, String backup, String root, Logger logger) {
		for (String filename : files) {
			File src = new File(backup, filename);
			File dest = new File(root, filename);
			// Files with no earlier version were never backed up, so they are skipped here.
			if (!src.exists()) {
				continue;
			}
			logger.fine("Restoring " + filename);
			move(src.getAbsolutePath(), dest.getAbsolutePath());
		}
	}
}
