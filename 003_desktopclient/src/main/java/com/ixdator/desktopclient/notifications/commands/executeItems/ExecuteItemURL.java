package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.logging.Log;

import java.awt.Desktop;
import java.net.URI;
import java.util.UUID;

public class ExecuteItemURL extends ExecuteItem {

	public ExecuteItemURL(String url, int priority, UUID notificationID) {
		super(url, priority, notificationID);
	}

	@Override
	public void execute() {
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Desktop.getDesktop().browse(new URI(urlString));
				} catch (Exception e1)
				{
					Log.logger.error("Could not open URL " + urlString + " : " + e1);
				}
			}
		}).start();
	}

	@Override
	public void stop() {
	}
}
