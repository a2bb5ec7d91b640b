/*
 * Downloads jquery.js from the SA-Announce server into the Scripts folder when the shared
 * FileSyncManager reports it out of sync. Bytes go to a ".download" file beside the target, which
 * replaces the script only after a complete read. Failures are logged and leave the existing
 * script in place.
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

public class ScriptsRetriever {
	
	private FileSyncManager fileSyncManager;		
	
	public ScriptsRetriever(FileSyncManager fileSyncManager)
	{
		this.fileSyncManager = fileSyncManager;		
	}
	
	public void retrieveScripts()
	{
		Log.logger.info("Attempting to retrieve scripts from SA-Announce Server");
		// Only this one name is checked. Any other script must be added here to be synced.
		retrieveScript("jquery.js");
	}
	
	private void retrieveScript(String fileName)
	{

		if(fileSyncManager.isFileOutOfSync(fileName))
		{			
			Log.logger.info("Image file "+ fileName +" is out of date.  Starting Download.");
			
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			URL url;
			int data;
			try
			{
				String resourcePath = Resources.getResourcePath();				
				File file = new File(resourcePath + File.separator + "Scripts" + File.separator + fileName);	
				// Downloaded beside the current script, which is replaced only once all of it has arrived
				File download = new File(file.getPath() + ".download");
				download.delete();
				download.createNewFile();		
				
				out = new BufferedOutputStream(new FileOutputStream(download));
			
				// Same host lookup as for images, but the request uses the Scripts path on the
				// server.
				url = new URL("http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + "/SA-Announce/Templates/DNC/Scripts/" + fileName);
				in = new BufferedInputStream(url.openStream());
		
				while((data = in.read()) != -1)
				{
					out.write(data);
				}	
				out.close();
				// If the move fails, the old script stays and the ".download" file is left for the
				// next attempt to delete.
				Files.move(download.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch(Exception e)
			{
				Log.logger.error("Problem downloading script file '" + fileName + "' from SA-Announce", e);
			}
			finally
			{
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
