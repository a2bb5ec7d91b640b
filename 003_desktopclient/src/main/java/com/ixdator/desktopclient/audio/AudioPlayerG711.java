/*
 * Plays G.711 u-law audio through one shared Java Sound output line, and openLine must run before
 * play. openLine opens a u-law line when the system supports one. Otherwise it opens a 16-bit PCM
 * line and sets a flag so play converts each buffer first. closeLine lets queued audio finish and
 * then releases the line; line events are only logged.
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
    
   private final AudioFormat audioFormat_G711_ULaw = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
   private final AudioFormat audioFormat_PCM = new AudioFormat(8000, 16, 1, true, false);
   
   private SourceDataLine line;
   /**
    * Once openLine falls back to PCM, nothing in the class sets this back to false.
    */
   private boolean conversionNeeded = false;
   /**
    * Created when the class loads; the private constructor keeps this the only instance.
    */
   private static AudioPlayerG711 instance = new AudioPlayerG711();
   
   private AudioPlayerG711() {
       
   }
   
   public static AudioPlayerG711 getInstance() {
       return instance;
   }
   
   public void openLine() {
      try {
         // The incoming u-law format is tried first, so no conversion is needed when the system
         // accepts it.
         DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat_G711_ULaw);
         if (AudioSystem.isLineSupported(lineInfo)) {
             line = (SourceDataLine)AudioSystem.getLine(lineInfo);
             line.open(audioFormat_G711_ULaw);
         } else {
             conversionNeeded = true;
             lineInfo = new DataLine.Info(SourceDataLine.class, audioFormat_PCM);
             line = (SourceDataLine)AudioSystem.getLine(lineInfo);
             line.open(audioFormat_PCM);
         }
         // A SourceDataLine plays nothing until started; writes would only fill its buffer.
         line.start();
         Log.logger.info("Audio Line has buffer = " + line.getBufferSize());
         
         line.addLineListener(this);
  
      } catch (LineUnavailableException ex) {
          // Each failure is only logged, and the caller is not told whether a line is open.
          Log.logger.error("The line cannot be opened due to resource restrictions:\n" + ex.toString() + "\n");
      }
      catch (IllegalArgumentException ex) {
          Log.logger.error("Format is not fully specified or invalid. Could not open line to audio mixer:\n" + ex.toString() + "\n");
      } 
      catch (IllegalStateException ex) {
          Log.logger.error("The line is already open.  could not open line to audio mixer:\n" + ex.toString() + "\n");
      } 
      catch (SecurityException ex) {
          Log.logger.error("Security restriction occered while opening line to audio mixer:\n" + ex.toString() + "\n");
      } 
   }
   
   /**
    * Logs, for every installed mixer, its source and target line types with their supported
    * formats, then its controls.
    */
   private void logSupportedAudio() {
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            Log.logger.info("mixer: " + mixer.getClass().getName());
            for (Line.Info sourceInfo : mixer.getSourceLineInfo()) {
                Log.logger.info("    source line: " + sourceInfo.toString());
                if (sourceInfo instanceof DataLine.Info) {
                    for (AudioFormat format : ((DataLine.Info)sourceInfo).getFormats()) {
                        Log.logger.info("        " + format.toString());
                    }
                }
            }
            for (Line.Info targetInfo : mixer.getTargetLineInfo()) {
                Log.logger.info("    target line: " + targetInfo.toString());
                if (targetInfo instanceof DataLine.Info) {
                    for (AudioFormat format : ((DataLine.Info)targetInfo).getFormats()) {
                        Log.logger.info("        " + format.toString());
                    }
                }
            }
            for (Control c : mixer.getControls()) {
                Log.logger.info("    control: " + c.toString());
            }
        }
   }
 
   /**
    * write blocks until the line has accepted all bytes, so once the buffer is full the caller is
    * paced at playback speed.
    */
   public void play(byte[] g711ByteArray) {
       if (conversionNeeded) {
           byte[] pcmBytesArray = AudioFormatConverter.convert(g711ByteArray);
           line.write(pcmBytesArray, 0,  pcmBytesArray.length);
       }
       else {
           line.write(g711ByteArray, 0,  g711ByteArray.length);
       }
   }  
   
   public void closeLine() {
       try {
           // drain waits until queued audio has played before close releases the line. Any
           // exception, including one from a line that was never opened, is logged and swallowed.
           line.drain();
       line.close();
       } catch (Exception ex) {
           Log.logger.error("Could not close audio line");
       }
       
       
   }

    @Override
    public void update(LineEvent event) {
        // Only STOP events are logged; all other line events are ignored.
        if (event.getType().equals(LineEvent.Type.STOP)) {
            Log.logger.info(event.toString());
            
        }
        
    }
   
    
    
}
