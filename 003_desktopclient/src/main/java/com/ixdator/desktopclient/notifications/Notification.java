/*
 * Groups the commands that share one notification ID, derives display state from them, and starts
 * or stops them together. Execute commands set the audio flag, but an exit or RTP-receive-stop
 * item marks a stop notification and clears audio. A desktop notification command supplies type,
 * text, title, prompt and image, and subscribes this object to its data. When that data changes,
 * dataChange rescans the same list and passes the ID on to this object's own listeners.
 */
package com.ixdator.desktopclient.notifications;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.commands.IDataChangeListener;
import com.ixdator.desktopclient.notifications.commands.SACommand;
import com.ixdator.desktopclient.notifications.commands.SADesktopExecuteCommand;
import com.ixdator.desktopclient.notifications.commands.SADesktopNotificationCommand;
import com.ixdator.desktopclient.notifications.commands.SADesktopNotificationCommandData;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItem;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemExit;
import com.ixdator.desktopclient.notifications.commands.executeItems.ExecuteItemRTPReceiveStop;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import javax.swing.ImageIcon;

public class Notification implements IDataChangeListener {
	private UUID notificationID;
	private NotificationTypeEnum notificationType;
	private String notificationText = "";
	private String notificationPrompt = "";
	private String notificationTitle = "";
	private Image notificationImage1;
	private Date creationDate = new Date();
	private boolean isStopNotification;
	private boolean containsAudio;
	private boolean isDesktopNotification;
	private ArrayList<SACommand> saCommandList;
	private ArrayList<IDataChangeListener> listenerList = new ArrayList<IDataChangeListener>();
	
	public Notification(ArrayList<SACommand> SACommandList) {
		notificationType = NotificationTypeEnum.NORMAL;
		analyzeCommands(SACommandList);
	}
	
	/**
	 * Needs a non-empty list, because get(0) throws on an empty one, and the ID is taken from the
	 * first command. Flags are only ever set to true here, except audio, so order matters. For
	 * example, an execute command holding an RTP-receive-stop item followed by a plain execute
	 * command ends with both isStopNotification and containsAudio true.
	 */
	private void analyzeCommands(ArrayList<SACommand> SACommandList) {
		saCommandList = SACommandList;
		notificationID = SACommandList.get(0).getNotificationID();
		for(SACommand saCommand : SACommandList) {
			if(saCommand instanceof SADesktopExecuteCommand) {
				containsAudio = true;
				SADesktopExecuteCommand saDesktopExecuteCommand = (SADesktopExecuteCommand)saCommand;
				ArrayList<ExecuteItem> executeItemList = saDesktopExecuteCommand.getExecuteItems();
				for(ExecuteItem executeItem : executeItemList) {
					if(executeItem instanceof ExecuteItemExit || executeItem instanceof ExecuteItemRTPReceiveStop) {
						isStopNotification = true;
						containsAudio = false;
					}
				}
			} else if(saCommand instanceof SADesktopNotificationCommand) {
				// With several notification commands, the fields of the last one win.
				isDesktopNotification = true;
				SADesktopNotificationCommand saDesktopNotificationCommand = (SADesktopNotificationCommand)saCommand;
				SADesktopNotificationCommandData notificationCommandData = saDesktopNotificationCommand.getNotificationData();
				notificationType = notificationCommandData.getNotificationType();
				notificationText = notificationCommandData.getText();
				notificationTitle = notificationCommandData.getTitle();
				notificationPrompt = notificationCommandData.getPrompt();
				notificationImage1 = notificationCommandData.getImage1();
				// Registers this object so that edits to the data reach dataChange, which reruns
				// this scan.
				notificationCommandData.subscribe(this);
			}
		}
	}
	
	public void start(){
		Log.logger.info("Starting Notification : "+notificationID);
		try {
			// The loop sits inside the try, so one failing command skips all later ones; the error
			// is logged, not rethrown.
			for(SACommand saCommand : saCommandList) {
				saCommand.Execute();
			}
		} catch( Exception e ) {
			Log.logger.error("Exception occurred starting Notification : "+notificationID+" : "+e);
		}
	}
	
	public void stop() {
		Log.logger.info("Stopping Notification : "+notificationID);
		try {
			for(SACommand saCommand : saCommandList) {
				saCommand.StopExecution();
			}
		} catch( Exception e ) {
			Log.logger.error("Exception occurred stopping Notification : "+notificationID+" : "+e);
		}
	}
	
	public NotificationTypeEnum getType() {
		return notificationType;
	}
	
	public UUID getNotificationID() {
		return notificationID;
	}
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public String getText() {
		return notificationText;
	}
	
	public Boolean containsAudio() {
		return containsAudio;
	}
	
	/**
	 * Overrides the scanned value until the next dataChange rescan, which may set it back to true.
	 */
	public void containsAudio(Boolean hasAudio) {
		containsAudio = hasAudio;
	}
	
	public Boolean isStopNotification() {
		return isStopNotification;
	}
	
	public Boolean isDesktopNotification() {
		return isDesktopNotification;
	}
	
	public ImageIcon getImage1() {
		return new ImageIcon(notificationImage1);
	}
	
	public String getTitle() {
		return notificationTitle;
	}
	
	public String getPrompt() {
		return notificationPrompt;
	}
	
	/**
	 * Returns the live list, the same one that addCommands appends to and that start and stop
	 * iterate.
	 */
	public ArrayList<SACommand> getCommands() {
		return saCommandList;
	}
	
	/**
	 * Added commands are not scanned for flags or text until dataChange runs.
	 */
	public void addCommands(ArrayList<SACommand> commands) {
		saCommandList.addAll(commands);
	}
	
	public void subscribe(IDataChangeListener listener) {
		// Equal listeners are ignored, so each is notified at most once per change.
		if(!listenerList.contains(listener)) {
			listenerList.add(listener);
		}
	}
	
	public void unsubsrcibe(IDataChangeListener listener) {
		listenerList.remove(listener);
	}

	@Override
	public void dataChange(UUID notificationID) {
		// Scans again before notifying, so listeners read the updated text and flags.
		analyzeCommands(saCommandList);
		for(IDataChangeListener listener : listenerList) {
			listener.dataChange(notificationID);
		}
	}
}
