package com.ixdator.desktopclient.notifications.commands.executeItems;

import java.util.UUID;

public class ExecuteItemURL extends ExecuteItem {

	public ExecuteItemURL(String url, int priority, UUID notificationID) {
		super(url, priority, notificationID);
	}

	@Override
	public void execute() {
	}

	@Override
	public void stop() {
	}
}
