/*
 * Downloads a notification template file for each notification type whose file the FileSyncManager
 * reports as out of sync, writing it under the Templates folder of the resource path.
 * retrieveTemplates walks every enum value and calls retrieveTemplate only for the stale ones.
 * retrieveTemplate streams the template URL byte by byte into a file beside the local one, which it
 * replaces only once the whole template has arrived.
 * Failures are logged per file, so one failed download does not stop the others.
 */
package com.ixdator.desktopclient.startup;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.NotificationTypeEnum;
import com.ixdator.desktopclient.utils.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Retrieves the notification templates from the SA-Announce server.
 * 
 */
public class TemplateRetriever {

    // Object used to check the status of the file on the server.
    private FileSyncManager fileSyncManager;

    /**
     * Constructor.
     * 
     * @param fileSyncManager Object used to check the status of the file on the server.
     */
    public TemplateRetriever(FileSyncManager fileSyncManager) {
        // Kept for the lifetime of this object and consulted once per notification type.
        this.fileSyncManager = fileSyncManager;
    }

    /**
     * Method called to retrieve the templates from the SA-Announce server.
     */
    public void retrieveTemplates() {

        Log.logger.info("Attempting to retrieve templates from SA-Announce Server");
        // Loop over the types of notifications and download their template if it is out of sync
        // with the server.
        for (NotificationTypeEnum notificationType : NotificationTypeEnum.values()) {
            // Only types whose template file name is reported out of sync are downloaded;
            // templates that are in sync are left untouched on disk.
            if (fileSyncManager.isFileOutOfSync(notificationType.getTemplateFileName())) {
                retrieveTemplate(notificationType);
            }
        }
    }

    /**
     * Method used to download the templates from the SA-Announce Server.
     * 
     * @param notificationType Enumeration for the type of notifications that are sent. This is used
     *        to know which template to retrieve.
     */
    private void retrieveTemplate(NotificationTypeEnum notificationType) {

        BufferedOutputStream bufferedFileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            // The target is built as resourcePath, then Templates, then the template file name,
            // joined with the platform separator so the same code works on any file system.
            String resourcePath = Resources.getResourcePath();

            // Get the file name.
            String localTemplatePath =
                resourcePath + File.separator + "Templates" + File.separator
                    + notificationType.getTemplateFileName();
            File localFile = new File(localTemplatePath);
            // The download goes to this file first, so a failed download leaves the local file as
            // it was.
            File downloadFile = new File(localTemplatePath + ".download");

            // Delete the download file if it already exists.
            downloadFile.delete();
            // Create the file and get the output stream.
            downloadFile.createNewFile();
            // The download file is created and opened before the download, so a failure to create
            // or open it ends this template before any network call is made.
            bufferedFileOutputStream = new BufferedOutputStream(new FileOutputStream(downloadFile));

            Log.logger.info("Template file " + notificationType.getTemplateFileName()
                + " is out of date.  Starting Download.");

            // Open the URL input stream.
            URL templateFileURL = notificationType.getTemplateFileURL();
            bufferedInputStream = new BufferedInputStream(templateFileURL.openStream());

            // Copy the file over.
            int data;
            // read returns one byte as a value from 0 to 255, or -1 at end of stream; the buffered
            // wrappers batch these single-byte calls into larger reads and writes.
            while ((data = bufferedInputStream.read()) != -1) {
                bufferedFileOutputStream.write(data);
            }
            // The whole template has arrived, so it replaces the local file.
            bufferedFileOutputStream.close();
            Files.move(downloadFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

        } catch (Exception e) {
            // Any exception, from the network or the file, is logged and swallowed, so
            // retrieveTemplates moves on to the next notification type.
            Log.logger.error("Problem downloading template files from SA-Announce", e);
        } finally {

            // Each stream is closed in its own try, so a failure closing the file still lets the
            // URL stream close; either stream may be null if an earlier step threw.
            if (bufferedFileOutputStream != null) {
                try {
                    bufferedFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
