/*
 * Answers one TCP client by sending a DHCPINFORM broadcast for each chosen local IPv4 address and
 * writing back the addresses found in option 72 of the replies. run picks the address list (the
 * one passed in, or interfaces discovered on the spot), calls MakeDHCPRequestUsingLocalAddress
 * once per address in turn, merges the results without duplicates, then writes them to the socket
 * one per line and closes it. Each request can wait up to about ten seconds, so a client may wait
 * that long per local address. Failures are logged and give fewer or no lines rather than an
 * exception.
 */
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.dhcp4java.DHCPConstants;
import org.dhcp4java.DHCPOption;
import org.dhcp4java.DHCPPacket;

class ClientServicerTask implements Runnable {

    /**
     * Connection owned by this task; run closes it after writing the reply.
     */
    Socket socket;
    /**
     * The same list object is handed to every task by Main and is only read here; null or empty
     * means interfaces are discovered on each run.
     */
    ArrayList<InetAddress> myLocalAddressList;

    public ClientServicerTask(Socket socket, ArrayList<InetAddress> ipAddressList) {
        this.socket = socket;
        myLocalAddressList = ipAddressList;
    }

    @Override
    public void run() {

        ArrayList<InetAddress> localAddressList = null;

        // Caller-supplied addresses take priority; otherwise discovery repeats for every
        // connection, so interface changes between clients are picked up.
        if (myLocalAddressList != null && myLocalAddressList.size() != 0) {
            localAddressList = myLocalAddressList;
        } else {
            localAddressList = getLocalAddressList();
            Log.logger.debug("Local Address Count: " + localAddressList.size());
        }

        ArrayList<InetAddress> option72AddressList = new ArrayList<InetAddress>();
        for (InetAddress localAddress : localAddressList) {
            Log.logger.info("Trying DHCP query for: " + localAddress.toString());
            ArrayList<InetAddress> returnedAddressList = MakeDHCPRequestUsingLocalAddress(localAddress);
            for (InetAddress returnedAddress : returnedAddressList) {
                if (!option72AddressList.contains(returnedAddress)) {
                    option72AddressList.add(returnedAddress);
                }
            }
        }

        try {
            // Autoflush is on, so each println reaches the socket at once; an empty list sends
            // nothing and the client only sees the connection close.
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            for (InetAddress inetAddress : option72AddressList) {
                out.println(inetAddress.getHostAddress());
            }
            // Closing the writer closes the socket's output stream, which closes the socket as
            // well; any failure here is only logged.
            out.close();
            socket.close();
        } catch (Exception e) {
            Log.logger.error("Could NOT send DHCP addresses to client.", e);
        }

    }


    /**
     * Collects every IPv4, non-loopback address on interfaces that are up, not loopback, not
     * virtual subinterfaces, and whose names pass the checks below. On an exception the addresses
     * gathered so far are returned, so the result may be partial or empty but is never null.
     */
    private ArrayList<InetAddress> getLocalAddressList() {
        ArrayList<InetAddress> localIPAddressList = new ArrayList<InetAddress>();
        try {

            Enumeration<NetworkInterface> NICs = NetworkInterface.getNetworkInterfaces();
            while (NICs.hasMoreElements()) {
                NetworkInterface NIC = NICs.nextElement();

                Log.logger.info("Found NIC name: " + NIC.getName() + " Display Name: " + NIC.getDisplayName() + " isLoopBack: " + NIC.isLoopback() + " isVirtual: " + NIC.isVirtual());
                if (NIC.isLoopback()) {
                    Log.logger.info("Ignoring NIC because it is looback.");
                    continue;
                }
				if(!NIC.isUp()) {
					Log.logger.info("Ignoring NIC because it is not up and running.");
                    continue;
				}
                if (NIC.isVirtual()) {
                    Log.logger.info("Ignoring NIC because it is Virtual.");
                    continue;
                }
                // An interface is skipped if "vm" or "VM" appears anywhere in either name, its
                // display name starts with lowercase "v", or its name starts with uppercase "V":
                // one displayed as "virtual adapter" is skipped, while one named "eth0" and
                // displayed "Ethernet" passes.
                if (NIC.getName().contains("vm") ||
                        NIC.getName().contains("VM") ||
                        NIC.getDisplayName().contains("vm") ||
                        NIC.getDisplayName().contains("VM") ||
                        NIC.getDisplayName().startsWith("v") ||
                        NIC.getName().startsWith("V")) {
                    Log.logger.info("Ignoring NIC because it appears to be Virtual.");
                    continue;
                }

                Enumeration<InetAddress> inetAddresses = NIC.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();

                    Log.logger.info("IP Addresses: " + inetAddress.getHostAddress() + " was found on NIC: " + NIC.getDisplayName());

                    // Only IPv4 addresses are kept because each one later goes into the four-byte
                    // ciaddr field of a DHCPv4 packet.
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        Log.logger.info("address found: " + inetAddress.getHostAddress());
                        localIPAddressList.add(inetAddress);
                    } else {
                        Log.logger.info("Address " + inetAddress.getHostAddress() + " is IPv6 or loopback...ignoring.");
                    }
                }
            }

        } catch (Exception e) {
            Log.logger.error("Could NOT obtain first non loopback address.", e);
        }
        return localIPAddressList;
    }

    /**
     * Appends each byte of the hardware address of the interface holding the local host address as
     * a signed decimal with no separator, so bytes 0x00 0x1A 0xAB give "026-85". On any failure,
     * including no matching interface or no hardware address, it returns what was built so far,
     * possibly "".
     */
    private String getMACAddress() {
        String MACString = "";
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            byte[] macByteArray = networkInterface.getHardwareAddress();

            for (byte macByte : macByteArray) {
                MACString = MACString + String.valueOf(macByte);
            }
        } catch (Exception e) {
            Log.logger.error("Could NOT obtain MAC Address.", e);
        }
        return MACString;
    }




    /**
     * Sends one DHCPINFORM from the DHCP client port to the broadcast address and returns the
     * option 72 addresses of the first reply whose transaction ID matches. Any failure, including
     * a timeout, bind error or parse error, is logged and gives an empty list; the socket is
     * closed on both paths because the close sits after the catch.
     */
    private ArrayList<InetAddress> MakeDHCPRequestUsingLocalAddress(InetAddress localAddress) {
        ArrayList<InetAddress> returnList = new ArrayList<InetAddress>();
        DatagramSocket datagramSocket = null;
        try {

            DHCPPacket dhcpPacket = new DHCPPacket();
            // BOOTREQUEST over Ethernet
            dhcpPacket.setOp(DHCPConstants.BOOTREQUEST);
            dhcpPacket.setHtype(DHCPConstants.HTYPE_ETHER);
            dhcpPacket.setHlen((byte) 6);
            dhcpPacket.setHops((byte)0);

            // A fresh random transaction ID per request lets the receive loop tell this reply
            // apart from replies to other DHCP traffic on the network.
            int nextTransactionID = new SecureRandom().nextInt();
            dhcpPacket.setXid(nextTransactionID);
            dhcpPacket.setSecs((short)0);
            dhcpPacket.setFlags((short) 0);

            // DHCPINFORM carries the client's existing address in ciaddr, because the client
            // already has an address and asks only for parameters.
            dhcpPacket.setCiaddr(localAddress);
            dhcpPacket.setYiaddrRaw(new byte[4]);
            dhcpPacket.setGiaddrRaw(new byte[4]);
            dhcpPacket.setChaddr(null);
            dhcpPacket.setSname(null);
            dhcpPacket.setFile(null);


            // Option 53 (message type) = DHCPINFORM, option 55 (parameter request list) asks for option 72
            DHCPOption informOption = new DHCPOption(DHCPConstants.DHO_DHCP_MESSAGE_TYPE, new byte[]{DHCPConstants.DHCPINFORM});
            DHCPOption requestListOption = new DHCPOption(DHCPConstants.DHO_DHCP_PARAMETER_REQUEST_LIST, new byte[]{DHCPConstants.DHO_WWW_SERVER});
            dhcpPacket.setOptions(new DHCPOption[]{informOption,requestListOption});

            Log.logger.info("Querying DHCP.");
            Log.logger.debug(dhcpPacket.toString());

            byte[] payload = dhcpPacket.serialize();
            // The dhcp.server, dhcp.server.port and dhcp.client.port system properties point the query
            // elsewhere, such as at a DHCP server on this machine run as a normal user.
            DatagramPacket datagramPacket = new DatagramPacket(payload, payload.length, InetAddress.getByName(System.getProperty("dhcp.server", "255.255.255.255")), Integer.getInteger("dhcp.server.port", DHCPConstants.BOOTP_REQUEST_PORT));
            // The socket binds port 68 (or dhcp.client.port) on all local addresses, not on localAddress; localAddress
            // reaches the server only through ciaddr. If the port is taken, the bind error lands
            // in the catch below.
            datagramSocket = new DatagramSocket(Integer.getInteger("dhcp.client.port", DHCPConstants.BOOTP_REPLY_PORT));
            datagramSocket.send(datagramPacket);

            byte[] buffer = new byte[2048];
            DatagramPacket responseDatagramPacket = new DatagramPacket(buffer, buffer.length);
            datagramSocket.setSoTimeout(10000);  // Block on datagramSocket.receive() for 10 seconds before timing out
            // The deadline makes ten seconds a total budget for the loop instead of a fresh ten
            // seconds after every stray packet.
            long deadline = System.currentTimeMillis() + 10000;
            DHCPPacket responseDHCPPacket = null;
            while (responseDHCPPacket == null) {
                // A timeout throws SocketTimeoutException out of the loop into the catch, which
                // yields an empty result.
                datagramSocket.receive(responseDatagramPacket);
                DHCPPacket candidatePacket = DHCPPacket.getPacket(responseDatagramPacket);
                if (candidatePacket.getXid() == nextTransactionID) {
                    responseDHCPPacket = candidatePacket;
                } else {
                    Log.logger.debug("Ignoring DHCP response with unexpected transaction ID.");
                    // Example: a reply with another ID arrives after 3000 ms, leaving about 7000
                    // ms for the next receive. Stopping when remaining is at most zero also keeps
                    // setSoTimeout from receiving 0, which would let receive block with no limit.
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        throw new SocketTimeoutException("No DHCP response with the expected transaction ID was received.");
                    }
                    datagramSocket.setSoTimeout((int) remaining);
                    // receive shrinks the packet length to the size of the last datagram, so it is
                    // reset to the full buffer before reading again.
                    responseDatagramPacket.setLength(buffer.length);
                }
            }
            DHCPOption option72 = responseDHCPPacket.getOption(DHCPConstants.DHO_WWW_SERVER);

            Log.logger.info("DHCP request successful.");
            Log.logger.debug(responseDHCPPacket.toString());

            if(option72 == null) {
                Log.logger.warn("DHCP OPTION 72 ('WWW SERVER') was not present in DHCP response.");
            } else {
                // Option 72 holds a run of four-byte IPv4 addresses, each turned into one
                // InetAddress.
                InetAddress[] addressArray = option72.getValueAsInetAddrs();
                List<InetAddress> addressList = Arrays.asList(addressArray);
                Log.logger.info("DHCP OPTION 72 ('WWW SERVER') contains : " + addressList.toString());
                returnList = new ArrayList<InetAddress>(addressList);
            }
        }catch(Exception e) {
            Log.logger.error("Could not locate SA-Announce Server addresses using DHCP Server.",e);
        }
        if(datagramSocket != null) {
            datagramSocket.close();
        }
        return returnList;
    }
}
