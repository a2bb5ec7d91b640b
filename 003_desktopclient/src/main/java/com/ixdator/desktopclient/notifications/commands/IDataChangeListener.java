/*
 * Callback that a changed item uses to report its ID, implemented and forwarded by Notification.
 */
package com.ixdator.desktopclient.notifications.commands;

import java.util.UUID;

public interface IDataChangeListener {
	
	public void dataChange(UUID itemId);
}
