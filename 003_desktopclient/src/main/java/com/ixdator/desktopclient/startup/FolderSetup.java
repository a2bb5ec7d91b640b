/*
 * Prepares the resource folder at startup: creates it, then, unless fileDates.txt is already
 * there, creates the Templates, Images and Scripts subfolders and copies bundled classpath
 * resources into them. fileDates.txt is the last file copied, and its presence makes later runs
 * skip the rest. If setup stops before that file is copied, the next run repeats it, and files
 * that already exist are not copied again.
 */
package com.ixdator.desktopclient.startup;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.utils.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FolderSetup {
	
	public static void setup()
	{
		String resourcePath = Resources.getResourcePath();
		String internalTemplatePath = "/com/ixdator/desktopclient/resources/templates/dnc/";
		
		Path path = Paths.get(resourcePath);
		
		try {
			// createDirectories also creates missing parent folders and does not fail when the
			// folder already exists. Any failure is only logged, and setup goes on.
			Files.createDirectories(path);
		} catch (IOException e) {
			Log.logger.error("Unable to create resource directories.", e);
			
		}
		
		File file = new File(resourcePath + File.separator + "fileDates.txt");
		if(file.exists())
		{
			Log.logger.info("fileDates.txt exists.  Skipping directory setup.");
			return;
		}
		
		Log.logger.info("fileDates.txt does not exist.  Setting up directory structure.");
		
		file = new File(resourcePath + File.separator + "Templates");
		// mkdir creates only this last folder level, so it relies on the parent folder made above.
		if(!file.exists())
		{			
			file.mkdir();				
		}
		
		file = new File(resourcePath + File.separator + "Images");
		if(!file.exists())
		{			
			file.mkdir();
		}
		
		file = new File(resourcePath + File.separator + "Scripts");
		if(!file.exists())
		{			
			file.mkdir();
		}
		
				
		copyResourceToFile("/com/ixdator/desktopclient/resources/help/DesktopNotificationClient.pdf", resourcePath + File.separator + "DesktopNotificationClient.pdf");
		
		copyResourceToFile(internalTemplatePath + "images/amberAlert.png", resourcePath + File.separator + "Images" + File.separator + "amberAlert.png");				
		copyResourceToFile(internalTemplatePath + "images/nws_logo.png", resourcePath + File.separator + "Images" + File.separator + "nws_logo.png");
		copyResourceToFile(internalTemplatePath + "images/realvista_general_clock_128.png", resourcePath + File.separator + "Images" + File.separator + "realvista_general_clock_128.png");
		copyResourceToFile(internalTemplatePath + "images/realvista_general_music_128.png", resourcePath + File.separator + "Images" + File.separator + "realvista_general_music_128.png");		
		copyResourceToFile(internalTemplatePath + "images/syn-apps-logo.png", resourcePath + File.separator + "Images" + File.separator + "syn-apps-logo.png");		
				
		
		copyResourceToFile("/com/ixdator/desktopclient/resources/templates/scripts/jquery.js", resourcePath + File.separator + "Scripts" + File.separator + "jquery.js");		
		
		copyResourceToFile(internalTemplatePath + "PollTemplate.html", resourcePath + File.separator + "Templates" + File.separator + "PollTemplate.html");
		copyResourceToFile("/com/ixdator/desktopclient/resources/fileDates.txt", resourcePath + File.separator + "fileDates.txt");		
	}
	
	
	/**
	 * Copies one classpath resource to a file path one byte at a time, and only when the
	 * destination does not exist yet. Existing files are never overwritten. If the resource is not
	 * found, getResourceAsStream returns null, the first read throws, and the catch removes the
	 * empty destination.
	 */
	private static void copyResourceToFile(String resourcePath, String fileDestination)
	{
		File file = new File(fileDestination);
		if(!file.exists())
		{
			Log.logger.info("copying '" + fileDestination + "'");
			BufferedOutputStream out = null;
			BufferedInputStream bin = null;
			try {
				file.createNewFile();
				out = new BufferedOutputStream(new FileOutputStream(file));			
				InputStream in = FolderSetup.class.getResourceAsStream(resourcePath);		
				bin = new BufferedInputStream(in);
					
				int data;
				while((data = bin.read()) != -1)
				{
					out.write(data);
				}
				bin.close();
				out.close();
			} catch (Exception e) {
				Log.logger.error("Could not copy resource '" + resourcePath + "' to '" + fileDestination + "'", e);			
				// Both streams are released and the partial file removed, so no empty file stands in for it
				try {
					if (bin != null)
						bin.close();
					if (out != null)
						out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				// Reached for any failure, including one in createNewFile, so a missing or partial
				// copy is retried on the next setup run.
				file.delete();
			}
		}
	}
}
