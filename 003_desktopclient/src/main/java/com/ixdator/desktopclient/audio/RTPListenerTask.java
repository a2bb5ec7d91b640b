/*
 * Receives RTP datagrams on a UDP port until stop is called, parses each one, and hands its
 * payload to the shared G.711 player. The socket joins the given address as a multicast group
 * unless that address is this host's own. The packet count is volatile, so other threads can read
 * it while run loops.
 */
package com.ixdator.desktopclient.audio;

import com.ixdator.desktopclient.logging.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RTPListenerTask implements Runnable {

    private InetAddress inetAddress;
    private int port = 0;
    private AudioPlayerG711 audioPlayerG711;
    private volatile int rtpPacketsReceived = 0;
    private volatile boolean go = true;
    private volatile MulticastSocket multicastSocket = null;

    public RTPListenerTask(InetAddress inetAddress, int port) {
        this.inetAddress = inetAddress;
        this.port = port;
        audioPlayerG711 =  AudioPlayerG711.getInstance();
    }

    @Override
    public void run() {
        // If no socket could be created, run returns at once without opening the audio line.
        multicastSocket = settupSocket();
        if (multicastSocket != null) {
            // Buffer for DatagramPacket
            byte[] udpPayload = new byte[1000];

            // Single packet reused for every received RTP datagram
            DatagramPacket udpDatagramPacket = new DatagramPacket(udpPayload, udpPayload.length);
            audioPlayerG711.openLine();
            while (go) {
                try {
                    multicastSocket.receive(udpDatagramPacket);
                    RTPPacket rtpPacket = RTPReader.read(udpDatagramPacket);
                    // Written only by this thread; volatile lets getRTPPacketsReceived on other
                    // threads see each new count.
                    rtpPacketsReceived = rtpPacketsReceived + 1;
                    byte[] g711ByteArray = rtpPacket.getPayload();
                    audioPlayerG711.play(g711ByteArray);

                } catch (SocketTimeoutException ex) {
                    audioPlayerG711.closeLine();
                    Log.logger.error("SocketTimeoutException while waiting for RTP Audio : " + ex);

                } catch (IOException ex) {
                    // After stop closes the socket, the blocked receive throws a SocketException,
                    // which is an IOException, and lands here. The loop then sees go is false and
                    // exits.
                    Log.logger.error("IOException occured while listening for RTP Audio : " + ex);
                } catch (IllegalArgumentException ex) {
                    // A datagram too short for an RTP header is skipped; the stream goes on.
                    Log.logger.error("Discarded a datagram that is not an RTP packet : " + ex);
                }
            }
            if (multicastSocket != null) {
                try {
                    multicastSocket.close();
                }
                catch(Exception ex) {
                    Log.logger.error("problem closing RTP listening socket", ex);
                }
            }
             audioPlayerG711.closeLine();
        }
    }

    /**
     * Binds port on all local interfaces and joins a group only for an address that is not this
     * host's. A failed local host lookup closes the socket and returns null. Any other IOException
     * returns whatever the field holds, which is null only when the socket itself failed.
     */
    private MulticastSocket settupSocket() {
        try {

            multicastSocket = new MulticastSocket(port);
            if (inetAddress.equals(InetAddress.getLocalHost())) {
                Log.logger.info("Listening for RTP Audio on address : " + inetAddress.getHostAddress() + ":" + port);
            } else {
                multicastSocket.joinGroup(inetAddress);
                Log.logger.info("Listening for RTP Audio on Multicast address : " + inetAddress.getHostAddress() + ":" + port);
            }

        } catch (UnknownHostException ex) {
            Log.logger.error("Could not obtain the local host IP Address : " + ex);
            // run gets no socket to close, so it is released here
            multicastSocket.close();
            return null;
        } catch (IOException ex) {
            Log.logger.error("Exception occured creating RTP listening socket : " + ex);

        }
        return multicastSocket;
    }

    /**
     * Clearing go before closing lets the loop exit once the close breaks it out of receive. When
     * run has no socket yet, or could not make one, there is nothing to close.
     */
    public void stop() {
        go = false;
        MulticastSocket socket = multicastSocket;
        if (socket != null)
            socket.close();
    }

    public int getRTPPacketsReceived() {
        return rtpPacketsReceived;
    }
}
