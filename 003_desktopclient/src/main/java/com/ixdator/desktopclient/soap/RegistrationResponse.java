/*
 * Reads a registration reply's SOAP body into read-only fields, using the same tags and steps as
 * HeartbeatResponse: pkid, name, description and status as text, plus twelve desktop client
 * settings parsed to booleans or ints. The constructor does all the parsing. Any absent tag, empty
 * element or bad number throws from the constructor, so a returned object has every field filled
 * from the message. The getters return the stored values unchanged.
 */
package com.ixdator.desktopclient.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;

public class RegistrationResponse {
	public RegistrationResponse(SOAPMessage soapMessage) throws DOMException, SOAPException {
		// Parsing overwrites these defaults; if it throws, construction fails and the defaults
		// never reach a caller.
		this.PKID = "";
		this.name = "";
		this.description = "";
		this.status = "";
	    parseSOAPResponse(soapMessage);
	}
	
	private void parseSOAPResponse(SOAPMessage soapMessage) throws DOMException, SOAPException {
	    // Each lookup scans the entire body, takes the first element with the tag, then reads the
	    // text of its first child; a missing tag (item(0) is null) or an element with no children
	    // throws NullPointerException.
	    this.PKID = soapMessage.getSOAPBody().getElementsByTagName("pkid").item(0).getFirstChild().getTextContent();
	    this.name = soapMessage.getSOAPBody().getElementsByTagName("name").item(0).getFirstChild().getTextContent();
	    this.description = soapMessage.getSOAPBody().getElementsByTagName("description").item(0).getFirstChild().getTextContent();
	    this.status = soapMessage.getSOAPBody().getElementsByTagName("status").item(0).getFirstChild().getTextContent();

	    // Get Desktop Client specific preferences from Message.
	    this.desktopClientSettingsFromServer = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientSettingsFromServer").item(0).getFirstChild().getTextContent());
	    this.desktopClientLocalSettingsAccess = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientLocalSettingsAccess").item(0).getFirstChild().getTextContent());
	    // The port text must be a plain decimal int: "443" parses to 443, while "443 " with a
	    // trailing space throws NumberFormatException; no range check follows.
	    this.desktopClientHttpPort = Integer.parseInt(soapMessage.getSOAPBody().getElementsByTagName("desktopClientHttpPort").item(0).getFirstChild().getTextContent());
	    // Heartbeat seconds are kept as sent, with no lower bound, so 0 is accepted.
	    this.desktopClientHeartBeatSeconds = Integer.parseInt(soapMessage.getSOAPBody().getElementsByTagName("desktopClientHeartBeatSeconds").item(0).getFirstChild().getTextContent());
	    // These flags cannot fail to parse: "TRUE" gives true, while "1" or "yes" gives false.
	    this.desktopClientPopToForeground = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientPopToForeground").item(0).getFirstChild().getTextContent());
	    this.desktopClientStartWithWindows = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientStartWithWindows").item(0).getFirstChild().getTextContent());
	    this.desktopClientStartMinimized = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientStartMinimized").item(0).getFirstChild().getTextContent());
	    this.desktopClientAlwaysOnTop = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientAlwaysOnTop").item(0).getFirstChild().getTextContent());
	    this.desktopClientPlaySoundOnMsg = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientPlaySoundOnMsg").item(0).getFirstChild().getTextContent());
	    this.desktopClientAutoMinimize = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientAutoMinimize").item(0).getFirstChild().getTextContent());
	    this.desktopClientStoreRecievedAudio = Boolean.parseBoolean(soapMessage.getSOAPBody().getElementsByTagName("desktopClientStoreRecievedAudio").item(0).getFirstChild().getTextContent());
	    // Retention days follow the port's rules: a decimal int only, with no range check.
	    this.desktopClientRetentionDays = Integer.parseInt(soapMessage.getSOAPBody().getElementsByTagName("desktopClientRetentionDays").item(0).getFirstChild().getTextContent());
	}

	/**
	 * No setters exist, so the values stay as parsed for the object's whole life.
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
