/*
 * Keeps at most one RTP audio stream playing at a time, chosen by priority, where a lower number
 * wins. Starting a stream stops the current one and runs a new listener task on its own thread.
 * Stopping requires the notification ID that started the stream.
 */
package com.ixdator.desktopclient.audio;

import com.ixdator.desktopclient.logging.Log;

import java.net.InetAddress;
import java.util.UUID;

public class RTPAudioListener {

    private static final RTPAudioListener instance = new RTPAudioListener();
    private boolean isListening = false;
    /**
     * 100 means idle; stopListening restores it, so the next request up to 100 can start.
     */
    private int currentPriority = 100;
    public String packetsRx = "0";

    /**
     * Starts as a random non-null ID, so stopListening has something to compare against before any
     * stream starts.
     */
    private UUID currentNotificationID = UUID.randomUUID();
    private RTPListenerTask rtpListenerTask;

    private RTPAudioListener() {
    }

    public static RTPAudioListener getInstance() {
        return instance;
    }

    public void startListeningMuliticast(InetAddress inetAddress, int port, int priority, UUID notificationID) {
        // A request wins when its priority is equal to or lower than the current one. With 40
        // playing, 30 or 40 replaces it and 50 is ignored. The stop call passes the current ID, so
        // a running task is always stopped first.
        if (priority <= currentPriority) {
            stopListening(currentNotificationID);
            currentNotificationID = notificationID;
            currentPriority = priority;
            rtpListenerTask = new RTPListenerTask(inetAddress, port);
            new Thread(rtpListenerTask).start();
            isListening = true;
        }
    }

    public void startListening(InetAddress inetAddress, int port, int priority, UUID notificationID) {
        if (priority <= currentPriority) {
            stopListening(currentNotificationID);
            currentNotificationID = notificationID;
            currentPriority = priority;
            rtpListenerTask = new RTPListenerTask(inetAddress, port);
            new Thread(rtpListenerTask).start();
            isListening = true;
        }
    }

    public void stopListening(UUID notificationID) {
        // Only stop if stopping the current notification being listened for
        if (currentNotificationID.equals(notificationID) && rtpListenerTask != null) {
            rtpListenerTask.stop();
            rtpListenerTask = null;
            Log.logger.info("Stopped Listening for RTP Audio for notification: " + currentNotificationID);
            isListening = false;
            currentPriority = 100;
        }
    }

    public boolean isListening() {
        return isListening;
    }

    public UUID getCurrentNotification() {
        return currentNotificationID;
    }

    public int getRTPPacketsReceived() {
        if (rtpListenerTask != null) {
            return rtpListenerTask.getRTPPacketsReceived();
        }
        return 0;
    }
}
