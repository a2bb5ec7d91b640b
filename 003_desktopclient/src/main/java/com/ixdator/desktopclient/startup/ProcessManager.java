/*
 * Decides whether another copy of the desktop client is running by listing processes with an OS
 * command and counting the lines that match the client. A count above one means another instance
 * exists, since the running client is expected to match too. The choice of command rests on
 * isRunningOnMAC, which is true for any OS whose name lacks "windows".
 */
package com.ixdator.desktopclient.startup;

import com.ixdator.desktopclient.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ProcessManager
{
	
	public static boolean isClientAlreadyRunning()
	{
		if(isRunningOnMAC())
		{
			return isClientAlreadyRunningUnix();
		}
		else
		{
			return isClientAlreadyRunningWindows();	
		}		
	}
	
	/**
	 * True for every non-Windows system, Linux included, so those systems also take the ps path.
	 */
	public static boolean isRunningOnMAC()
	{
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().contains("windows")) 
			return false;
		else
			return true;
	}
	
	/**
	 * True on macOS only, unlike isRunningOnMAC, which is true on every system but Windows.
	 */
	public static boolean isRunningOnMacOS()
	{
		return System.getProperty("os.name").toLowerCase().contains("mac");
	}
	
	private static boolean isClientAlreadyRunningUnix()
	{		
		int desktopClientProcessCount = 0;
		Process p = null;
		BufferedReader in = null;
		
		try 
    {
			 // Counts lines of ps -ax output that contain "dnc.jar" in any letter case. If ps
			 // cannot be started, the error is logged and the count stays 0, giving false.
			 p = Runtime.getRuntime().exec("ps -ax ");			
			 in = new BufferedReader(new InputStreamReader(p.getInputStream()));
	     String line = null;
	     while ((line = in.readLine()) != null) 
	     {
	       if(line.toLowerCase().contains("dnc.jar"))
	       {
	    	    Log.logger.info("Running DNC Process: " + line.toLowerCase());
	    	    desktopClientProcessCount++;
	       }
	     }	     
    } 
    catch (IOException e) 
    {
        Log.logger.error("Exception occured while searching for already running Desktop Client processes : " + e);
    }
    finally
    {
    	if(p != null)
    		p.destroy(); 
    }

    // For example, one matching line gives a count of 1 and returns false; two matching lines
    // return true.
    if(desktopClientProcessCount > 1)    	
    	return true;
    else
    	return false;
		
	}

	private static boolean isClientAlreadyRunningWindows()
	{
		Process p = null;
		int desktopClientProcessCount = 0;
		BufferedReader in = null;
		
		try 
    {
			 // The trimmed name must equal one of the two exe names exactly, in any case, or the
			 // raw line must contain "DNC.jar" with that exact case.
			 p = Runtime.getRuntime().exec("wmic process get name");			
			 // wmic waits for its input to end before it answers
			 p.getOutputStream().close();
			 in = new BufferedReader(new InputStreamReader(p.getInputStream()));
	     String line = null;
	     while ((line = in.readLine()) != null) 
	     {
	       // wmic pads each name with spaces to the column's width
	       String name = line.trim().toLowerCase();
	       if(name.equals("desktop notification client.exe") || name.equals("desktopnotificationclient.exe") || line.contains("DNC.jar"))
	       {
	    	    Log.logger.info("Running DNC Process: " + line.toLowerCase());
	    	    desktopClientProcessCount++;
	       }
	     }	     
    } 
    catch (IOException e) 
    {
        Log.logger.error("Exception occured while searching for already running Desktop Client processes : " + e);
    }
    finally
    {
    	if(p != null)
    		p.destroy(); 
    }

    if(desktopClientProcessCount > 1)    	
    	return true;
    else
    	return false;
		
	}
	
}
