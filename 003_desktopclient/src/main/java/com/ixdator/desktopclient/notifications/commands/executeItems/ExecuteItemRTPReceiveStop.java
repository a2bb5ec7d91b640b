/*
 * Built for the rtprx:stop URL; execute tells the shared RTPAudioListener to stop listening for
 * this item's notification ID, and stop does nothing.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.audio.RTPAudioListener;

import java.util.UUID;

public class ExecuteItemRTPReceiveStop extends ExecuteItem {

	public ExecuteItemRTPReceiveStop(String url, int priority,
			UUID notificationID) {
		super(url, priority, notificationID);
	}

	@Override
	public void execute() {
		RTPAudioListener.getInstance().stopListening(notificationID);
	}

	@Override
	public void stop() {
	}

}
