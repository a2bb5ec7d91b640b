/*
 * Plays G.711 mu-law audio, arriving as byte arrays, through one Java Sound output line shared as
 * a singleton. openLine must run before play or closeLine. It first asks for a mu-law line; if the
 * platform cannot output mu-law, it opens a 16-bit signed little-endian PCM line instead and sets
 * a flag so every later play call converts its buffer first. The instance registers itself as
 * listener on the line it opens and logs STOP events.
 */
package com.ixdator.desktopclient.audio;

import com.ixdator.desktopclient.logging.Log;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayerG711 implements LineListener {

	//G.711 is captured at 8Khz, 20ms sample interval is 160 frames
	private final AudioFormat audioFormat_G711_ULaw = new AudioFormat(AudioFormat.Encoding.ULAW,8000f,8,1,1,8000f,false);
	//PCM will be twice the length of G.711
	private final AudioFormat audioFormat_PCM = new AudioFormat(8000f, 16, 1, true, false);
	
	/**
	 * Null until openLine succeeds, and play and closeLine both rely on it.
	 */
	private SourceDataLine line;
	/**
	 * Set only in openLine's fallback branch and never cleared, so once set it holds for every
	 * later line.
	 */
	private boolean conversionNeeded = false;
	private static AudioPlayerG711 instance = new AudioPlayerG711();
	
	private AudioPlayerG711() {
	}
	
	public static AudioPlayerG711 getInstance() {
		return instance;
		}
	
	
	public void openLine() {
		try {
		    DataLine.Info info = new DataLine.Info(SourceDataLine.class,
		audioFormat_G711_ULaw);
		    if (! AudioSystem.isLineSupported(info)) {
		    	//if G.711 not supported for output then convert to PCM
		    	conversionNeeded = true;
		    	info = new DataLine.Info(SourceDataLine.class,audioFormat_PCM);
		    	line = (SourceDataLine) AudioSystem.getLine(info);
		    	line.open(audioFormat_PCM);
		    }
		    else {
			    line = (SourceDataLine) AudioSystem.getLine(info);
			    line.open(audioFormat_G711_ULaw);
		    }
		    
		    // Started before any data is written, so play's writes begin playing as soon as the
		    // buffer fills.
		    line.start();
		    Log.logger.info("Audio Line has buffer = " + line.getBufferSize());
		    line.addLineListener(this);
		    
		}
		catch (LineUnavailableException e) {
			Log.logger.error("The line cannot be opened due to resource restrictions:\n" + e.toString() + "\n");
		} catch (IllegalArgumentException e) {
			Log.logger.error("Format is not fully specified or invalid. Could not open line to audio mixer:\n" + e.toString() + "\n");
		} catch (IllegalStateException e) {
			Log.logger.error("The line is already open.  could not open line to audio mixer:\n" + e.toString() + "\n");
		} catch (SecurityException e) {
			Log.logger.error("Security restriction occered while opening line to audio mixer:\n" + e.toString() + "\n");
		}
		
		
	}
	/**
	 * Logs every mixer with its source and target lines, their supported formats and its controls,
	 * for diagnosing which encodings the platform can play.
	 */
	private void logSupportedAudio() {
		
		Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
		for (Mixer.Info mixerInfo : mixerInfos) {
			Mixer mixer = AudioSystem.getMixer(mixerInfo);
			Log.logger.info("mixer: " + mixer.getClass().getName());
			Line.Info[] lineInfos = mixer.getSourceLineInfo();
			for (Line.Info lineInfo : lineInfos) {
				Log.logger.info("    source line: " + lineInfo.toString());
			    if (lineInfo instanceof DataLine.Info) {
			    	AudioFormat[] formats = ((DataLine.Info) lineInfo).getFormats();
			    	for (AudioFormat format : formats) {
			    		Log.logger.info("        " + format.toString());
			    	}
			    }
			  }
			lineInfos = mixer.getTargetLineInfo();
			for (Line.Info lineInfo : lineInfos) {
				Log.logger.info("    target line: " + lineInfo.toString());
			    if (lineInfo instanceof DataLine.Info) {
			    	AudioFormat[] formats = ((DataLine.Info) lineInfo).getFormats();
			    	for (AudioFormat format : formats) {
			    		Log.logger.info("        " + format.toString());
			    	}
			    }
			  }
			Control[] controls = mixer.getControls();
			for (Control control : controls) {
				Log.logger.info("    control: " + control.toString());
			}
		}
		
	}
	
	public void play(byte[] g711ByteArray) {
		
		if (conversionNeeded) {
			// Example: a 160-byte G.711 packet is 160 frames, which at 16 bits per frame becomes
			// 320 PCM bytes.
			byte[] pcmBytesArray = AudioFormatConverter.convert(g711ByteArray);
			// The log compares the count write returns with the length asked for, so a short write
			// shows up.
			Log.logger.info("wrote this many bytes : " + line.write(pcmBytesArray, 0, pcmBytesArray.length) + "number of bytes trying to write is " +pcmBytesArray.length );
		}
		else {
		//blocks until the data has been written to the line
			line.write(g711ByteArray, 0, g711ByteArray.length);
			Log.logger.info("2 wrote to line  RTP packet");
		}
	}
	
	public void closeLine() {
		try {
			// drain blocks until queued audio has played, so the tail of the stream is heard
			// before close.
			line.drain(); //stop filling buffer and empty 
			line.close(); //close the line
		}
		catch (Exception e)
        {
            Log.logger.error("Could not close audio line");
        }
	}
	
	@Override
	public void update(LineEvent event) {
		// Only STOP events are logged. Other line events such as START and CLOSE are ignored.
		if (event.getType().equals(LineEvent.Type.STOP)) {
			Log.logger.info(event.toString());
		}
	}
}
