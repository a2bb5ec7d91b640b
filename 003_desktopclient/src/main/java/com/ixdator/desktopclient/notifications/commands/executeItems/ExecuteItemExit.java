/*
 * Stops the notification this item belongs to, found by its ID in History.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.notifications.history.History;

import java.util.UUID;

public class ExecuteItemExit extends ExecuteItem {

	public ExecuteItemExit(String url, int priority, UUID notificationID) {
		super(url, priority, notificationID);
	}

	@Override
	public void execute() {
		try {
			Log.logger.info("Stopping Notification : " + this.notificationID);
			// If the ID is not stored, getNotification returns null, and the resulting exception
			// is only logged by the catch below.
			History.getInstance().getNotification(notificationID).stop();
		}
		catch (Exception ex) {
			Log.logger.error("Exception occured while attempting to stop Notification : " + this.notificationID + " : " + ex);
		}
	}

	@Override
	public void stop() {
	}

}
