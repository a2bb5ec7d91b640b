/*
 * Turns a GetImageList SOAP reply into a list of Image values: one entry per Image element in the
 * body, in document order, each with its name and the absolute URL the image is served from.
 */
package com.ixdator.desktopclient.soap;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ImageListResponse {
	public ImageListResponse(SOAPMessage soapMessage) throws DOMException, SOAPException, MalformedURLException {
		super();
		imagesList = new ArrayList<Image>();
		parseSOAPResponse(soapMessage);
	}

	private void parseSOAPResponse(SOAPMessage soapMessage) throws DOMException, SOAPException, MalformedURLException {
		NodeList nList = soapMessage.getSOAPBody().getElementsByTagName("Image");

		for (int i = 0; i < nList.getLength(); i++) {
			Element e = (Element) nList.item(i);
			String name = e.getElementsByTagName("name").item(0).getTextContent();
			URL url = new URL(e.getElementsByTagName("url").item(0).getTextContent());

			imagesList.add(new Image(name, url));
		}
	}

	public List<Image> getImages() {
		return imagesList;
	}

	private List<Image> imagesList;

	public class Image {
		public String name;
		public URL url;

		public Image(String name, URL url) {
			this.name = name;
			this.url = url;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
}
