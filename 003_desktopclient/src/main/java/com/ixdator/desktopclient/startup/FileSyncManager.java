/*
 * Keeps two maps from file name to date, one filled by an SA-Announce SOAP call and one read from
 * fileDates.txt in the resource folder. The constructor loads both. isFileOutOfSync compares the
 * two maps for one name at a time, and when the local date is not older it copies that date into
 * the remote map. updateLocalFileDates writes the remote map back to fileDates.txt as one
 * "name,date" line per entry, so what it records depends on the isFileOutOfSync calls made before
 * it.
 */
package com.ixdator.desktopclient.startup;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.utils.Resources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FileSyncManager {
	
	/**
	 * If the SOAP call throws, this stays the empty map it starts as, and isFileOutOfSync then
	 * returns false for every name.
	 */
	private HashMap<String, Date> remoteFiles = new HashMap<String, Date>();
	private HashMap<String, Date> localFiles = new HashMap<String, Date>();
	
	public FileSyncManager()
	{
		getRemoteFileDates();
		getLocalFileDates();
	}
	
	private void getRemoteFileDates()
	{
		try {				
			SAAnnounce saAnnounce = new SAAnnounce(Settings.getInstance().getSAAnnounceAddress());		
			// The map built above is replaced outright by the one the call returns.
			remoteFiles = saAnnounce.getDncTemplateFileList();
			
		} catch (Exception e) {
			Log.logger.error("Exception occured trying to access FIle Dates using SA Announce SOAP call.", e);
		}		
	}
	
	private void getLocalFileDates() 
	{
		String fileDateKey;
		Date fileDateValue;
		String line;
		BufferedReader in = null;
		try
		{
			localFiles.clear();
			
			String resourcePath = Resources.getResourcePath();
			File file = new File(resourcePath + File.separator + "fileDates.txt");
			
			if(file.exists())
			{
				in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));		    
			    while((line = in.readLine()) != null) 
			    {  	
			    	// Each line is split at its first comma, with the name before it and the date
			    	// text after it. A line with no comma makes indexOf return -1, substring
			    	// throws, and the catch logs it; entries read before that line stay in the
			    	// map.
			    	fileDateKey = line.substring(0,line.indexOf(","));
			    	// Date.parse reads the text that Date.toString wrote in updateLocalFileDates,
			    	// so the round trip depends on those two formats agreeing.
			    	fileDateValue = new Date(Date.parse(line.substring(line.indexOf(",")+1)));			    			    				
			    	localFiles.put(fileDateKey, fileDateValue);			
			    }			    
			    in.close();								
			}
			else
			{
				Log.logger.warn("No File Date Data stored locally.  'fileDates.txt' does not exist");
			}
				
		}
		catch(Exception e)
		{
			Log.logger.error("Exception occured reading dates from local file 'fileDates.txt'", e);
		}		
		finally
		{
			// closed also when a line could not be parsed
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
	}

	/**
	 * Returns true when the local date is older than the server's, or when the server lists the
	 * name but no local date exists. Returns false when the server has no entry, when the local
	 * date is equal or newer, or on any exception.
	 */
	public boolean isFileOutOfSync(String fileName)
	{
		try
		{
			if(remoteFiles.containsKey(fileName))
			{								
				if(localFiles.containsKey(fileName))
				{
					if(localFiles.get(fileName).before(remoteFiles.get(fileName)))
					{						
						Log.logger.warn("Local file " + fileName + " is NOT in sync with (older than) file on SA-Announce");
						return true;						
					}
					else
					{
						Log.logger.info("Local file " + fileName + " is in sync with (newer than) file on SA-Announce");
						// Putting the local date into the remote map means a later
						// updateLocalFileDates writes the newer local date, not the server's.
						remoteFiles.put(fileName, localFiles.get(fileName));
						return false;
					}					
				}
				else
				{
					// no file date data stored for file
					Log.logger.info("No date data for file : " + fileName + ". File will be considered out of sync.");
					return true;					
				}								
			}
			else
			{
				Log.logger.error("SA-Announce has no date data for the file : " + fileName);
				return false;
			}					
		}
		catch(Exception e)
		{
			Log.logger.error("Exception occured checking the date of file : " + fileName, e);
			return false;
		}
	}
	
	public void updateLocalFileDates()
	{
		try
		{						
			Log.logger.info("Updating local file dates with file dates from Server.  Placing into 'fileDates.txt'");
			String resourcePath = Resources.getResourcePath();			
			File file = new File(resourcePath + File.separator + "fileDates.txt");				
			// Deleting and recreating the file empties the old list, so after this call the file
			// holds exactly the current remote map.
			file.delete();
			file.createNewFile();	
			
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
						
			for(Map.Entry<String, Date> entry : remoteFiles.entrySet())
			{
				out.write(entry.getKey() + "," + entry.getValue().toString());
				out.newLine();
			}
			
			out.close();
		
		} 
		catch (Exception e) 
		{
			Log.logger.error("Exception occured requesting File/Date data", e);
		}
		
	}
}
