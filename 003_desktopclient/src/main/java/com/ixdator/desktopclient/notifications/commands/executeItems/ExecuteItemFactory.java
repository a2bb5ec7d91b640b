/*
 * Turns an XML node's Priority and URL attributes into the ExecuteItem subtype the URL calls for.
 * Keyword URLs are matched first, then a protocol:address:port form selects an RTP item. Unknown,
 * malformed or unparsable input yields an ExecuteItemEmpty, so a result is always returned.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.logging.Log;

import java.net.InetAddress;
import java.util.UUID;

import org.w3c.dom.Node;

public class ExecuteItemFactory {

	public static ExecuteItem Build(Node xmlNode, UUID notificationID) {

		try {
			// A missing attribute makes getNamedItem return null, and a non-numeric Priority
			// throws; both end in the catch below.
			int priority = Integer.parseInt(
					xmlNode.getAttributes().getNamedItem("Priority").getNodeValue());
			String urlString = xmlNode.getAttributes().getNamedItem("URL").getNodeValue();

			/* RTP urls have three ':'-separated parts: protocol, address and port,
			 * e.g. rtprx:<address>:<port>
			 */
			if(urlString.contains("http://")){
				return new ExecuteItemURL(urlString, priority, notificationID);
			} else if (urlString.equalsIgnoreCase("exit")) {
				return new ExecuteItemExit(urlString, priority, notificationID);
			} else if (urlString.equalsIgnoreCase("softkey:exit")) {
				return new ExecuteItemExit(urlString, priority, notificationID);
			} else if (urlString.equalsIgnoreCase("rtprx:stop")) {
				// Must come before the split: rtprx:stop has only two parts and would otherwise be
				// logged as unknown.
				return new ExecuteItemRTPReceiveStop(urlString, priority, notificationID);
			} else {
				String[] rtpHeader = urlString.split(":");
				// Example: rtprx:host:5000 splits into rtprx, host and 5000, giving a unicast
				// receive item on port 5000.
				if(rtpHeader.length == 3) {
					// getByName may look up a host name; an unknown host or a non-numeric port
					// throws into the catch.
					InetAddress inetAddr = InetAddress.getByName(rtpHeader[1]);
					int port = Integer.valueOf(rtpHeader[2]);

					if (rtpHeader[0].equalsIgnoreCase("rtprx")) {

						return new ExecuteItemRTPUnicastReceive(inetAddr, port, urlString, priority,
								notificationID);
					} else if (rtpHeader[0].equalsIgnoreCase("rtpmrx")) {
						return new ExecuteItemRTPMulticastReceive(inetAddr, port, urlString,
								priority, notificationID);
					} else if (rtpHeader[0].equalsIgnoreCase("rtptx")) {
						return new ExecuteItemRTPUnicastTransmit(inetAddr, port, urlString, priority,
								notificationID);
					} else if (rtpHeader[0].equalsIgnoreCase("rtpmtx")) {
						return new ExecuteItemRTPMulticastTransmit(inetAddr, port, urlString,
								priority, notificationID);
					}
				}
				else {
					Log.logger.error("Error: Unknown ExecuteItem url: " + urlString);
					// A wrong part count drops the URL but keeps the parsed priority.
					return new ExecuteItemEmpty("", priority, notificationID);
				}
				
				
				//Unknown RTP protocol
				return new ExecuteItemEmpty(urlString, priority, notificationID);
			}
		}
		catch (Exception ex) {
			Log.logger.error("Could not parse execute item out of XML : " + xmlNode.toString() + " : " + ex);
			// Priority falls back to 2 here.
			return new ExecuteItemEmpty("", 2, notificationID);
		}
	}
}
