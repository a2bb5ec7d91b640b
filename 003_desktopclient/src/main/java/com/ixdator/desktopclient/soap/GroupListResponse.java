/*
 * Parses a SOAP reply into Group values, one per Groups element, and can then narrow that list to
 * the groups that suit an alert type. The constructor fills the list once, and filter removes
 * entries from that same list in place. getGroups returns the same list object each time, so it
 * holds the narrowed contents only after filter has run.
 */
package com.ixdator.desktopclient.soap;

import com.ixdator.desktopclient.gui.panels.AlertTypes;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GroupListResponse {
	public GroupListResponse(SOAPMessage soapMessage) throws DOMException, SOAPException, MalformedURLException {
		super();
	    groupsList = new ArrayList<Group>();
        parseSOAPResponse(soapMessage);
	}

	private void parseSOAPResponse(SOAPMessage soapMessage) throws DOMException, SOAPException, MalformedURLException {
		NodeList nList = soapMessage.getSOAPBody().getElementsByTagName("Groups");

		for (int i = 0; i < nList.getLength(); i++) {
		    Element e = (Element) nList.item(i);
		    String name = e.getElementsByTagName("name").item(0).getTextContent();
		    int groupID = Integer.parseInt(e.getElementsByTagName("groupId").item(0).getTextContent());
		    String type = e.getElementsByTagName("type").item(0).getTextContent();
		    boolean alertMode = Boolean.parseBoolean(e.getElementsByTagName("alertMode").item(0).getTextContent());
		    boolean repeatMode = Boolean.parseBoolean(e.getElementsByTagName("repeatMode").item(0).getTextContent());
		    String securityCode = e.getElementsByTagName("securityCode").item(0).getTextContent();
		    // isActive comes from the raw alertMode text, not from the parsed boolean: "0" and
		    // "false" give false and any other text gives true, so "1" and "true" give true.
		    boolean isActive = false;
		    if (e.getElementsByTagName("alertMode").item(0).getTextContent().equalsIgnoreCase("0")
		    		|| e.getElementsByTagName("alertMode").item(0).getTextContent().equalsIgnoreCase("false")) {
		    	isActive = false;
		    } else {
		    	isActive = true;
		    }
		    
		    groupsList.add(new Group(name, groupID, type, alertMode, repeatMode, securityCode, isActive));
		}
	}

	public void filter(AlertTypes alertType) {
		
		if (groupsList.isEmpty()) {
			return;
		}

		switch (alertType) {
		case EA:
			// Filter groups for EA alert type.
			for (Iterator<Group> i = groupsList.iterator(); i.hasNext(); ) {
				// Removal goes through the iterator with i.remove(), so entries can be dropped
				// during the walk without a ConcurrentModificationException; for EA, every type
				// except EMERGENCYALERT is removed.
				Group group = i.next();
				// The server's type text is upper-cased to match a constant name, so "AdHoc"
				// becomes ADHOC; a type with no matching constant throws IllegalArgumentException,
				// and any removals already made stay in place.
				GroupTypes groupType = GroupTypes.valueOf(group.type.toUpperCase());
				switch (groupType) {
				case NONE:
				case NORMAL:
				case HOLLER:
				case ADHOC:
				case TEXT:
				case EMERGENCYPAGE:
				case EMERGENCYHOLLER:
				case WALKYTALKY:
				case WALKYTALKYAH:
				case INSTAHOLLER:
				case RECORDNPLAY:
				case HOLLERRP:
				case RESPOND:
				case SCHEDULE:
				case AUTOCONFERENCE:
					i.remove();
					break;
				default:
					break;
				}
			}
			break;
		case TEXT:
		case IMAGE:
		case AUDIO:
			// Filter Groups for Messaging type.
			for (Iterator<Group> i = groupsList.iterator(); i.hasNext(); ) {
				// For messaging, NORMAL, TEXT, EMERGENCYPAGE, WALKYTALKY, RECORDNPLAY, RESPOND and
				// SCHEDULE are kept and the other nine types are removed.
				Group group = i.next();
				GroupTypes groupType = GroupTypes.valueOf(group.type.toUpperCase());
				switch (groupType) {
				case NONE:
				case HOLLER:
				case ADHOC:
				case EMERGENCYHOLLER:
				case WALKYTALKYAH:
				case INSTAHOLLER:
				case HOLLERRP:
				case EMERGENCYALERT:
				case AUTOCONFERENCE:
					i.remove();
					break;
				default:
					break;
				}
			}
			break;
		// Any other alert type leaves the list unchanged.
		default:
			break;
		}
	}

	public List<Group> getGroups() {
		return groupsList;
	}

	private List<Group> groupsList;
	
	public class Group {
		public String name;
		public int groupID;
		public String type;
		public boolean alertMode;
		public boolean repeatMode;
		public String securityCode;
		public boolean isActive;
		
		public Group(String name, int groupID, String type, boolean alertMode, boolean repeatMode, String securityCode, boolean isActive) {
			this.name = name;
			this.groupID = groupID;
			this.type = type;
			this.alertMode = alertMode;
			this.repeatMode = repeatMode;
			this.securityCode = securityCode;
			this.isActive = isActive;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
	}
}
