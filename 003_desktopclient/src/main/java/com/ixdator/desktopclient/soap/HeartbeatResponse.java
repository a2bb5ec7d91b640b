/*
 * Reads a heartbeat reply from a SOAP body into read-only fields: four text values (pkid, name,
 * description, status) and twelve desktop client settings parsed as booleans or ints. All parsing
 * happens in the constructor, with one tag lookup per field. A missing tag, an empty element or a
 * malformed number throws out of the constructor, so any object that is returned has every field
 * set from the message. The getters only hand those stored values back.
 */
package com.ixdator.desktopclient.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;

public class HeartbeatResponse {
	
	public HeartbeatResponse(SOAPMessage soapMessage) throws DOMException, SOAPException {
		// These empty strings are replaced once parsing succeeds; if parsing throws, the
		// constructor fails and no object reaches the caller, so the defaults are never seen.
		this.PKID = "";
		this.name = "";
		this.description = "";
		this.status = "";
	    parseSOAPResponse(soapMessage);
	}
	
	private void parseSOAPResponse(SOAPMessage soapMessage) throws DOMException, SOAPException {
	    // getElementsByTagName searches the whole body, so the first element with this tag
	    // anywhere in it wins; getFirstChild reads only that element's first child node, and an
	    // empty element such as <pkid/> has none, giving a NullPointerException.
	    this.PKID = soapMessage.getSOAPBody().getElementsByTagName("pkid").item(0).getFirstChild().getTextContent();
	    this.name = soapMessage.getSOAPBody().getElementsByTagName("name").item(0).getFirstChild().getTextContent();
	    this.description = soapMessage.getSOAPBody().getElementsByTagName("description").item(0).getFirstChild().getTextContent();
	    this.status = soapMessage.getSOAPBody().getElementsByTagName("status").item(0).getFirstChild().getTextContent();

	    // Get Desktop Client specific preferences from Message.
	    this.desktopClientSettingsFromServer = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientSettingsFromServer").item(0).getFirstChild().getTextContent());
	    this.desktopClientLocalSettingsAccess = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientLocalSettingsAccess").item(0).getFirstChild().getTextContent());
	    // parseInt reads "8080" as 8080 but throws NumberFormatException on blank or non-numeric
	    // text; no range check is made, so any int is accepted.
	    this.desktopClientHttpPort = Integer.parseInt(soapMessage.getSOAPBody().getElementsByTagName("desktopClientHttpPort").item(0).getFirstChild().getTextContent());
	    // The interval is stored exactly as sent, and zero or a negative count is not rejected
	    // here.
	    this.desktopClientHeartBeatSeconds = Integer.parseInt(soapMessage.getSOAPBody().getElementsByTagName("desktopClientHeartBeatSeconds").item(0).getFirstChild().getTextContent());
	    // parseBoolean never throws: only "true" in any case gives true, and text such as "1" or
	    // "yes" gives false.
	    this.desktopClientPopToForeground = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientPopToForeground").item(0).getFirstChild().getTextContent());
	    this.desktopClientStartWithWindows = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientStartWithWindows").item(0).getFirstChild().getTextContent());
	    this.desktopClientStartMinimized = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientStartMinimized").item(0).getFirstChild().getTextContent());
	    this.desktopClientAlwaysOnTop = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientAlwaysOnTop").item(0).getFirstChild().getTextContent());
	    this.desktopClientPlaySoundOnMsg = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientPlaySoundOnMsg").item(0).getFirstChild().getTextContent());
	    this.desktopClientAutoMinimize = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientAutoMinimize").item(0).getFirstChild().getTextContent());
	    this.desktopClientStoreRecievedAudio = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientStoreRecievedAudio").item(0).getFirstChild().getTextContent());
	    // Retention days are parsed like the port and fail the same way on non-numeric text.
	    this.desktopClientRetentionDays = Integer.parseInt(soapMessage.getSOAPBody().getElementsByTagName("desktopClientRetentionDays").item(0).getFirstChild().getTextContent());
	}

	/**
	 * There are no setters, so each value stays as parsed for the object's lifetime, and a newer
	 * heartbeat needs a new object.
	 */
	public String getPKID() {
		return this.PKID;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String getStatus() {
		return this.status;
	}
	
	public boolean getDesktopClientSettingsFromServer() {
		return this.desktopClientSettingsFromServer;
	}

	public boolean getDesktopClientLocalSettingsAccess() {
		return this.desktopClientLocalSettingsAccess;
	}

	public int getDesktopClientHttpPort() {
		return this.desktopClientHttpPort;
	}

	public int getDesktopClientHeartBeatSeconds() {
		return this.desktopClientHeartBeatSeconds;
	}

	public boolean getDesktopClientPopToForeground() {
		return this.desktopClientPopToForeground;
	}

	public boolean getDesktopClientStartWithWindows() {
		return this.desktopClientStartWithWindows;
	}

	public boolean getDesktopClientStartMinimized() {
		return this.desktopClientStartMinimized;
	}

	public boolean getDesktopClientAlwaysOnTop() {
		return this.desktopClientAlwaysOnTop;
	}

	public boolean getDesktopClientPlaySoundOnMsg() {
		return this.desktopClientPlaySoundOnMsg;
	}

	public boolean getDesktopClientAutoMinimize() {
		return this.desktopClientAutoMinimize;
	}

	public boolean getDesktopClientStoreRecievedAudio() {
		return this.desktopClientStoreRecievedAudio;
	}

	public int getDesktopClientRetentionDays() {
		return this.desktopClientRetentionDays;
	}

	private String PKID;
	private String name;
	private String description;
	private String status;
	private boolean desktopClientSettingsFromServer;
	private boolean desktopClientLocalSettingsAccess;
	private int desktopClientHttpPort;
	private int desktopClientHeartBeatSeconds;
	private boolean desktopClientPopToForeground;
	private boolean desktopClientStartWithWindows;
	private boolean desktopClientStartMinimized;
	private boolean desktopClientAlwaysOnTop;
	private boolean desktopClientPlaySoundOnMsg;
	private boolean desktopClientAutoMinimize;
	private boolean desktopClientStoreRecievedAudio;
	private int desktopClientRetentionDays;
}
