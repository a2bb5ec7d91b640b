/*
 * Checks that ClientServicerTask answers a connection with the addresses a DHCP server reports,
 * one per line. A DhcpServer stub on port 16767 returns two addresses, and system properties point
 * the task at it before it runs on the accepted side of a loopback connection.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import stubs.DhcpServer;

public class DhcpHelperTest {

	@Test
	public void answersOption72AddressesOnePerLine() throws Exception {
		new Thread(new DhcpServer(16767, new InetAddress[] {InetAddress.getByName("10.1.2.3"), InetAddress.getByName("10.1.2.4")})).start();
		System.setProperty("dhcp.server", "127.0.0.1");
		System.setProperty("dhcp.server.port", "16767");
		System.setProperty("dhcp.client.port", "0");
		try (ServerSocket serverSocket = new ServerSocket(0); Socket client = new Socket("127.0.0.1", serverSocket.getLocalPort())) {
			// run() is called on the test thread, so the reply is written before the reads below
			// start.
			new ClientServicerTask(serverSocket.accept(), new ArrayList<InetAddress>(Arrays.asList(InetAddress.getByName("127.0.0.1")))).run();
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			assertEquals("10.1.2.3", in.readLine());
			assertEquals("10.1.2.4", in.readLine());
			// A null from readLine means end of stream, so the task must close the connection
			// after the second address and send nothing more.
			assertEquals(null, in.readLine());
		}
	}
}
