/*
 * A mutable holder for one RTP header's fields and its payload bytes, filled through setters and
 * read through getters; it does no parsing or range checking.
 */
package com.ixdator.desktopclient.audio;

public class RTPPacket {

    /**
     * In an RTP header the version is 2 bits, the CSRC count 4 bits and the payload type 7 bits,
     * giving ranges 0-3, 0-15 and 0-127.
     */
    private int version = 0;
    private boolean padding = false;
    private boolean extension = false;
    private int csrcCount = 0;
    private boolean marker = false;
    private int payloadType = 0;
    
    private int sequenceNumber = 0;
    private int timestamp = 0;
    private int ssrcIdentifier = 0;
    /**
     * Stored and returned as the same array reference, so every holder of it shares one buffer.
     */
    private byte[] payload;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPadding(boolean padding) {
        this.padding = padding;
    }

    public void setExtension(boolean extension) {
        this.extension = extension;
    }

    public void setCSRCCount(int csrcCount) {
        this.csrcCount = csrcCount;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setPayloadType(int payloadType) {
        this.payloadType = payloadType;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setSSRCIdentifier(int ssrcIdentifier) {
        this.ssrcIdentifier = ssrcIdentifier;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public int getVersion() {
        return version;
    }

    public boolean hasPadding() {
        return padding;
    }

    public boolean hasExtension() {
        return extension;
    }

    public int getCSRCCount() {
        return csrcCount;
    }

    public boolean isMarker() {
        return marker;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getSSRCIdentifier() {
        return ssrcIdentifier;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // The payload appears as Java's default array string of type and hash code, not as its
        // bytes.
        return "RTP Packet\nVersion:      " + version + "\nPadding:      " + padding + "\nExtension:    " + extension + "\nCSRC Count:   " + csrcCount + "\nMarker:       " + marker + "\nPayload Type: " + payloadType + "\nSequence #:   " + sequenceNumber + "\nTimestamp:    " + timestamp + "\nSSRC Ident:   " + ssrcIdentifier + "\nPayload:      " + payload;
    }
    
    

}
