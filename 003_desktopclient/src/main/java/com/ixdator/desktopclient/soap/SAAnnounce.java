/*
 * Builds SOAP requests for a remote announcement web service, sends them and turns the replies
 * into response objects, strings or a map. Each request method creates a new message from the
 * shared MessageFactory and removes its header. It then adds one body element named after the
 * operation, with the parameters as child elements, and commits the message with saveChanges.
 * sendSOAPMessage posts it to a URL built from the current address and returns the reply.
 * Registration and heartbeat describe this machine from local host lookups, getMACAddress and
 * Settings. setAddress can retarget later calls; the factories are created once and reused.
 */
package com.ixdator.desktopclient.soap;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SAAnnounce
{
    /**
     * Shared by every request method to create a new, empty SOAPMessage per call; no message is
     * reused between requests.
     */
    private MessageFactory soapMessageFactory;
    /**
     * Used only by sendSOAPMessage, which opens a new connection from it for each request.
     */
    private SOAPConnectionFactory soapConnectionFactory;
    /**
     * Host whose IP address forms the service URL; it is read on every send, so a change takes
     * effect from the next request on.
     */
    private InetAddress      saAnnounceAddress;
    
    /**
     * Creates both factories up front, so a problem with the SAAJ provider surfaces here as
     * SOAPException rather than at the first request. The address is stored as given and is only
     * used when a message is sent.
     */
    public SAAnnounce(InetAddress saAnnounceAddress) throws SOAPException
    {
        soapMessageFactory    = MessageFactory.newInstance();
        soapConnectionFactory = SOAPConnectionFactory.newInstance();
        
        this.saAnnounceAddress = saAnnounceAddress;
    }
    
    /**
     * Redirects later requests to another server without recreating the factories; a send already
     * under way keeps the URL it built before calling.
     */
    public void setAddress(InetAddress inetAddress)
    {
        saAnnounceAddress = inetAddress;
    }
    
    public InetAddress getAddress()
    {
        return saAnnounceAddress;
    }
    
    /**
     * Registers this machine with the service, using the user name, host name, IP address, MAC,
     * client version and listening port, and leaves parsing of the reply to RegistrationResponse.
     */
    public RegistrationResponse registerDesktopClient() throws SOAPException, UnknownHostException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        // Removes the empty SOAP Header so the envelope carries only the Body; every request
        // method does the same before adding its element.
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();
        
        //Build struction for RegisterDesktopClient Message
        SOAPElement providerElement   = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "RegisterDesktopClient"));
        // Falls back to an empty string when the user.name system property is unset, so
        // addTextNode is never handed null from here.
        providerElement.addChildElement("ClientName").addTextNode(System.getProperty("user.name", ""));
        // getLocalHost can throw UnknownHostException, which is why this method declares it; the
        // lookup is repeated for IPAddress rather than kept.
        providerElement.addChildElement("ClientDescription").addTextNode(InetAddress.getLocalHost().getHostName());
        providerElement.addChildElement("IPAddress").addTextNode(InetAddress.getLocalHost().getHostAddress());
        // An empty MAC element is sent when the hardware address cannot be read, because
        // getMACAddress logs the failure and returns an empty string.
        providerElement.addChildElement("MAC").addTextNode(getMACAddress());
        providerElement.addChildElement("Version").addTextNode(Settings.getInstance().getVersion());
        // Status and ErrorCode are sent as empty elements with no text.
        providerElement.addChildElement("Status");
        providerElement.addChildElement("ErrorCode");
        // The port goes out as its decimal text, for example 8080 becomes "8080".
        providerElement.addChildElement("ClientListenPort").addTextNode(String.valueOf(Settings.getInstance().getListeningPort()));
        // Commits the built body into the message before it is handed to the connection.
        soapMessage.saveChanges();
        
        //Send message and create response object
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return new RegistrationResponse(soapMessageResponse);
    }
    
    /**
     * Sends the same machine description as registerDesktopClient, minus the listening port, under
     * a DesktopClientHeartBeat element and wraps the reply in HeartbeatResponse.
     */
    public HeartbeatResponse sendHeartbeat() throws SOAPException, UnknownHostException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();
        
        //Build struction for DesktopClientHeartBeat Message
        SOAPElement providerElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "DesktopClientHeartBeat"));
        providerElement.addChildElement("ClientName").addTextNode(System.getProperty("user.name", ""));
        providerElement.addChildElement("ClientDescription").addTextNode(InetAddress.getLocalHost().getHostName());
        providerElement.addChildElement("IPAddress").addTextNode(InetAddress.getLocalHost().getHostAddress());
        providerElement.addChildElement("MAC").addTextNode(getMACAddress());
        providerElement.addChildElement("Version").addTextNode(Settings.getInstance().getVersion());
        providerElement.addChildElement("Status");
        providerElement.addChildElement("ErrorCode");
        soapMessage.saveChanges();
        
        //Send message and create response object
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return new HeartbeatResponse(soapMessageResponse);
    }
    
    /**
     * Sends the given credentials as userName and password elements of a GetGroupListing request
     * and leaves reading the groups to GroupListResponse.
     */
    public GroupListResponse getGroupListing(String userName, String password) throws SOAPException, UnknownHostException, DOMException, MalformedURLException
    {
        //Setup SOAP Invocation
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Add authentication parameters
        SOAPElement soapElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "GetGroupListing"));
        soapElement.addChildElement("userName").addTextNode(userName);
        soapElement.addChildElement("password").addTextNode(password);
        soapMessage.saveChanges();

        //Make SOAP call and create response object.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return new GroupListResponse(soapMessageResponse);
    }
    
    /**
     * The emergency alert group request carries no parameters, only the empty
     * GetEmergencyAlertGroups element.
     */
    public EAGroupListResponse getEAGroupListing() throws SOAPException, UnknownHostException, DOMException, MalformedURLException
    {
        //Setup SOAP Invocation
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Add GetEmergencyAlertGroups request element
        soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "GetEmergencyAlertGroups"));
        soapMessage.saveChanges();

        //Make SOAP call and create response object.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return new EAGroupListResponse(soapMessageResponse);
    }
    
    /**
     * Requests the image list with a parameterless GetImageList element; unlike the group requests
     * it does not touch the local host, so it does not declare UnknownHostException.
     */
    public ImageListResponse getImageList() throws SOAPException, DOMException, MalformedURLException
    {
        //Setup SOAP Invocation
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "GetImageList"));
        soapMessage.saveChanges();

        //Make SOAP call and create response object.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return new ImageListResponse(soapMessageResponse);
    }
    
    /**
     * Same pattern as getImageList, with a GetSoundList element and a SoundListResponse wrapper.
     */
    public SoundListResponse getSoundList() throws SOAPException, DOMException, MalformedURLException
    {
        //Setup SOAP Invocation
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "GetSoundList"));
        soapMessage.saveChanges();

        //Make SOAP call and create response object.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return new SoundListResponse(soapMessageResponse);
    }
    
    /**
     * Unlike the list methods above, parses the reply itself: every File element in the reply body
     * becomes one entry mapping a bare file name to its last write time.
     */
    public HashMap<String, Date> getDncTemplateFileList() throws SOAPException
    {
        //Setup SOAP Invocation
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Add GetDncTemplateFileList request element
        soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "GetDncTemplateFileList"));
        soapMessage.saveChanges();

        //Make SOAP call
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);

        //Map each template file name to its last write time
        HashMap<String, Date> hashMap = new HashMap<String, Date>();
        // getElementsByTagName matches at any depth, so a reply with no File elements yields an
        // empty map rather than an error.
        NodeList nodeList = soapMessageResponse.getSOAPBody().getElementsByTagName("File");
        for (int i = 0; i < nodeList.getLength(); ++i)
        {
            Element element   = (Element) nodeList.item(i);
            String filePath   = element.getTextContent();
            // Keeps only the part after the last backslash, for example "C:\Templates\a.xml" gives
            // "a.xml"; with no backslash lastIndexOf returns -1, the start index becomes 0 and the
            // whole text is kept.
            String fileName   = filePath.substring(filePath.lastIndexOf("\\") + 1, filePath.length());
            // Date.parse reads the lastWriteUtc attribute as date text and returns milliseconds
            // since the epoch; text it cannot parse makes it throw IllegalArgumentException, which
            // is not caught here.
            Date   lastWriteUtc = new Date(Date.parse(element.getAttribute("lastWriteUtc")));
            // When two paths end in the same file name, the later entry replaces the earlier one.
            hashMap.put(fileName, lastWriteUtc);
        }
        return hashMap;
    }

    /**
     * Starts or stops an emergency alert override for a group with the given text and returns the
     * text of the DispatchEAOverrideResult reply element.
     */
    public String dispatchEmergencyAlertOverride(int    groupID,       char[] securityCode, String saUserName, String saPassword, boolean start, String text) throws SOAPException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Build XML structure for DispatchEAOverride Message
        SOAPElement providerElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "DispatchEAOverride"));
        providerElement.addChildElement("id").addTextNode(String.valueOf(groupID));
        // String.valueOf(char[]) builds a string from the characters, for example
        // {'1','2','3','4'} becomes "1234".
        providerElement.addChildElement("securityCode").addTextNode(String.valueOf(securityCode));
        providerElement.addChildElement("userName").addTextNode(saUserName);
        providerElement.addChildElement("password").addTextNode(saPassword);
        // Sends the flag as the text "true" or "false".
        providerElement.addChildElement("start").addTextNode(String.valueOf(start).toLowerCase());
        providerElement.addChildElement("overrideText").addTextNode(text);
        soapMessage.saveChanges();

        //Make SOAP call and read the result text.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        // Reads the text of the first child of the first matching element; if the reply lacks that
        // element or it has no child, this chain throws NullPointerException rather than
        // SOAPException.
        return soapMessageResponse.getSOAPBody().getElementsByTagName("DispatchEAOverrideResult").item(0).getFirstChild().getTextContent();
    }
    
    /**
     * Same as dispatchEmergencyAlertOverride without the override text, under a
     * DispatchEmergencyAlert element, returning the DispatchEmergencyAlertResult text.
     */
    public String dispatchEmergencyAlert(int groupID, char[] securityCode, String saUserName, String saPassword, boolean start) throws SOAPException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Build XML structure for DispatchEmergencyAlert Message
        SOAPElement providerElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "DispatchEmergencyAlert"));
        providerElement.addChildElement("id").addTextNode(String.valueOf(groupID));
        providerElement.addChildElement("securityCode").addTextNode(String.valueOf(securityCode));   
        providerElement.addChildElement("userName").addTextNode(saUserName);
        providerElement.addChildElement("password").addTextNode(saPassword);
        providerElement.addChildElement("start").addTextNode(String.valueOf(start).toLowerCase());
        soapMessage.saveChanges();

        //Make SOAP call and read the result text.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return soapMessageResponse.getSOAPBody().getElementsByTagName("DispatchEmergencyAlertResult").item(0).getFirstChild().getTextContent();
    }
    
    /**
     * Sends a message with text, a sound name and an image URL to a group and returns the
     * DispatchImageURLResult text.
     */
    public String dispatchImageURL(int groupID, String text, String sound, URL imageUrl, String saUserName, String saPassword) throws SOAPException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Build XML structure for DispatchImageURL Message
        SOAPElement providerElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "DispatchImageURL"));
        providerElement.addChildElement("id").addTextNode(String.valueOf(groupID));
        providerElement.addChildElement("text").addTextNode(text);
        providerElement.addChildElement("soundToPlay").addTextNode(sound);
        // The URL is sent in its toString form, the full URL text, so imageUrl must not be null.
        providerElement.addChildElement("imageURL").addTextNode(imageUrl.toString());	
        providerElement.addChildElement("userName").addTextNode(saUserName);
        providerElement.addChildElement("password").addTextNode(saPassword);
        soapMessage.saveChanges();

        //Make SOAP call and read the result text.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return soapMessageResponse.getSOAPBody().getElementsByTagName("DispatchImageURLResult").item(0).getFirstChild().getTextContent();
    }
    
    /**
     * Takes the same parameters as dispatchImageURL but sends a DispatchTextMessage request and
     * returns the DispatchTextMessageResult text.
     */
    public String dispatchTextMessage(int groupID, String text, String sound, URL imageUrl, String saUserName, String saPassword) throws SOAPException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Build XML structure for DispatchTextMessage Message
        SOAPElement providerElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "DispatchTextMessage"));
        providerElement.addChildElement("id").addTextNode(String.valueOf(groupID));
        providerElement.addChildElement("text").addTextNode(text);
        providerElement.addChildElement("soundToPlay").addTextNode(sound);
        providerElement.addChildElement("imageFileName").addTextNode(imageUrl.toString());	
        providerElement.addChildElement("userName").addTextNode(saUserName);
        providerElement.addChildElement("password").addTextNode(saPassword);
        soapMessage.saveChanges();

        //Make SOAP call and read the result text.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        return soapMessageResponse.getSOAPBody().getElementsByTagName("DispatchTextMessageResult").item(0).getFirstChild().getTextContent();
    }
    
    /**
     * Plays a stored sound to a group under a DispatchGroupStoredAudioMode element, which uses its
     * own element names (group_id, wavFile, cancelButton) and carries no user name or password.
     */
    public String dispatchStoredAudio(int groupID, String sound, String text, String repeatNumber, boolean cancelable, char[] securityCode) throws SOAPException
    {
        //Setup Invocation Message
        SOAPMessage soapMessage = soapMessageFactory.createMessage();
        soapMessage.getSOAPHeader().detachNode();
        SOAPBody soapBody    = soapMessage.getSOAPBody();

        //Build XML structure for DispatchGroupStoredAudioMode Message
        SOAPElement providerElement = soapBody.addChildElement(new QName("http://vendor.example/SA-Announce/", "DispatchGroupStoredAudioMode"));
        providerElement.addChildElement("group_id").addTextNode(String.valueOf(groupID));	
        providerElement.addChildElement("wavFile").addTextNode(sound);
        providerElement.addChildElement("text").addTextNode(text);	
        // repeatNumber is passed through as given text, with no numeric check here.
        providerElement.addChildElement("repeatNumber").addTextNode(repeatNumber);
        // The flag becomes "true" or "false".
        providerElement.addChildElement("cancelButton").addTextNode(String.valueOf(cancelable));
        providerElement.addChildElement("securityCode").addTextNode(String.valueOf(securityCode));
        soapMessage.saveChanges();

        //Make SOAP call and read the result text.
        SOAPMessage soapMessageResponse = sendSOAPMessage(soapMessage);
        // Unlike the other dispatch methods, the result comes from the first element named Text
        // anywhere in the reply body.
        return soapMessageResponse.getSOAPBody().getElementsByTagName("Text").item(0).getFirstChild().getTextContent();
    }
    
    //This helper method is used by all the other methods in this class. It sends a single
    //message in one SOAP call and returns the reply.
    private SOAPMessage sendSOAPMessage(SOAPMessage soapMessage) throws SOAPException
    {
        //Send SOAP message to the SA-Announce web service
        SOAPConnection   soapConnection = soapConnectionFactory.createConnection();
        // Uses the numeric IP from getHostAddress, not the host name, with plain HTTP on the
        // default port and a fixed service path, rebuilt on each call.
        String           destinationAddress = "http://" + saAnnounceAddress.getHostAddress() + "/SA-Announce/api/saannounceapi.asmx";
        SOAPMessage      soapMessageReply;
        try
        {
            // call blocks until a reply arrives; a transport failure propagates as SOAPException
            // once the finally block has closed the connection.
            soapMessageReply = soapConnection.call(soapMessage, destinationAddress);
        }
        finally
        {
            //Close down the connection, also when the call failed, and return response
            soapConnection.close();
        }
        
        // Turns a missing reply into a SOAPException, so callers can read the body of the returned
        // message without a null check.
        if (soapMessageReply == null)
        {
            throw new SOAPException("SOAP call returned no content!  Invalid Reply message.");
        }
        else
            return soapMessageReply;
    }

    /**
     * Returns the hardware address of the interface bound to the local host address as uppercase
     * hex, or an empty string when it cannot be read.
     */
    private String getMACAddress()
    {
        String MACString = "";
        try
        {
            // If no interface matches, or it reports no hardware address, the resulting
            // NullPointerException is caught below like any other failure.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            byte[] macByteArray = networkInterface.getHardwareAddress();
            StringBuilder sb = new StringBuilder(18);
            for (byte b : macByteArray)
            {
               // %02X prints each byte as two uppercase hex digits with no separator and treats
               // negative bytes as unsigned, for example bytes 0, 26, -86 give "001AAA"; six bytes
               // give 12 characters.
               sb.append(String.format("%02X", b));
           }
            MACString = sb.toString();
            return MACString;
        } 
        catch (Exception e) 
        {
            // The failure is logged and not rethrown; the still empty MACString is returned, so
            // registration and heartbeat can still be sent.
            Log.logger.error("Could NOT obtain MAC Address : " + e);
        }
        return MACString;
    }
}
