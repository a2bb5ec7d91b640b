/*
 * Receives RTP audio from the address and port parsed out of an rtprx URL. execute logs the start
 * and has the shared RTPAudioListener listen with this item's priority; stop ends listening for
 * the same notification ID.
 */
package com.ixdator.desktopclient.notifications.commands.executeItems;

import com.ixdator.desktopclient.audio.RTPAudioListener;
import com.ixdator.desktopclient.logging.Log;

import java.net.InetAddress;
import java.util.UUID;

public class ExecuteItemRTPUnicastReceive extends ExecuteItem {

	InetAddress inetAddress;
	int port;

	public ExecuteItemRTPUnicastReceive(InetAddress inetAddress, int port, String urlString, 
			int priority, UUID notificationID) {
		super(urlString, priority, notificationID);

		this.inetAddress = inetAddress;
		this.port = port;
	}

	@Override
	public void execute() {
		Log.logger.info("Starting Audio for notification : " + notificationID);
		RTPAudioListener.getInstance().startListening(inetAddress, port, priority, notificationID);
	}

	@Override
	public void stop() {
		RTPAudioListener.getInstance().stopListening(notificationID);
	}
}
