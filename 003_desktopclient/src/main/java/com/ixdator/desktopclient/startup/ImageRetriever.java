/*
 * Downloads a fixed list of template images from the SA-Announce server into the Images folder,
 * fetching only the names the shared FileSyncManager reports as out of sync. Each download is
 * written to a ".download" file that replaces the target only after the whole body is read, so a
 * failed transfer leaves the earlier image in place. An error on one image is logged and does not
 * stop the rest of the list.
 */
package com.ixdator.desktopclient.startup;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.utils.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageRetriever {
	
	/**
	 * Shared with the caller. This class only asks it for the sync decision and never writes its
	 * dates.
	 */
	private FileSyncManager fileSyncManager;		
	
	public ImageRetriever(FileSyncManager fileSyncManager)
	{
		this.fileSyncManager = fileSyncManager;		
	}
	
	public void retrieveImages()
	{
		Log.logger.info("Attempting to retrieve images from SA-Announce Server");
		retrieveImage("amberAlert.png");		
		retrieveImage("body_bg.png");		
		retrieveImage("body_bg_red.png");		
		retrieveImage("center_col_bg.png");		
		retrieveImage("center_col_bg_footer.png");		
		retrieveImage("center_col_bg_header.png");		
		retrieveImage("center_col_bg_left.png");		
		retrieveImage("center_col_bg_right.png");		
		retrieveImage("header_bg.png");		
		retrieveImage("holder.png");		
		retrieveImage("left_col_bg.png");		
		retrieveImage("left_col_bg_footer.png");		
		retrieveImage("left_col_bg_header.png");		
		retrieveImage("nws_logo.png");		
		retrieveImage("realvista_general_clock_128.png");		
		retrieveImage("realvista_general_music_128.png");		
		retrieveImage("right_col_bg.png");		
		retrieveImage("right_col_bg_footer.png");		
		retrieveImage("right_col_bg_header.png");		
		retrieveImage("syn-apps-logo.png");		
		retrieveImage("title_bg_red.png");		
		retrieveImage("warning128.png");		
	}
	
	private void retrieveImage(String imageFileName)
	{

		if(fileSyncManager.isFileOutOfSync(imageFileName))
		{			
			Log.logger.info("Image file "+ imageFileName +" is out of date.  Starting Download.");
			
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			URL url;
			int data;
			try
			{
				String resourcePath = Resources.getResourcePath();				
				File file = new File(resourcePath + File.separator + "Images" + File.separator + imageFileName);	
				// Downloaded beside the current image, which is replaced only once all of it has arrived
				File download = new File(file.getPath() + ".download");
				download.delete();
				download.createNewFile();		
				
				out = new BufferedOutputStream(new FileOutputStream(download));
			
				// The server address from Settings is turned into its numeric text, so the request
				// is plain HTTP to that host at a fixed path ending in the image name.
				url = new URL("http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + "/SA-Announce/Templates/DNC/Images/" + imageFileName);
				in = new BufferedInputStream(url.openStream());
		
				while((data = in.read()) != -1)
				{
					out.write(data);
				}	
				out.close();
				// REPLACE_EXISTING lets the new image overwrite the old one. If the move throws,
				// the catch logs it and the ".download" file is left behind.
				Files.move(download.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch(Exception e)
			{
				Log.logger.error("Problem downloading image file : " + imageFileName + " from SA-Announce", e);
			}
			finally
			{
				// On success this stream is already closed, so these closes matter mainly when an
				// exception stopped the copy part-way.
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				if (in != null)
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}	
		}							
	}
}
