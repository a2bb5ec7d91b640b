/*
 * Stand-in for a DHCP server: answers each DHCPINFORM with a DHCPACK carrying option 72 (the
 * announce server addresses given on the command line), sent back to the asking address and port.
 *
 * java -Ddhcp.port=6767 -cp stubs.jar stubs.DhcpServer <announce address> ...
 */
package stubs;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.dhcp4java.DHCPConstants;
import org.dhcp4java.DHCPOption;
import org.dhcp4java.DHCPPacket;

public class DhcpServer implements Runnable {
	final DatagramSocket socket;
	final InetAddress[] announceAddresses;

	public DhcpServer(int port, InetAddress[] announceAddresses) throws Exception {
		socket = new DatagramSocket(port);
		this.announceAddresses = announceAddresses;
	}

	public static void main(String[] args) throws Exception {
		List<InetAddress> addresses = new ArrayList<InetAddress>();
		for (String arg : args)
			addresses.add(InetAddress.getByName(arg));
		DhcpServer server = new DhcpServer(Integer.getInteger("dhcp.port", 67), addresses.toArray(new InetAddress[0]));
		System.out.println("DHCP server stand-in listening on UDP port " + server.socket.getLocalPort() + ", option 72 = " + addresses);
		server.run();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1500];
		while (!socket.isClosed()) {
			try {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				socket.receive(datagram);
				DHCPPacket request = DHCPPacket.getPacket(datagram);
				// Only DHCPINFORM gets a reply and every other type is dropped, so unlike a real
				// DHCP server this stub never answers a DHCPDISCOVER and hands out no address.
				if (request.getDHCPMessageType() != DHCPConstants.DHCPINFORM)
					continue;
				DHCPPacket ack = new DHCPPacket();
				ack.setOp(DHCPConstants.BOOTREPLY);
				ack.setHtype(request.getHtype());
				ack.setHlen(request.getHlen());
				ack.setXid(request.getXid());
				ack.setCiaddrRaw(request.getCiaddrRaw());
				ack.setChaddr(request.getChaddr());
				ack.setDHCPMessageType(DHCPConstants.DHCPACK);
				ack.setOption(DHCPOption.newOptionAsInetAddresses(DHCPConstants.DHO_WWW_SERVER, announceAddresses));
				byte[] reply = ack.serialize();
				socket.send(new DatagramPacket(reply, reply.length, datagram.getAddress(), datagram.getPort()));
				System.out.println("Answered DHCPINFORM from " + datagram.getAddress().getHostAddress() + ":" + datagram.getPort());
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}
}
