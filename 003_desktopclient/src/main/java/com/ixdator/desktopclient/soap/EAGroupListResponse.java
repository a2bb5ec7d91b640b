/*
 * Turns a SOAP reply into a list of EAGroup values: the constructor makes an empty list, then
 * parseSOAPResponse adds one entry per Result element in the body, in document order. getEAGroups
 * returns that same list rather than a copy, so a change made by one caller is seen by every later
 * call.
 */
package com.ixdator.desktopclient.soap;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EAGroupListResponse {
	public EAGroupListResponse(SOAPMessage soapMessage) throws DOMException, SOAPException, MalformedURLException {
		super();
	    groupsList = new ArrayList<EAGroup>();
        parseSOAPResponse(soapMessage);
	}

	private void parseSOAPResponse(SOAPMessage soapMessage) throws DOMException, SOAPException, MalformedURLException {
		NodeList nList = soapMessage.getSOAPBody().getElementsByTagName("Result");

		for (int i = 0; i < nList.getLength(); i++) {
		    Element e = (Element) nList.item(i);
		    // Each field comes from the first matching tag under this Result; a missing tag makes
		    // item(0) null and throws NullPointerException, which ends construction.
		    String name = e.getElementsByTagName("name").item(0).getTextContent();
		    int groupID = Integer.parseInt(e.getElementsByTagName("groupId").item(0).getTextContent());
		    String type = e.getElementsByTagName("type").item(0).getTextContent();
		    // parseBoolean is true only for the text "true" in any case, so "1" gives false.
		    boolean alertMode = Boolean.parseBoolean(e.getElementsByTagName("alertMode").item(0).getTextContent());
		    boolean repeatMode = Boolean.parseBoolean(e.getElementsByTagName("repeatMode").item(0).getTextContent());

		    groupsList.add(new EAGroup(name, groupID, type, alertMode, repeatMode));
		}
	}

	public List<EAGroup> getEAGroups() {
		return groupsList;
	}

	private List<EAGroup> groupsList;

	public class EAGroup {
		public String name;
		public int groupID;
		public String type;
		public boolean alertMode;
		public boolean repeatMode;
		
		public EAGroup(String name, int groupID, String type, boolean alertMode, boolean repeatMode) {
			this.name = name;
			this.groupID = groupID;
			this.type = type;
			this.alertMode = alertMode;
			this.repeatMode = repeatMode;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
	}
}
