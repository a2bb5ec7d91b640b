/*
 * Stand-in for an RTP audio source: reads a WAV file, converts it to 8 kHz mono G.711 u-law and
 * sends it to an address and port as RTP packets (payload type 0) of 20 ms each, in real time.
 *
 * java -cp stubs.jar stubs.RtpSender <file.wav> <address> <port>
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class RtpSender {
	static final AudioFormat PCM = new AudioFormat(8000, 16, 1, true, false);
	static final AudioFormat ULAW = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);

	public static void main(String[] args) throws Exception {
		int packets = send(new BufferedInputStream(new FileInputStream(args[0])), args[1], Integer.parseInt(args[2]));
		System.out.println("Sent " + packets + " RTP packets to " + args[1] + ":" + args[2]);
	}

	/** Sends the whole WAV and returns the number of packets sent. */
	public static int send(InputStream wav, String host, int port) throws Exception {
		AudioInputStream source = AudioSystem.getAudioInputStream(wav);
		AudioFormat sourceFormat = source.getFormat();
		if (sourceFormat.getSampleRate() != 8000 || sourceFormat.getChannels() != 1)
			throw new IllegalArgumentException("Only 8 kHz mono WAV files can be sent: " + sourceFormat);
		AudioInputStream ulaw = AudioSystem.getAudioInputStream(ULAW, AudioSystem.getAudioInputStream(PCM, source));
		InetAddress address = InetAddress.getByName(host);
		Random random = new Random();
		short sequence = (short) random.nextInt();
		int timestamp = random.nextInt(), ssrc = random.nextInt(), packets = 0;
		byte[] payload = new byte[160];
		try (DatagramSocket socket = new DatagramSocket()) {
			int read;
			while ((read = ulaw.readNBytes(payload, 0, payload.length)) > 0) {
				ByteBuffer packet = ByteBuffer.allocate(12 + read);
				packet.put((byte) 0x80).put((byte) 0).putShort(sequence++).putInt(timestamp).putInt(ssrc).put(payload, 0, read);
				socket.send(new DatagramPacket(packet.array(), packet.capacity(), address, port));
				timestamp += read;
				packets++;
				Thread.sleep(20);
			}
		}
		return packets;
	}
}
