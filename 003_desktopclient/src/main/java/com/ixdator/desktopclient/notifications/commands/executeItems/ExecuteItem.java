/*
 * Base for the actions a notification can carry: each holds its URL, priority and owning
 * notification ID, and subclasses define what execute starts and what stop undoes.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import java.util.UUID;

public abstract class ExecuteItem {
	protected int priority = 2;
	protected String urlString = "";
	protected UUID notificationID = null;

	public ExecuteItem(String urlString, int priority, UUID notificationID) {
		super();
		this.urlString = urlString;
		this.priority = priority;
		this.notificationID = notificationID;
	}

	public int getPriority() {
		return priority;
	}

	public String getURL() {
		return urlString;
	}

	public UUID getNotificationID() {
		return notificationID;
	}

	public abstract void execute();
	public abstract void stop();
}
