/*
 * Configures one shared Log4j logger when the class is first loaded. It builds a per-user log
 * directory that depends on the operating system, creates it, and attaches a size-based rolling
 * file appender. A first layout writes a one-off start banner, then a second layout formats every
 * later message.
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
 * The Log static class is responsible for initializing and configuring Log4j
 */
public class Log 
{
    public static final String LOG_FILE_NAME = "DNCPopUp.txt";
    /**
     * Holds the log directory, not the file; the file name is appended separately when the
     * appender is created.
     */
    public static String LOG_FILE_PATH;
    public static Logger logger;

    /**
     * Static initializer block for the Log class.
     */
    static 
    {       
        LOG_FILE_PATH = "";
        logger = Logger.getLogger("dncpopup"); 

        try 
        {
            String os_name = System.getProperty("os.name");
            String dir_path_separator = System.getProperty("file.separator", "/");
            final String IXDATOR_FOLDER = "Syn-Apps";
            final String DNCPOPUP_FOLDER = "DNCPopUp";
            final String LOG_FILES_FOLDER = "Logs";

            if(os_name.toLowerCase().contains("windows"))
            {
                LOG_FILE_PATH = System.getenv("LOCALAPPDATA");
                if(LOG_FILE_PATH == null || LOG_FILE_PATH.equals(""))
                {
                    LOG_FILE_PATH = System.getenv("APPDATA");  
                }
                LOG_FILE_PATH += dir_path_separator + IXDATOR_FOLDER;
                LOG_FILE_PATH += dir_path_separator + DNCPOPUP_FOLDER;
                LOG_FILE_PATH += dir_path_separator + LOG_FILES_FOLDER;

            }else //Assuming this is Mac OS
            {
                // Every non-Windows system takes this branch, giving for example
                // home/Library/Logs/Syn-Apps/DNCPopUp.
                LOG_FILE_PATH = System.getProperty("user.home");
                LOG_FILE_PATH += dir_path_separator + "Library";
                LOG_FILE_PATH += dir_path_separator + LOG_FILES_FOLDER;
                LOG_FILE_PATH += dir_path_separator + IXDATOR_FOLDER;
                LOG_FILE_PATH += dir_path_separator + DNCPOPUP_FOLDER;
            }
            
            Path path = Paths.get(LOG_FILE_PATH);
            // Creates any missing parent directories and does nothing if they already exist, so
            // the appender can open its file.
            Files.createDirectories(path);

            String log_file = LOG_FILE_PATH + dir_path_separator + LOG_FILE_NAME;
            
            //Initial pattern layout
            String first_pattern = "*********************** Log Started %d{dd MMM yyyy HH:mm:ss} *********************************%n";
            Layout layout = new EnhancedPatternLayout(first_pattern);
            RollingFileAppender fileAppender = new RollingFileAppender(layout, log_file);
            // When the file passes 2MB it is rolled to a backup, and at most ten backups are kept.
            fileAppender.setMaxBackupIndex(10); //Rolling enabled with 10 backup files
            fileAppender.setMaxFileSize("2MB");

            logger.setLevel(Level.INFO); //INFO LEVEL INITIAL LOGGING VALUE
            logger.addAppender(fileAppender);
            // An empty INFO message printed through the banner layout writes only the start line
            // and timestamp; it must come before the layout is replaced.
            logger.info("");

            //Second pattern layout is assigned and will be used until application closes.
            String normal_pattern = "%d{dd MMM yyyy HH:mm:ss}  %-5p  [%t]  %F.%M  : %m%n";
            // Later lines show date, level padded to five characters, thread, source file and
            // method, then the message.
            layout = new EnhancedPatternLayout(normal_pattern);
            fileAppender.setLayout(layout);

        } catch (Exception ex) 
        {
            // Catching here keeps class loading from failing; only the exception message reaches
            // standard error.
            System.err.println("ERROR: Unable to create the log file. - " + ex.getMessage());
        }
    }
}
