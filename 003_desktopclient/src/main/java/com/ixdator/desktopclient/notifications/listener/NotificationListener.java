/*
 * Runs an embedded HTTP server on the configured listening port. Only requests from the configured
 * server addresses are accepted. Each accepted body is read into one string and handed to a
 * NotificationReceivedTask on the shared executor, and the reply is sent at once. The constructor
 * subscribes to Settings, so a change of listening port stops and then restarts the server.
 */
package com.ixdator.desktopclient.notifications.listener;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ixdator.desktopclient.audio.RTPAudioListener;
import com.ixdator.desktopclient.logging.Log;
import com.ixdator.desktopclient.settings.ISettingsChangedListener;
import com.ixdator.desktopclient.settings.Settings;
import com.ixdator.desktopclient.settings.SettingsEnum;
import com.ixdator.desktopclient.status.Status;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

/**
 * A HTTP listener for incoming notifications.
 *
 */
public class NotificationListener implements HttpHandler, ISettingsChangedListener {
    
    /**
     * Null until start creates a server, and set back to null by stop; stop relies on that null
     * check.
     */
    HttpServer httpServer;
    /**
     * The same executor runs both the server's request handling and the parsing tasks that
     * requests submit.
     */
    Executor threadPool;
    
    public NotificationListener(Executor threadpool) {
        this.threadPool = threadpool;
        // Settings calls settingsChanged on its own new thread, so a restart happens off the
        // caller's thread.
        Settings.getInstance().subscribe(this);
    }
    
    
    public void start() {
        try {
            // Only a port is given, so the server binds every local address; backlog 0 lets the
            // system pick its default.
            InetSocketAddress socketAddress = new InetSocketAddress(Settings.getInstance().getListeningPort());
            httpServer = HttpServer.create(socketAddress, 0);
            httpServer.setExecutor(this.threadPool);
            httpServer.createContext("/", this);
            httpServer.start();
        }
        catch (IOException e) {
            // If binding fails, httpServer is never assigned, so the client keeps running without
            // a listener and the status bar says so.
            Log.logger.error("Could not start the HTTP Server.  Cannot receive commands from SA-Announce. : " + e);
            Status.getInstance().setStatusBarText("Could not listen on port " + Settings.getInstance().getListeningPort() + ".  Cannot receive commands from SA-Announce.");
        }
    }
    
    
    public void stop() {
        if (this.httpServer != null) {
            // A delay of 0 closes the server without waiting for exchanges still in progress.
            this.httpServer.stop(0);
            this.httpServer = null;
        }
    }

    
    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        Log.logger.info("Received HTTP Request : " + httpExchange.getRequestMethod() + " " + httpExchange.getRequestURI() + " From : " + httpExchange.getRemoteAddress().getAddress().getHostAddress());
        
        // Only the SA-Announce servers this client is configured with may send it commands
        if (!Settings.getInstance().getSAAnnounceAddressList().contains(httpExchange.getRemoteAddress().getAddress())) {
            Log.logger.warn("Refused HTTP Request from " + httpExchange.getRemoteAddress().getAddress().getHostAddress() + " : not a configured SA-Announce server");
            // The -1 length sends a 403 with no body; with an empty address list every request
            // ends here.
            httpExchange.sendResponseHeaders(403, -1);
            httpExchange.close();
            return;
        }
        
        String responseString = "";
        // The server sends the command XML as UTF-8
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpExchange.getRequestBody(), StandardCharsets.UTF_8));
        String htmlBodyString = "";
        String line = null;
        // readLine drops line breaks, so the lines are joined without separators; for example
        // "a\nb" becomes "ab".
        while ( (line = bufferedReader.readLine()) != null) {
            htmlBodyString += line;
        }
        
        NotificationReceivedTask notificationReceivedTask = new NotificationReceivedTask(htmlBodyString);
        // Parsing runs later on the executor, so the 200 reply below does not say whether the
        // commands were valid.
        this.threadPool.execute(notificationReceivedTask);
        
        // The reply carries the current RTP packet count in the packets_received attribute.
        responseString = "<HTML><BODY packets_received='" + RTPAudioListener.getInstance().getRTPPacketsReceived() + "'>OK</BODY></HTML>";
        
        // The content length must be sent before the body is written.
        httpExchange.sendResponseHeaders(200, responseString.length());
        httpExchange.getResponseBody().write(responseString.getBytes());
        httpExchange.getResponseBody().close();
     }


    @Override
    public void settingsChanged(SettingsEnum setting) {
        // Only a port change restarts the server; every other setting is ignored here.
        if (setting.equals(SettingsEnum.LISTENING_PORT)) {
            this.stop();
            this.start();
        }
        
    }

}
