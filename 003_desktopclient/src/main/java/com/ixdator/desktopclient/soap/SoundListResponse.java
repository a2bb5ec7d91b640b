/*
 * Turns a GetSoundList SOAP reply into a list of Sound values: one entry per Sound element in the
 * body, in document order, each named by the stored sound file the server plays.
 */
package com.ixdator.desktopclient.soap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SoundListResponse {
	public SoundListResponse(SOAPMessage soapMessage) throws DOMException, SOAPException {
		super();
		soundsList = new ArrayList<Sound>();
		parseSOAPResponse(soapMessage);
	}

	private void parseSOAPResponse(SOAPMessage soapMessage) throws DOMException, SOAPException {
		NodeList nList = soapMessage.getSOAPBody().getElementsByTagName("Sound");

		for (int i = 0; i < nList.getLength(); i++) {
			Element e = (Element) nList.item(i);
			soundsList.add(new Sound(e.getElementsByTagName("name").item(0).getTextContent()));
		}
	}

	public List<Sound> getSounds() {
		return soundsList;
	}

	private List<Sound> soundsList;

	public class Sound {
		public String name;

		public Sound(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
}
