/*
 * Reads a soft key's name, URL and position from the first Name, URL and Position elements found
 * anywhere under the given XML element.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.logging.Log;

import org.w3c.dom.Element;

public class SoftKeyItem {
	private String name = "";
	private int position = 1;
	private String url = "";
	
	public SoftKeyItem( Element xmlElement){
		parse(xmlElement);
	}
	
	private void parse(Element xmlElement){
		try{
			this.name = xmlElement.getElementsByTagName("Name").item(0).getTextContent();
			this.url = xmlElement.getElementsByTagName("URL").item(0).getTextContent();
			// Fields are set in order, so a failure keeps the earlier values: with URL missing,
			// name is set, url stays empty and position stays 1.
			this.position = Integer.valueOf(xmlElement.getElementsByTagName("Position").item(0).getTextContent());
		}
		catch (Exception e) {
			Log.logger.error("Could not parse the SoftKey portion of the XML : " + xmlElement.toString());
		}
	}
	
	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}

	public int getPosition()
	{
		return position;
	}

}
