/*
 * Item built for rtpmtx URLs; it keeps the address and port the factory parsed, alongside the URL,
 * priority and notification ID held by the base class.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import java.net.InetAddress;
import java.util.UUID;

public class ExecuteItemRTPMulticastTransmit extends ExecuteItem{

	InetAddress inetAddress;
	int port;

	public ExecuteItemRTPMulticastTransmit(InetAddress inetAddress, int port, String urlString, int priority, UUID notificationID) {
		super(urlString,priority, notificationID);

		this.inetAddress = inetAddress;
		this.port = port;
	}

   @Override
   public void execute() {
	   /* Not yet supported. */
   }
   
   @Override
    public void stop() {
	   /* Not yet supported. */
   }
}
