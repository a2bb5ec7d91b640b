/*
 * Placeholder item whose execute and stop do nothing; the factory returns it whenever a URL cannot
 * be used.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import java.util.UUID;

public class ExecuteItemEmpty extends ExecuteItem{
	
	public ExecuteItemEmpty(String url, int priority, UUID notificationID){
		super(url,  priority, notificationID);
	}

	@Override
	public void execute() {
	}

	@Override
	public void stop() {
	}
}
