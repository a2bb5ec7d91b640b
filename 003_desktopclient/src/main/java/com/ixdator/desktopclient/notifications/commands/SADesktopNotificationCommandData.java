/*
 * Fills its fields from a notification XML DOM during construction and then starts a background
 * thread that downloads up to two images. Once both downloads have been tried, that thread
 * notifies the subscribed listeners. The download thread writes image1 and image2 while other
 * threads may read them through the getters, and a getter called before a download completes
 * gets the bundled default image. Text fields default to empty strings and the type defaults to
 * NORMAL, so elements absent from the XML leave those defaults in place.
 */
package com.ixdator.desktopclient.notifications.commands;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.NotificationTypeEnum;
import com.ixdator.desktopclient.notifications.commands.executeItems.SoftKeyItem;
import com.ixdator.desktopclient.settings.Settings;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Notification Command Data consists of all the possible data that is within a SA Notification XML file;
 * however, each notification may or may not have all of the attributes filled out.
 */
public class SADesktopNotificationCommandData {

    /** unique ID of notification */
    private UUID notificationID = null;

    /** title of notification to be displayed within frame */
    private String title = "";

    /** optional prompt title of notification to be displayed within frame */
    private String prompt = "";

    /** soft keys list for this notification */
    private ArrayList<SoftKeyItem> softkeyItemsList = new ArrayList<SoftKeyItem>();

    /** optional URL location of image to be displayed within frame */
    private String image1UrlString = "";
    /** optional URL location of image to be displayed within frame */
    private String image2UrlString = "";
    /** type of notification */
    private NotificationTypeEnum notificationType = NotificationTypeEnum.NORMAL;
    /** optional text to be displayed within frame */
    private String text = "";

    /** Saves the first image file; written by the download thread, read by others */
    private volatile BufferedImage image1 = null;
    /** Saves the second image file; written by the download thread, read by others */
    private volatile BufferedImage image2 = null;
    
    /** List of Objects subscribed for data change notifications, walked by the download thread */
    private CopyOnWriteArrayList<IDataChangeListener> listenerList = new CopyOnWriteArrayList<IDataChangeListener>();

    /**
     * Constructor
     * 
     * @param dom
     *            the XML DOM representation
     */
    public SADesktopNotificationCommandData(Document dom) {
        // parse the XML file into the notification data object
        parse(dom);
    }

    /**
     * Traverse XML Domain object and parse into Notification Data members
     * 
     * @param dom
     *            the XML DOM representation
     */
    private void parse(Document dom) {

        // A missing notificationId attribute (NullPointerException) or a malformed UUID
        // (IllegalArgumentException) is logged here. Fields parsed before the failure keep their
        // values, the rest keep their defaults, and no download thread is started.
        try {

            // get the root element
            Element xmlElement = dom.getDocumentElement();

            // get the notificationId attribute
            notificationID = UUID.fromString(xmlElement.getAttributes().getNamedItem("notificationId").getNodeValue());

            // get child level nodes
            NodeList nodeList = xmlElement.getChildNodes();

            // loop through the xml nodes and set appropriate notification data fields/content
            for (int i = 0; i < nodeList.getLength(); ++i) {

                // Only direct children of the root are matched, case-insensitively, and a repeated
                // element overwrites the earlier value. DOM text nodes, such as whitespace between
                // elements, have the name #text and so fall through to the unknown-element log.
                if (nodeList.item(i).getNodeName().equalsIgnoreCase("Title")) {
                    title = nodeList.item(i).getTextContent();
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("Prompt")) {
                    prompt = nodeList.item(i).getTextContent();
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("Image1URL")) {
                    image1UrlString = nodeList.item(i).getTextContent();
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("Image2URL")) {
                	image2UrlString = nodeList.item(i).getTextContent();
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("Text")) {
                    text = nodeList.item(i).getTextContent();
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("Type")) {
                	notificationType = NotificationTypeEnum.getByXMLValue(nodeList.item(i).getTextContent());
                } else if (nodeList.item(i).getNodeName().equalsIgnoreCase("SoftKeyItem")) {
                    // don't process yet until we process all nodes
                } else {
                    Log.logger.error("Unknown Element within XML : " + nodeList.item(i).getNodeName());
                }
            }

            // Build the xml list of SoftKeyItems
            nodeList = dom.getElementsByTagName("SoftKeyItem");
            // getElementsByTagName searches the whole document at any depth, case-sensitively and
            // in document order, unlike the loop above.
            for (int i = 0; i < nodeList.getLength(); i++) {
                SoftKeyItem key = new SoftKeyItem((Element)nodeList.item(i));
                softkeyItemsList.add(key);
            }
            
            // download the images on a separate thread and notify
            // the subscribers after they are downloaded
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The download runs off the constructing thread, so the constructor returns
                    // before any image arrives. Only listeners subscribed by the time the download
                    // finishes receive its notification.
                    downloadImages();
                }

            }).start();

        } catch (Exception exp) {
            // The DOM object's toString is what gets logged here, not the XML text.
            Log.logger.error("Could not parse the XML : " + dom + " : " + exp);
        }
    }
    
    /**
     * Downloads any images and sets them into the
     * image1 or image2 fields
     */
    protected void downloadImages() {
    	// An IOException, including MalformedURLException, ends that image's attempt only; the
    	// other image is still tried and the listeners are notified either way.
    	try {
	    	if (!image1UrlString.isEmpty()) {
	    		URL url;
	    		// Image notifications carry a full URL; others are relative to the SA server
				if (notificationType == NotificationTypeEnum.IMAGE) {
					url = new URL(image1UrlString);
				} else {
					url = new URL("http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + 
							"/SA-Announce/" + image1UrlString);
				}
				// ImageIO.read returns null when no registered reader can decode the data, so
				// image1 stays null and getImage1 falls back to the default image.
				image1 = ImageIO.read(url);
				Log.logger.info("Downloaded Image " + image1UrlString);
	    	}
    	} catch (IOException ioe) {
    		Log.logger.error("Could not download image : " + ioe);
    	}
    	try {
	    	if (!image2UrlString.isEmpty()) {
	    		URL url;
	    		// Image notifications carry a full URL; others are relative to the SA server
				if (notificationType == NotificationTypeEnum.IMAGE) {
					url = new URL(image2UrlString);
				} else {
					url = new URL("http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + 
							"/SA-Announce/" + image2UrlString);
				}
				image2 = ImageIO.read(url);
				Log.logger.info("Downloaded Image " + image2UrlString);
	    	}
    	} catch (IOException ioe) {
    		Log.logger.error("Could not download image : " + ioe);
    	}
    	// This runs once after both attempts, and also when both URLs are empty, in which case
    	// listeners are notified without any download.
    	dataChanged();
    	
    }

    /**
     * Gets the notification ID
     * 
     * @return notification ID
     */
    public UUID getNotificationID() {
        return notificationID;
    }

    /**
     * Returns the title
     * 
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the Prompt
     * 
     * @return Prompt title
     */
    public String getPrompt() {
        return prompt;
    }
    
    /**
     * Gets the SoftKeyItem's list
     * 
     * @return SoftKeyItem's list
     */
	public ArrayList<SoftKeyItem> getSoftKeyItems() {
		// The live list is returned, so changes made by a caller are visible here and to the
		// pop-up rendering.
		return softkeyItemsList;
	}

    /**
     * Returns image1 URL
     * 
     * @return image1 URL string
     */
    public String getImage1URL() {
        return image1UrlString;
    }
    
    /**
     * Returns image2 URL
     * 
     * @return image2 URL string
     */
    public String getImage2URL() {
    	return image2UrlString;
    }
    
    /**
     * Returns the type of notification
     * 
     * @return Notification type
     */
    public NotificationTypeEnum getNotificationType() {
    	return notificationType;
    }

    /**
     * Returns text
     * 
     * @return text
     */
    public String getText() {
        return text;
    }
    
    /**
     * Gets a buffered image of the image1UrlString. If the download image was not successful
     * then a default image will be returned
     * @return Image 1
     */
    public Image getImage1() {
    	// A downloaded image is returned as-is. Otherwise the default image is loaded from the
    	// classpath anew on every call, with no caching.
    	if (image1 != null)
    		return image1;
    	try {
			return ImageIO.read(this.getClass().getResource("/com/ixdator/desktopclient/resources/images/realvista_graphics_png_128.png"));
		} catch (IOException | IllegalArgumentException e) {
			// IllegalArgumentException: the default image is missing from the class path
			Log.logger.error("Could not load default image: realvista_graphics_png_128.png  : " + e);
		}
    	// A blank one-pixel image, since an image cannot be zero pixels wide
    	return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
    }
    
    /**
     * Gets a buffered image of the image2UrlString. If the download image was not successful
     * then a default image will be returned
     * @return Image 2
     */
    public Image getImage2() {
    	// This falls back to the same default as getImage1, under the same rules.
    	if (image2 != null)
    		return image2;
    	try {
			return ImageIO.read(this.getClass().getResource("/com/ixdator/desktopclient/resources/images/realvista_graphics_png_128.png"));
		} catch (IOException | IllegalArgumentException e) {
			// IllegalArgumentException: the default image is missing from the class path
			Log.logger.error("Could not load default image: realvista_graphics_png_128.png  : " + e);
		}
    	// A blank one-pixel image, since an image cannot be zero pixels wide
    	return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
    }

    /**
     * Adds a observer to the instance.
     */
    public void subscribe(IDataChangeListener listener) {

        // add unique observer
        if (!listenerList.contains(listener))
            listenerList.add(listener);
    }
    
    /**
     * Notifies all observers if data in the corresponding
     * NotificationCommandData has changed.
     */
    private void dataChanged() {

        // notify all observers
        for (IDataChangeListener listener : listenerList)
            listener.dataChange(notificationID);

    }
}
