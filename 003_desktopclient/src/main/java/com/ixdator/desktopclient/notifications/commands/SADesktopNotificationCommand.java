/*
 * Turns one notification's data into an HTML page and shows it by starting a separate JVM that
 * runs DNCPopUp.jar, passing the page path and several TRUE/FALSE flags on the command line.
 * Execute first calls createHTMLFile and only then sets hasExecuted, so the first rendering sees
 * false and shows the poll buttons, while any later Execute renders a poll with every button
 * hidden and a different label. StopExecution acts on the process kept from the last successful
 * Execute. The command also subscribes itself to its data object and relays that object's change
 * events, unchanged, to its own listeners.
 */
package com.ixdator.desktopclient.notifications.commands;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.NotificationTypeEnum;
import com.ixdator.desktopclient.notifications.commands.executeItems.SoftKeyItem;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.startup.ProcessManager;
import com.ixdator.desktopclient.utils.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Command that pops up an SA Notification window when executed.
 */
public class SADesktopNotificationCommand extends SACommand implements IDataChangeListener {

	/** Whether this notification has already been displayed once */
	private boolean hasExecuted = false;
	
	/** Stores the data for the notification to be displayed*/
	private SADesktopNotificationCommandData notificationData;
    /** Process of the popup window created*/
    private Process popUpWindowProcess;
    /** List of Objects subscribed for data change notifications */
    private ArrayList<IDataChangeListener> listenerList = new ArrayList<IDataChangeListener>();

    /**
     * Constructor.
     * 
     * @param notificationData
     *            the data for the notification to be displayed
     */
    public SADesktopNotificationCommand(SADesktopNotificationCommandData notificationData) {
        // The parent is keyed by the notification's ID, so a null notificationData fails here with
        // a NullPointerException before any field is set.
        super(notificationData.getNotificationID());

        // The data object later calls dataChange on this command, for example when its image
        // download finishes, and the event is forwarded to whichever listeners are registered at
        // that moment.
        this.notificationData = notificationData;

        // pass off all changes in the data up to the subscribers
        notificationData.subscribe(this);
    }

    /**
     * Executes the Command. Opens a new notification window
     * in a separate process with another JVM
     */
    public void Execute() {
        // Any exception is logged and swallowed, so a failed launch leaves popUpWindowProcess
        // holding whatever it held before.
        try {
            // Create the HTML file
        	File htmlFile = createHTMLFile();
            
            // Build the command line for the pop-up process
            // The arguments are positional: java, the Mac-only -XstartOnFirstThread, -jar, the
            // jar, the notification ID and the HTML path, then five flags in fixed order (play
            // sound, always on top, already shown, EA type, pop on all messages). Inserting or
            // reordering a flag shifts every value after it.
            ArrayList<String> commandArguments = new ArrayList<String>();
            // The path is concatenated without a separator, so Resources.getJavaPath must already
            // end with one.
            commandArguments.add(Resources.getJavaPath() + "java");
            //For MAC OS, add the XstartOnFirstThread
            if (ProcessManager.isRunningOnMacOS())
            	commandArguments.add("-XstartOnFirstThread");
            commandArguments.add("-jar");
            commandArguments.add(Resources.getJarPath() + "DNCPopUp.jar");
            commandArguments.add(notificationData.getNotificationID().toString());
            // createHTMLFile returns null when it fails, and getAbsolutePath then throws a
            // NullPointerException. The catch below handles it, so no process is started.
            commandArguments.add(htmlFile.getAbsolutePath());
            if (Settings.getInstance().getPlaySoundNotification())
            	commandArguments.add("TRUE");
            else
            	commandArguments.add("FALSE");
            if (Settings.getInstance().getAlwaysOnTop())
            	commandArguments.add("TRUE");
            else
            	commandArguments.add("FALSE");
            // This is still false on the first call, so the first window receives FALSE and every
            // later re-execution receives TRUE.
            if (hasExecuted)
            	commandArguments.add("TRUE");
            else
            	commandArguments.add("FALSE");
            if (notificationData.getNotificationType() == NotificationTypeEnum.EA) {
            	commandArguments.add("TRUE");
            } else {
            	commandArguments.add("FALSE");
            }
            if (Settings.getInstance().getPopOnAllMessages())
            	commandArguments.add("TRUE");
            else
            	commandArguments.add("FALSE");
            
            // This is set after the page and the arguments are built, so both reflect the
            // first-run state. It is also set before start, so it stays true even if the launch
            // below throws.
            hasExecuted = true;
            
            // start the pop-up process
            popUpWindowProcess = new ProcessBuilder(commandArguments).start();
        } catch (Exception exp) {
            Log.logger.error("exception occured creating Notification Window : " + exp);
        }
    }
    
    /**
     * Reads the notification type information and creates and HTML file
     * that will be displayed
     * @return HTML file that will be shown
     */
    private File createHTMLFile() {
    	// Reads the template named by the notification type from the Templates folder and fills in
    	// its placeholders. It writes the result to <resourcePath>/<notificationID>.html and
    	// returns that file, or null if an exception occurs before the file object is created.
    	File tempFile = null;
    	try {
	    	NotificationTypeEnum notificationType = notificationData.getNotificationType();
	        // Read the HTML from the Templates folder
	        String resourcePath = Resources.getResourcePath();
	        // get the notification file
	        File templateFile = new File(resourcePath + File.separator + "Templates" + File.separator + 
	        		notificationType.getTemplateFileName());
	        // Use a buffered reader to read the file
	        String contents = "";
	        BufferedReader bufferedReader = new BufferedReader(new FileReader(templateFile));
	        // The template is read in 1000-char chunks, and only numbRead chars of each are
	        // appended, so the last partial chunk carries no stale characters. For example, a
	        // 2500-char template reads as 1000, 1000 and 500.
	        char[] buffer = new char[1000];
	        int numbRead = 0;
	        // Read contents of the file
	        while ((numbRead = bufferedReader.read(buffer)) != -1) {
	        	contents += String.valueOf(buffer, 0, numbRead);
	        }
	        bufferedReader.close();
	        // Replace the keywords with actual data
	        contents = contents.replace("REPLACETITLE", escapeHtml(notificationData.getTitle()));
	        contents = contents.replace("REPLACETEXT", escapeHtml(notificationData.getText()));
	        // An empty URL removes the placeholder outright, so no img tag with an empty src is
	        // emitted.
	        if (notificationData.getImage1URL().equalsIgnoreCase("")) {
	        	contents = contents.replace("REPLACEIMAGE1", "");
	        } else {
	        	if (notificationType == NotificationTypeEnum.IMAGE) {
	        		contents = contents.replace("REPLACEIMAGE1", 
	        				"<img alt=\"\" src=\"" + escapeHtml(notificationData.getImage1URL()) + "\" />");
	        	} else {
	        		contents = contents.replace("REPLACEIMAGE1", 
	        				"<img alt=\"\" src=\"http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() +
	        				"/SA-Announce/" + escapeHtml(notificationData.getImage1URL()) + "\" />");
	        	}
	        }
	        if (notificationData.getImage2URL().equalsIgnoreCase("")) {
	        	contents = contents.replace("REPLACEIMAGE2", "");
	        } else {
	        	if (notificationType == NotificationTypeEnum.IMAGE) {
	        		contents = contents.replace("REPLACEIMAGE2", 
	        				"<img alt=\"\" src=\"" + escapeHtml(notificationData.getImage2URL()) + "\" />");
	        	} else {
	        		contents = contents.replace("REPLACEIMAGE2", 
	        				"<img alt=\"\" src=\"http://" + Settings.getInstance().getSAAnnounceAddress().getHostAddress() + 
	        				"/SA-Announce/" + escapeHtml(notificationData.getImage2URL()) + "\" />");
	        	}
	        }
	        // Replace buttons if it's a poll
	        if (notificationData.getNotificationType() == NotificationTypeEnum.POLL) {
	        	// Each flag marks a slot that no soft key filled, and every slot still flagged
	        	// after the loop has its DISPLAY placeholder set to none.
	        	boolean deleteButton1 = true;
	        	boolean deleteButton2 = true;
	        	boolean deleteButton3 = true;
	        	boolean deleteButton4 = true;
	        	boolean deleteButton5 = true;
	        	boolean deleteButton6 = true;
	        	// On a re-execution the loop is skipped, so all six slots stay flagged and end up
	        	// hidden.
	        	if (!hasExecuted) {
		        	// The Exit check trims the name and ignores case, so " exit " is skipped as
		        	// well.
		        	for (SoftKeyItem softKeyItem : notificationData.getSoftKeyItems()) {
		        		// Skip adding the Exit button
		        		if (softKeyItem.getName().trim().equalsIgnoreCase("Exit"))
		        			continue;
		        		// Only positions 1 to 6 map to slots, and any other position is logged and
		        		// ignored. If two items share a position, the first one consumes the
		        		// placeholders, so the second one's replace calls find nothing.
		        		switch (softKeyItem.getPosition()) {
		        			case 1:
		        				contents = contents.replace("BUTTON1NAME", escapeHtml(softKeyItem.getName()));
		        				contents = contents.replace("BUTTON1URL", escapeHtml(softKeyItem.getURL()));
		        				// Display the button
		        				contents = contents.replace("BUTTON1DISPLAY", "inline-block");
		        				deleteButton1 = false;
		        				break;
		        			case 2:
		        				contents = contents.replace("BUTTON2NAME", escapeHtml(softKeyItem.getName()));
		        				contents = contents.replace("BUTTON2URL", escapeHtml(softKeyItem.getURL()));
		        				// Display the button
		        				contents = contents.replace("BUTTON2DISPLAY", "inline-block");
		        				deleteButton2 = false;
		        				break;
		        			case 3:
		        				contents = contents.replace("BUTTON3NAME", escapeHtml(softKeyItem.getName()));
		        				contents = contents.replace("BUTTON3URL", escapeHtml(softKeyItem.getURL()));
		        				// Display the button
		        				contents = contents.replace("BUTTON3DISPLAY", "inline-block");
		        				deleteButton3 = false;
		        				break;
		        			case 4:
		        				contents = contents.replace("BUTTON4NAME", escapeHtml(softKeyItem.getName()));
		        				contents = contents.replace("BUTTON4URL", escapeHtml(softKeyItem.getURL()));
		        				// Display the button
		        				contents = contents.replace("BUTTON4DISPLAY", "inline-block");
		        				deleteButton4 = false;
		        				break;
		        			case 5:
		        				contents = contents.replace("BUTTON5NAME", escapeHtml(softKeyItem.getName()));
		        				contents = contents.replace("BUTTON5URL", escapeHtml(softKeyItem.getURL()));
		        				// Display the button
		        				contents = contents.replace("BUTTON5DISPLAY", "inline-block");
		        				deleteButton5 = false;
		        				break;
		        			case 6:
		        				contents = contents.replace("BUTTON6NAME", escapeHtml(softKeyItem.getName()));
		        				contents = contents.replace("BUTTON6URL", escapeHtml(softKeyItem.getURL()));
		        				// Display the button
		        				contents = contents.replace("BUTTON6DISPLAY", "inline-block");
		        				deleteButton6 = false;
		        				break;
		        			default:
		        				Log.logger.error("Unknown Softkey Position : " + softKeyItem.getPosition());
		        				break;
		        		}
		        	}
	        	}
	        	if (deleteButton1)
	        		contents = contents.replace("BUTTON1DISPLAY", "none");
	        	if (deleteButton2)
	        		contents = contents.replace("BUTTON2DISPLAY", "none");
	        	if (deleteButton3)
	        		contents = contents.replace("BUTTON3DISPLAY", "none");
	        	if (deleteButton4)
	        		contents = contents.replace("BUTTON4DISPLAY", "none");
		        if (deleteButton5)
		        	contents = contents.replace("BUTTON5DISPLAY", "none");
		        if (deleteButton6)
		        	contents = contents.replace("BUTTON6DISPLAY", "none");
		        // This swap takes effect only if the template contains the label markup character
		        // for character, and otherwise the page is left unchanged.
		        if (hasExecuted)
		        	contents = contents.replace("<label for=\"lataLbl\" id=\"mylabel\">You have not yet selected an answer to this poll</label>",
		        			"<label for=\"lataLbl\" id=\"mylabel\">This poll has already been presented.</label>");
	        }
	        // Write the resulting file to the folder
	        tempFile = new File(resourcePath + File.separator + notificationData.getNotificationID() + ".html");
	        // createNewFile just returns false when the file already exists. FileWriter truncates
	        // it either way.
	        tempFile.createNewFile();
	        FileWriter fileWriter = new FileWriter(tempFile);
	        fileWriter.write(contents);
	        fileWriter.close();
    	} catch (Exception e) {
    		Log.logger.error("Error trying to create HTML page from template: " + e);
    	}
    	
    	// This is null only when the failure occurred before tempFile was assigned. A failure
    	// while writing still returns the file object, whose contents may be incomplete.
    	return tempFile;
    }

    /**
     * Encodes the HTML special characters of a value placed into the page
     * @param value text to encode
     * @return encoded text
     */
    private static String escapeHtml(String value) {
    	// The five characters & < > " ' are replaced, and everything else is copied unchanged. For
    	// example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value throws a
    	// NullPointerException here.
    	StringBuilder builder = new StringBuilder(value.length());
    	for (int i = 0; i < value.length(); i++) {
    		char c = value.charAt(i);
    		switch (c) {
    			case '&': builder.append("&amp;"); break;
    			case '<': builder.append("&lt;"); break;
    			case '>': builder.append("&gt;"); break;
    			case '"': builder.append("&quot;"); break;
    			case '\'': builder.append("&#39;"); break;
    			default: builder.append(c); break;
    		}
    	}
    	return builder.toString();
    }

    /**
     * Close the popup window if it is not already closed
     */
    @Override
    public void StopExecution() {

        // There are three outcomes: the window was never launched and only a warning is logged,
        // the process has already exited and its exit status is logged, or it is still running and
        // gets destroyed.
        try {
            if (popUpWindowProcess == null) { // notification window was never started
                Log.logger.warn("Stop execution called when SWT Window is null.  The notification has never been started.");
            } else { // check whether the window process is still running
            	try {
            		// exitValue throws IllegalThreadStateException while the process is still
            		// running, so returning normally means it has already exited.
            		int status = popUpWindowProcess.exitValue();
            		Log.logger.warn("Attempt to terminate Pop-Up window but it currently does not exist: " + status);
            	} catch (IllegalThreadStateException e) {
            		Log.logger.info("Notification Pop-Up Window is being forcefully closed...");
                	// process has not terminated yet. Remove it
                	popUpWindowProcess.destroy();
            	}
            }
        } catch (Exception exp) {
            Log.logger.error("Could not close Pop-Up Window for SADesktopNotification Command : " + exp);
        }
    }

    /**
     * Gets the notification data.
     * 
     * @return notification data
     */
    public SADesktopNotificationCommandData getNotificationData() {
        // The same instance this command is subscribed to is returned, not a copy.
        return notificationData;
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
     * NotificationData has changed.
     */
    public void dataChange(UUID notificationID) {

        // notify all observers
        for (IDataChangeListener listener : listenerList)
            listener.dataChange(notificationID);
    }
	
}
