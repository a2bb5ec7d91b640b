/*
 * Parses one command XML string into a DOM document, with external entities, external DTDs and
 * XInclude turned off. The root element name, compared without case, picks which data object reads
 * the document and which command wraps it.
 */
package com.ixdator.desktopclient.notifications.commands;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SACommandFactory {
	
	public static SACommand buildCommand(String SACommandXML) throws SAXException, IOException, ParserConfigurationException {
		// Never returned as null, because the final branch throws instead.
		SACommand rtnCommand = null;
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities from the received XML
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Per the JAXP contract, setFeature throws ParserConfigurationException if the parser does
		// not support a feature, so building fails instead of loading the DTD.
		domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		domFactory.setXIncludeAware(false);
		domFactory.setExpandEntityReferences(false);
		DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
		// The XML is read as the characters of the string, whatever the platform's default charset
		Document dom = domBuilder.parse(new InputSource(new StringReader(SACommandXML)));
		Element element = dom.getDocumentElement();
		
		//Build the appropriate SACommand object and pass the XML Document to the the Command
		if (element.getNodeName().equalsIgnoreCase("SADesktopNotification"))
		{
			SADesktopNotificationCommandData notificationData = new SADesktopNotificationCommandData(dom);
			rtnCommand = new SADesktopNotificationCommand(notificationData);
		}
		//If "SADesktopExecute" node type, build a SADesktopExecuteCommandData object to represent the data
		// and build a SADesktopExecuteCommand and pass the the data
		else if (element.getNodeName().equalsIgnoreCase("SADesktopExecute"))
		{
			SADesktopExecuteCommandData data = new SADesktopExecuteCommandData(dom);
			rtnCommand = new SADesktopExecuteCommand(data);
		}
		else
		{
			// Any other root name is rejected, and the whole XML text goes into the message.
			throw new IllegalArgumentException("Could not parse xml "+SACommandXML);
		}
		
		return rtnCommand;
	}
}
