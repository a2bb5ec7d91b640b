/*
 * Runs one heartbeat loop per server address. While the shared RegistrationManager reports the
 * client as registered, it sends a heartbeat over SOAP, then sleeps for the configured interval,
 * repeating until stop is called or the thread is interrupted. A SUCCESS reply increments the
 * heartbeat count, and when the reply comes from the saved registered address its fields are
 * copied into Settings and saved. A thrown exception or any other reply records an error, and for
 * the registered address it clears the registration status, which lets the registration task take
 * over again.
 */
package com.ixdator.desktopclient.startup.registration;

import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.soap.HeartbeatResponse;
import com.ixdator.desktopclient.soap.SAAnnounce;
import com.ixdator.desktopclient.status.Status;

import java.net.InetAddress;
import java.util.Date;

import javax.xml.soap.SOAPException;

/**
 * This class sends a regular heart beat to an SA-Announce server while this client is
 * registered.
 * 
 * If the heart beat to the registered SA-Announce server fails, the registration status is reset
 * so that the client registers again.
 * 
 */
public class HeartbeatTask implements Runnable {

    // Used to indicate to this thread whether it should keep running.
    private volatile boolean keepBeating = true;

    /**
     * Shared with the registration task; its volatile status field gates each heartbeat and is
     * cleared here on failure.
     */
    private RegistrationManager registrationManager;

    /**
     * The server this task sends to; compared with the saved registered address to decide whether
     * replies update Settings and whether failures unregister the client.
     */
    private InetAddress serverAddress;

    private SAAnnounce saAnnounce;

    /**
     * Constructor.
     * 
     * @param serverAddress IP address to send the heartbeat to.
     * @param registrationManager Registration manager used to update the registration status.
     */
    public HeartbeatTask(InetAddress serverAddress, RegistrationManager registrationManager) {

        // The manager and address are stored before the SOAP proxy is built, so they are set even
        // when that constructor throws, the proxy stays null and the task is stopped.
        try {
            this.registrationManager = registrationManager;

            this.serverAddress = serverAddress;
            this.saAnnounce = new SAAnnounce(serverAddress);

        } catch (SOAPException e) {
            Log.logger.error("Exception occured trying to initiate standard network SOAP connection, "
                + "unable to initiate HeartbeatTask.");
            Log.logger.error("Exception: " + e);
            // Without a proxy there is nothing to send, so the task does not beat at all
            keepBeating = false;
        }
    }

    /**
     * Method called to tell this thread to stop.
     */
    public void stop() {
        keepBeating = false;
    }

    /**
     * This method does the looping function where it will check if it is registered. If it is, it
     * will send a heartbeat to the SA-Announce server.
     */
    @Override
    public void run() {

        // Naming the pool thread after the server address makes each heartbeat thread identifiable
        // in logs and thread dumps.
        Thread.currentThread().setName("HeartBeat:" + serverAddress.getHostAddress());

        // Loop until we're told not to run, or until the thread is interrupted.
        while (keepBeating) {

            // Make sure this client is registered before sending the heart beat.
            if (registrationManager.registrationStatus == true) {

                try {

                    // Send a heartbeat to the server and record the results.
                    HeartbeatResponse heartbeatResponse = saAnnounce.sendHeartbeat();
                    // An unrecognised status string makes getByValue throw inside handleResponse,
                    // so it lands in the catch below and is handled like a failed send.
                    handleResponse(heartbeatResponse);

                } catch (Exception e) {
                    Log.logger.error("Exception occured whil trying to send heartbeat to "
                        + "SA-Announce(" + serverAddress.getHostAddress() + ") ", e);
                    processHeartbeatFailure(e.toString());
                }
            }

            // Sleep until the next heart beat needs to be sent.
            try {
                // The interval is read again on every pass, so a new value saved from a server
                // reply takes effect at the next sleep; for example, 30 seconds gives a 30000 ms
                // sleep.
                Thread.sleep(Settings.getInstance().getHeartBeatIntervalSeconds() * 1000);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag and clearing keepBeating ends the loop and leaves
                // the pool thread marked as interrupted.
                Thread.currentThread().interrupt();
                keepBeating = false;
            }
        }
    }

    /**
     * Handles the {@link HeartbeatResponse} recieved from the SA-Announce server.
     * 
     * @param heartbeatResponse {@link HeartbeatResponse} object recieved from the SA-Announce
     *        server.
     */
    private void handleResponse(HeartbeatResponse heartbeatResponse) {

        HeartBeatResponseEnum heartBeatResponseEnum =
            HeartBeatResponseEnum.getByValue(heartbeatResponse.getStatus());

        // Any reply other than SUCCESS, such as the client-doesn't-exist error after a server
        // restart, is handled like a failed heartbeat.
        if (heartBeatResponseEnum == HeartBeatResponseEnum.SUCCESS) {

            // Increment the number of successful heart beats; one heartbeat thread runs per
            // server, so the read and the write are made under the Status lock together.
            synchronized (Status.getInstance()) {
                Status.getInstance().setHeartBeatCount(Status.getInstance().getHeartBeatCount() + 1);
            }

            // The Settings are only updated from the registered SA-Announce server's response.
            if (serverAddress.equals(Settings.getInstance().getSAAnnounceAddress())) {

                // Name, description, PKID and the settings-access flag are always taken from the
                // reply; the remaining client settings are taken only when the server says it
                // supplies them.
                Settings settings = Settings.getInstance();

                settings.setClientName(heartbeatResponse.getName());
                settings.setClientDescription(heartbeatResponse.getDescription());
                settings.setPKID(heartbeatResponse.getPKID());
                settings.setAllowClientAccessToSettings(heartbeatResponse
                    .getDesktopClientLocalSettingsAccess());

                if (heartbeatResponse.getDesktopClientSettingsFromServer()) {

                    // Gather the new settings sent from the server and load them into the settings
                    // object.
                    settings.setListeningPort(heartbeatResponse.getDesktopClientHttpPort());
                    settings.setHeartBeatIntervalSeconds(heartbeatResponse
                        .getDesktopClientHeartBeatSeconds());

                    settings.setPopOnAllMessages(heartbeatResponse
                        .getDesktopClientPopToForeground());

                    settings.setStartMinimized(heartbeatResponse
                        .getDesktopClientStartMinimized());

                    settings.setAlwaysOnTop(heartbeatResponse
                        .getDesktopClientAlwaysOnTop());

                    settings.setPlaySoundNotification(heartbeatResponse
                        .getDesktopClientPlaySoundOnMsg());

                    settings.setRetentionDays(heartbeatResponse
                        .getDesktopClientRetentionDays());
                }
                // Saved on every successful reply from the registered server, whether or not the
                // server-supplied block ran.
                settings.save();
            }
        } else {

            Log.logger.error("SA-Announce Server (" + serverAddress.getHostAddress()
                + ") did not accept Heart Beat : " + heartBeatResponseEnum.toString());
            processHeartbeatFailure(heartBeatResponseEnum.toString());

        }
    }

    /**
     * This method handles the heartbeat failure.
     * 
     * @param errorDescription Description of the error to use for the error message.
     */
    private void processHeartbeatFailure(String errorDescription) {

        // The last error text combines the current time and the exception text, and it is recorded
        // for any server, registered or not.
        Status.getInstance().setLastErrorCode(
            "HeartBeat Error: " + new Date().toString() + " : " + errorDescription);

        // Only losing contact with the registered SA-Announce address marks the client as
        // unregistered, which makes the registration task register again.
        if (serverAddress.equals(Settings.getInstance().getSAAnnounceAddress())) {
            Log.logger.error("Lost contact with SA-Announce publisher.  Setting Registration "
                +
                "Status to FALSE.  Restarting registration process.");

            // Goes through the manager's synchronized setter, so the Status registered flag is
            // updated together with the field.
            registrationManager.setRegistrationStatus(false);
        }
    }
}
