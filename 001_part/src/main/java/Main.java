/*
 * Listens for TCP on port 5678 and hands each accepted connection to a new ClientServicerTask
 * thread, which replies with DHCP option 72 addresses. Command-line arguments, if given, become
 * the local addresses every task uses; otherwise each task discovers addresses itself. The accept
 * loop never ends on its own; only a failure to bind or to accept stops the process.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 *
 * DHCPServer
 * ----------
 *
 * This java program uses the dhcp4java library to send out DHCP requests.
 * It creates a ServerSocket listening on port 5678 and listens for incoming connections.
 * Upon receiving a connection, a thread is started in which a DHCP query is made.
 * The response contains DHCP OPTION 72 which provides a list of SA-Announce servers.
 * The response of this query is then sent back to the client over the TCP connection.
 *
 * To execute:  java -jar DHCPServer.jar <IP_Address_To_Use> ...
 * (Local IP Addresses to use are optional.  If no address is provided, the addresses of the local network interfaces are used.)
 *
 */

public class Main {

    public static void main(String[] args) {

        try {
            Log.logger.info("Starting DHCPServer.");

            // Built once and shared by every task, which only read it, so it must be complete
            // before the accept loop starts.
            ArrayList<InetAddress> localAddressList = new ArrayList<InetAddress>();

            // Allow users to provide their own address to send DHCP request from.
            // An argument that is not an address is logged and skipped; the others are still used.
            if (args.length > 0) {
                for(String address : args) {
                    try {
                        localAddressList.add(InetAddress.getByName(address));

                    } catch (UnknownHostException ex) {
                        Log.logger.error("Command Line argument was not an IP Address (IPv4 dotted decimal format)",ex);
                    }
                }
            }

            ServerSocket serverSocket = null;
            try {
                // Binding fails if another process holds port 5678; the process then exits with
                // status -1.
                serverSocket = new ServerSocket(5678);
            } catch (IOException e) {
                Log.logger.error("Could not listen on port: 5678",e);
                System.exit(-1);
            }

            Log.logger.info("Listening on port: 5678");

            // Accept connections and service each one on its own thread.
            while (true) {
                Socket clientSocket = null;
                try {
                    // Blocks until a client connects; each client gets its own thread, so a slow
                    // DHCP query does not hold up later clients.
                    clientSocket = serverSocket.accept();
                    Log.logger.info("Accepting request from: " + clientSocket.getInetAddress().getHostName());

                    ClientServicerTask clientServicerTask = new ClientServicerTask(clientSocket, localAddressList);
                    Thread clientServicerThread = new Thread(clientServicerTask);
                    clientServicerThread.start();

                } catch (IOException e) {
                    // Any accept error closes the listener and exits the whole process, which also
                    // ends threads still serving clients.
                    Log.logger.error("Accept failed: 5678",e);
                    serverSocket.close();
                    System.exit(-1);
                }
            }

        } catch (Exception e)
        {
            // Catches anything raised outside the inner handlers, such as a runtime exception, and
            // exits with status -1.
            Log.logger.error("DHCPServer failed.",e);
            System.exit(-1);
        }
    }
}
