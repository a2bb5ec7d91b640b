/*
 * Base type for a command tied to one notification ID, with Execute and StopExecution that
 * Notification calls across its list.
 */
package com.ixdator.desktopclient.notifications.commands;

import java.util.UUID;

public abstract class SACommand {
	protected UUID notificationID;
	
	public SACommand(UUID notificationID) {
		this.notificationID = notificationID;
	}
	
	public UUID getNotificationID() {
		return notificationID;
	}
	
	abstract public void Execute();
	abstract public void StopExecution();
}
