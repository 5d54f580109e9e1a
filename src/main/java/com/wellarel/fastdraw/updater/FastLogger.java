/*
 * Lazily sets up one shared java.util.logging logger named Updater that writes to Updater.log in
 * the current working directory. Both public methods are synchronized and call initLogger first,
 * so the file handler is attached only once, whichever method is called first.
 */
package com.wellarel.fastdraw.updater;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class FastLogger {

	private static Logger logger = null;
	private static FileHandler fh;
	
	private static void initLogger() {
		try {
			if (logger == null) {
				logger = Logger.getLogger("Updater");
				
				File currentDir = new File(".");
				String strAppFolder = currentDir.getCanonicalPath();
				
				if (!strAppFolder.endsWith(File.separator)) {
					strAppFolder = strAppFolder + File.separator;
				}
				
				// If the log file cannot be opened, logger is already assigned, so later calls
				// skip setup and log without the file handler.
				fh = new FileHandler(strAppFolder + "Updater.log"); 
				fh.setFormatter(new SimpleFormatter());
				logger.addHandler(fh);
		        logger.setLevel(Level.ALL);
			}
		}
		catch (IOException ioe) {
			System.out.println("Could not open log file.");
		}
	}
	
	/**
	 * Returns a singleton instance of the logger.
	 */
	public static synchronized Logger getLogger() {
		initLogger();
		
		return logger;
	}
	
	/**
	 * Outputs the given error and the method names of its stack trace
	 * to the local log file.
	 */
	public static synchronized void logStackTrace(Exception e) {
        initLogger();
        
        logger.log(Level.SEVERE, e.toString());        
        StackTraceElement[] elements = e.getStackTrace();
        for (int i = 0, n = elements.length; i < n; i++) {
        	// Records only method names, one SEVERE entry per frame, without class names or line
        	// numbers.
        	logger.log(Level.SEVERE, elements[i].getMethodName());
        }
	}
}
