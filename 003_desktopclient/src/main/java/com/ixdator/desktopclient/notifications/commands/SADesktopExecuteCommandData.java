/*
 * Reads the notificationId attribute of the root element, then builds an execute item from each
 * ExecuteItem element through the factory. An error is logged and thrown on, so no command is built
 * with a null ID or a partial item list.
 */
package com.ixdator.desktopclient.notifications.commands;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItem;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemFactory;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SADesktopExecuteCommandData {
	
	// The server requested notificationId
	private UUID notificationID = null;
	
	// Parsed out ExecuteItems for the ExecuteCommand
	private ArrayList<ExecuteItem> executeItemList = new ArrayList<ExecuteItem>();
	
	public SADesktopExecuteCommandData(Document dom) {
		parse(dom);
	}
	
	private void parse (Document dom) {
	    //get the root element
		try {
    		Element xmlElement = dom.getDocumentElement();
    		
    		// Retrieve the notificationId from the attribute
    		notificationID = UUID.fromString(xmlElement.getAttributes().getNamedItem("notificationId").getNodeValue());
    		
    		//get a nodelist of <ExecuteItem> elements
    		NodeList nodeList = dom.getElementsByTagName("ExecuteItem");
    		
    		for (int i = 0; i < nodeList.getLength(); i++)
    		{
    			// If one item fails to build, the whole command is rejected below.
    			ExecuteItem executeItem = ExecuteItemFactory.Build(nodeList.item(i),notificationID);
    			executeItemList.add(executeItem);
    		}
		} catch (Exception e) {
			Log.logger.error("Could not parse the XML : "+dom+" : "+e);
			throw new IllegalArgumentException("Could not parse the execute command : " + e, e);
		}
	}
	
	public UUID getNotificationID() {
		return notificationID;
	}
	
	public ArrayList<ExecuteItem> getExecuteItemList() {
		return executeItemList;
	}
}
