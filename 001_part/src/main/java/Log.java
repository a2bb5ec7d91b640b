/*
 * Sets up the shared log4j logger "dhcpserver" in a static initializer that runs the first time
 * any code touches Log. It picks a per-user application data folder on Windows or a Library/Logs
 * folder elsewhere, creates it, attaches a rolling file appender, writes a start banner, then
 * switches the appender to the regular line layout.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class Log {
    public static String LOG_FILE_NAME = "DHCPServer.txt";
    /**
     * Starts empty; on systems other than Windows the folders are appended to it, so that path
     * begins with the separator and is rooted at the file system root.
     */
    public static String LOG_FILE_PATH = "";
    public static Logger logger = Logger.getLogger("dhcpserver");

    static {

        try {
            String osName = System.getProperty("os.name");
            String fileSeparator = System.getProperty("file.separator", "/");

            // Matches any os.name containing "windows" in any letter case.
            if (osName.toLowerCase().contains("windows")) {
                // LOCALAPPDATA is tried first, and APPDATA only when it is unset or empty.
                LOG_FILE_PATH = System.getenv("LOCALAPPDATA");
                if(LOG_FILE_PATH == null || LOG_FILE_PATH.equals("")) {
                    LOG_FILE_PATH = System.getenv("APPDATA");

                }
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "ExampleVendor";
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "DHCPServer";
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "Logs";
            } else {
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "Library";
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "Logs";
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "ExampleVendor";
                LOG_FILE_PATH = LOG_FILE_PATH + fileSeparator + "DHCPServer";
            }
            Path path = Paths.get(LOG_FILE_PATH);
            // createDirectories succeeds when the folders already exist, so restarts reuse them.
            Files.createDirectories(path);
            String filePath = LOG_FILE_PATH + fileSeparator + LOG_FILE_NAME;

            Layout bannerLayout = new EnhancedPatternLayout("*********************** Log Started %d{dd MMM yyyy HH:mm:ss} *********************************%n");
            RollingFileAppender appender = new RollingFileAppender(bannerLayout, filePath);
            // Keeps at most ten rolled-over files of 2 MB each beside the current file.
            appender.setMaxBackupIndex(10);
            appender.setMaxFileSize("2MB");
            // INFO level drops every logger.debug call in the other files, including the packet
            // dumps.
            logger.setLevel(Level.INFO);
            logger.addAppender(appender);
            // The banner layout has no message field, so this empty call writes only the start
            // line with its timestamp.
            logger.info("");

            Layout lineLayout = new EnhancedPatternLayout("%d{dd MMM yyyy HH:mm:ss}  %-5p  [%t]  %F.%M  : %m%n");
            appender.setLayout(lineLayout); // Switch to the regular layout after the start banner has been written.

        } catch (Exception e) {
            // Logging calls elsewhere still work; whether they reach a file depends on how far
            // this block got before failing.
            System.err.println("ERROR: Unable to create the log file. - " + e.getMessage());
        }
    }
}
