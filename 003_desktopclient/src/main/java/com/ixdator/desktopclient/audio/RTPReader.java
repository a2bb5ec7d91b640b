/*
 * Decodes a received UDP datagram into an RTPPacket. The fixed 12-byte RTP header at the start of
 * the datagram's byte array is unpacked into version, flags, CSRC count, marker, payload type,
 * sequence number, timestamp and SSRC. Every byte after it, up to the datagram length, becomes the
 * payload.
 */
package com.ixdator.desktopclient.audio;

import java.net.DatagramPacket;

public class RTPReader {

	private RTPReader() {
	}

	public static RTPPacket read(DatagramPacket udpPacket) {

		byte[] udpPayload = udpPacket.getData();

		// Rejects datagrams shorter than the 12-byte fixed header, and datagrams whose reported
		// length exceeds the backing array.
		if (udpPacket.getLength() < 12 || udpPayload.length < udpPacket.getLength()) {
			throw new IllegalArgumentException("RTP packet too short: " + udpPacket.getLength() + " bytes");
		}

		// read RTP specific headers

		byte bite = udpPayload[0];
		// Example: a first byte of 0x80 gives version 2, no padding, no extension and a CSRC count
		// of 0.
		int version = (bite & 0xC0) >>> 6; // 2 bits, shifted down
		boolean padding = (((bite & 0x20) >>> 5) == 1); // 1 bit, shifted down
		boolean extension = (((bite & 0x10) >>> 4) == 1); // 1 bit, shifted down
		int csrcCount = (bite & 0xF); // 4 bits

		bite = udpPayload[1];
		boolean marker = (((bite & 0x80) >>> 7) == 1);
		int payloadType = (bite & 0x7F);

		// bytes are masked to avoid sign extension when assembling multi-byte fields
		int sequenceNumber = 0;
		int temp = udpPayload[2] & 0xFF;
		// Example: bytes 0x12 then 0x34 assemble to 0x1234, a sequence number of 4660.
		sequenceNumber |= temp << 8;
		temp = udpPayload[3] & 0xFF;
		sequenceNumber |= temp << 0;

		int timestamp = 0;
		temp = udpPayload[4] & 0xFF;
		// Shifting the top byte by 24 can set the sign bit, so timestamps at or above 2^31 appear
		// negative while still holding the exact 32 bits.
		timestamp |= temp << 24;
		temp = udpPayload[5] & 0xFF;
		timestamp |= temp << 16;
		temp = udpPayload[6] & 0xFF;
		timestamp |= temp << 8;
		temp = udpPayload[7] & 0xFF;
		timestamp |= temp << 0;

		int ssrcIdentifier = 0;
		temp = udpPayload[8] & 0xFF;
		ssrcIdentifier |= temp << 24;
		temp = udpPayload[9] & 0xFF;
		ssrcIdentifier |= temp << 16;
		temp = udpPayload[10] & 0xFF;
		ssrcIdentifier |= temp << 8;
		temp = udpPayload[11] & 0xFF;
		ssrcIdentifier |= temp << 0;

		// handling CSRC is not implemented

		// The rest is payload, so, copy data

		byte[] rtpPayload = new byte[udpPacket.getLength() - 12];

		// Copies bytes 12 through length minus 1. A datagram of exactly 12 bytes yields an empty
		// payload array.
		for (int i = 12; i < udpPacket.getLength(); i++) {
			rtpPayload[i - 12] = udpPayload[i];
		}

		RTPPacket rtpPacket = new RTPPacket();

		rtpPacket.setVersion(version);
		rtpPacket.setPadding(padding);
		rtpPacket.setExtension(extension);
		rtpPacket.setCSRCCount(csrcCount);
		rtpPacket.setMarker(marker);
		rtpPacket.setPayloadType(payloadType);
		rtpPacket.setSequenceNumber(sequenceNumber);
		rtpPacket.setTimestamp(timestamp);
		rtpPacket.setSSRCIdentifier(ssrcIdentifier);
		rtpPacket.setPayload(rtpPayload);

		return rtpPacket;
	}
}
