/*
 * Receives RTP audio from the address and port parsed out of an rtpmrx URL: execute has the shared
 * RTPAudioListener start listening with this item's priority, and stop ends listening for the same
 * notification ID.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.audio.RTPAudioListener;

import java.net.InetAddress;
import java.util.UUID;

public class ExecuteItemRTPMulticastReceive extends ExecuteItem {

	InetAddress inetAddress;
	int port;

	public ExecuteItemRTPMulticastReceive(InetAddress inetAddress, int port, String urlString,
			int priority, UUID notificationID) {
		super(urlString, priority, notificationID);

		this.inetAddress = inetAddress;
		this.port = port;
	}

	@Override
	public void execute() {
		RTPAudioListener.getInstance().startListening(inetAddress, port, priority, notificationID);
	}

	@Override
	public void stop() {
		RTPAudioListener.getInstance().stopListening(notificationID);
	}
}
