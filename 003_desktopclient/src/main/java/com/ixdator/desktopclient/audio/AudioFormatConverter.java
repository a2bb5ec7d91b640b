/*
 * Decodes 8 kHz mono G.711 u-law bytes into 16-bit signed little-endian linear PCM using Java
 * Sound's format conversion, and returns a new array twice the input length.
 */
package com.ixdator.desktopclient.audio;

import com.ixdator.desktopclient.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class AudioFormatConverter {

    // Need to convert from G711 ULAW encoding to PCM
    private static final AudioFormat audioFormat_G711_ULaw = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
    private static final AudioFormat audioFormat_PCM = new AudioFormat(8000, 16, 1, true, false);
    private static AudioInputStream audioInputStream_ULAW = null;
    private static AudioInputStream audioInputStream_ULAWtoPCMConverter = null;

    /**
     * Each u-law byte is one sample and becomes two PCM bytes, so 160 input bytes give a 320-byte
     * result. A single read fills the array; on an IOException the error is logged and the array
     * is still returned, with any unfilled bytes left at zero.
     */
    public static byte[] convert(byte[] g711ByteArray) {
        byte[] pcmByteArray = new byte[g711ByteArray.length * 2];
        try {
            audioInputStream_ULAW = new AudioInputStream(new ByteArrayInputStream(g711ByteArray), audioFormat_G711_ULaw, g711ByteArray.length);
            audioInputStream_ULAWtoPCMConverter = AudioSystem.getAudioInputStream(audioFormat_PCM, audioInputStream_ULAW);
            audioInputStream_ULAWtoPCMConverter.read(pcmByteArray, 0, pcmByteArray.length);
        }
        catch (IOException ex) {
            Log.logger.error("Could not convert bytes from G.711(u-law) to PCM(linear):\n" + ex.toString() + "\n");
        }
        finally {
            // Both streams sit in static fields that every call overwrites; they are closed here
            // before the result is returned.
            try {
                if (audioInputStream_ULAW != null) {
                    audioInputStream_ULAW.close();
                }
                if (audioInputStream_ULAWtoPCMConverter != null) {
                    audioInputStream_ULAWtoPCMConverter.close();
                }
            }
            catch (IOException ex) {
                Log.logger.error("Ecxeption trying to close conversion streams : " + ex);
            }
        }
        return pcmByteArray;
    }
}
