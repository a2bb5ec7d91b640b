package com.ixdator.desktopclient.startup;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * This class is used to find the SA-Announce Server using DHCP Option-72.
 * The DHCP lookup is delegated to an external helper process listening for a 
 * connection on localhost port 5678.  The addresses it returns are stored in the settings;
 * if none are returned, the stored addresses are used.
 */

public class SAAnnounceLocatorTask implements Runnable 
{

	@Override
	public void run()
	{
		Thread.currentThread().setName("SAAnnounceLocator");
		Locate();
	}
	
	public void Locate()
	{
		ArrayList<InetAddress> ipAddressList = LocateAddressUsingDHCP();
		
		if(ipAddressList.size() > 0)		
		{
			Settings.getInstance().setSAAnnounceAddressList(ipAddressList);
			Settings.getInstance().save();
			for(InetAddress ipAddress : ipAddressList)
			{
				Log.logger.info("Found SA-Announce Server using DHCP: " + ipAddress.toString());
			}			
		    return;
		}
		else
		{
			Log.logger.warn("Unable to obtain SA-Announce Server addresses from DHCP");
			
			ipAddressList = Settings.getInstance().getSAAnnounceAddressList();
			if(ipAddressList.size() > 0)			
			{
				for(InetAddress ipAddress : ipAddressList)
				{
					Log.logger.info("Found SA-Announce Server Address in Registry: " + ipAddress.toString());
				}			
			    return;		
			}
		}				
	}		
	
	
	//connects to a helper application which communicates with the DHCP Server
	//and reads one address per line
	private ArrayList<InetAddress> LocateAddressUsingDHCP()
	{
		ArrayList<InetAddress> returnList = new ArrayList<InetAddress>();
		
			
		Socket socket = null;
		BufferedReader in = null;
		try 
		{			
			socket = new Socket(InetAddress.getLocalHost(), 5678);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} 
		catch (IOException e) 
		{
        System.out.println("Could not connect to localhost port 5678");
        return returnList;
		}
	
		
		String fromServer;

		try 
		{
			while ((fromServer = in.readLine()) != null) 
			{
				try 
				{
					if(!fromServer.isEmpty())
						returnList.add(InetAddress.getByName(fromServer));
				} 
				catch (Exception e) 
				{
					Log.logger.error("Return value from DHCP helper server is not an IP Address", e);						
				} 				
		  }
			in.close();
			socket.close();
		} 
		catch (IOException e) 
		{
			System.out.println("Could not receive any Option-72 addresses from service.\n" + e);
			// Nothing from a broken answer is kept, so Locate falls back to the stored addresses
			returnList.clear();
		}
		return returnList;		
	}

	@SuppressWarnings("unused")
	private String getMACAddress()
	{
		String MACString = "";
		
		try 
		{
			NetworkInterface  networkInterface  = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
		  byte[] macByteArray = networkInterface.getHardwareAddress();
		    	    	    
  	for (byte byt : macByteArray) 
	    MACString += byt;		  
			
			return MACString;
		} 
		catch (Exception e) 
		{
			System.out.println("Could NOT obtain MAC Address : " + e);
		}
		
		return MACString;
	}
	
	@SuppressWarnings("unused")
	private InetAddress getFirstNonLoopbackAddress() 
  {
    try 
    {
        Enumeration<NetworkInterface> NICs = NetworkInterface.getNetworkInterfaces();
        while (NICs.hasMoreElements()) 
        {
            NetworkInterface NIC = NICs.nextElement();
            Enumeration<InetAddress> inetAddresses = NIC.getInetAddresses();
            while (inetAddresses.hasMoreElements()) 
            {
                InetAddress inetAddress = inetAddresses.nextElement();
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address ) 
                    return inetAddress;                
            }
        }
    } 
    catch (Exception e) 
    {
        System.out.println("Could NOT obtain first non loopback address : " + e);
    }
    return null;
  }
	

}
