/*
 * Turns one request body into a notification on an executor thread. It splits the body on "XML=",
 * builds one SACommand per piece through SACommandFactory, wraps the list in a Notification,
 * records it in History and then starts it. Any exception drops the whole notification and logs
 * the raw body.
 */
package com.ixdator.desktopclient.notifications.listener;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.Notification;
import com.ixdator.desktopclient.notifications.commands.SACommand;
import com.ixdator.desktopclient.notifications.commands.SACommandFactory;
import com.ixdator.desktopclient.notifications.history.History;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * This class takes care of parsing the incoming HTTP Request and create a Notification object from the request body.
 *
 */
public class NotificationReceivedTask implements Runnable {
    
    /**
     * The whole request body, with its line breaks already removed by the listener.
     */
    String htmlBodyString;
    
    NotificationReceivedTask(String html) {
        this.htmlBodyString = html;
    }
    

    @Override
    public void run() {
        try {
            ArrayList<SACommand> saCommandList = new ArrayList<SACommand>();
            Scanner scanner = new Scanner(this.htmlBodyString);
            scanner.useDelimiter("XML=");   //commands are preceeded by 'XML='
            // For example "XML=<a/>XML=<b/>" gives the two tokens "<a/>" and "<b/>". Text before
            // the first delimiter also becomes a token, and an empty body gives an empty command
            // list.
            while (scanner.hasNext()) {
                String xmlString = scanner.next();
                
                SACommand saCommand = SACommandFactory.buildCommand(xmlString);
                
                saCommandList.add(saCommand);
            }
            scanner.close();
            
            Notification notification = new Notification(saCommandList);
            // The notification goes into History before it starts.
            History.getInstance().addNotification(notification);
            notification.start();
        }
        catch (Exception e) {
            // A single failing command discards every command in the same body.
            Log.logger.error("Could not create Notification from HTTP body : " + this.htmlBodyString);
            Log.logger.error(e);
        }
        
    }

}
