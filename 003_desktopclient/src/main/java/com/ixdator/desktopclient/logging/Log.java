/*
 * Sets up one shared log4j logger named "dnc" when the class is first loaded, writing to a rolling
 * file in a per-user folder chosen by operating system. On Windows the folder sits under
 * LOCALAPPDATA, falling back to APPDATA. Elsewhere it sits under the home folder's Library/Logs.
 * The appender first writes a start banner with a timestamp, then switches to a per-event layout.
 * Any failure is printed to standard error, and the logger is left without the file appender.
 */
package com.ixdator.desktopclient.logging;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

/**
 * The official logger for the application. It has one rolling File Appender
 * logging events at INFO level and above. To use it simply get the Log.logger
 * from the public static field.
 */
public class Log {
/**
 * The file name that the logs are written to.
 */
	public static String LOG_FILE_NAME = "DNC.txt";
	public static String LOG_FILE_PATH = "";
    static public Logger logger = Logger.getLogger("dnc");
    
	static {
    	try {
    		String OS = System.getProperty("os.name");
    		String FSEP = System.getProperty("file.separator","/");
    		if (OS.toLowerCase().contains("windows")) {
    			LOG_FILE_PATH = System.getenv("LOCALAPPDATA");
    			// A null or empty LOCALAPPDATA falls back to APPDATA.
    			if (LOG_FILE_PATH == null || LOG_FILE_PATH.equals("")) {
    				LOG_FILE_PATH = System.getenv("APPDATA");
    			}
    			LOG_FILE_PATH = LOG_FILE_PATH+FSEP+"Syn-Apps"+FSEP+"DNC"+FSEP+"Logs";
    		} else {
    			LOG_FILE_PATH = System.getProperty("user.home");
				LOG_FILE_PATH = LOG_FILE_PATH+FSEP+"Library"+FSEP+"Logs"+FSEP+"Syn-Apps"+FSEP+"DNC";
    		}
	    	Path logsDir = Paths.get(LOG_FILE_PATH);
			// Creates any missing parent folders and does nothing if the folder already exists.
			Files.createDirectories(logsDir);
	   		String filePath = LOG_FILE_PATH+FSEP+Log.LOG_FILE_NAME;
			Layout layout = new EnhancedPatternLayout("*********************** Log Started %d{dd MMM yyyy HH:mm:ss} *********************************%n");
			RollingFileAppender fileAppender = new RollingFileAppender(layout, filePath);
			// Up to 10 backups of about 2MB each are kept, so rotation bounds disk use to roughly
			// 22MB.
			fileAppender.setMaxBackupIndex(10);
			fileAppender.setMaxFileSize("2MB");
			logger.setLevel(Level.INFO);
			logger.addAppender(fileAppender);
			// This empty message is written with the banner layout, so each run begins with one
			// "Log Started" line before the normal layout takes over.
			logger.info("");
			layout = new EnhancedPatternLayout("%d{dd MMM yyyy HH:mm:ss}  %-5p  [%t]  %F.%M  : %m%n");
			fileAppender.setLayout(layout);
		} catch (Exception e) {
			System.err.println("ERROR: Unable to create the log file. - "+e.getMessage());
		}
    }
}
