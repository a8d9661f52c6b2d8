/*
 * Provides a MIDI synthesizer device that makes no sound and counts in notes the note-on messages
 * it receives.
 */
package stubs;

import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

// Stand-in for a sound device: a synthesizer for machines without audio (the tests, where it is the
// default synthesizer), so that the host's MIDI player can open. It plays nothing and counts the notes it is sent.
public class NullSynthesizer extends MidiDeviceProvider {
   public static volatile int notes;
   private static final MidiDevice.Info INFO = new MidiDevice.Info("Null synthesizer", "stubs", "counts the notes it is sent", "1") { };
   private static final Port PORT = new Port();

   public MidiDevice.Info[] getDeviceInfo() {
      return new MidiDevice.Info[]{INFO};
   }

   public MidiDevice getDevice(MidiDevice.Info info) {
      return PORT;
   }

   static class Port implements Synthesizer, Receiver {
      private boolean open;

      public MidiDevice.Info getDeviceInfo() {
         return INFO;
      }

      public void open() {
         open = true;
      }

      public void close() {
         open = false;
      }

      public boolean isOpen() {
         return open;
      }

      public long getMicrosecondPosition() {
         return -1;
      }

      public int getMaxReceivers() {
         return -1;
      }

      public int getMaxTransmitters() {
         return 0;
      }

      public Receiver getReceiver() {
         return this;
      }

      public List<Receiver> getReceivers() {
         return Collections.singletonList((Receiver)this);
      }

      public Transmitter getTransmitter() throws MidiUnavailableException {
         throw new MidiUnavailableException();
      }

      public List<Transmitter> getTransmitters() {
         return Collections.emptyList();
      }

      public int getMaxPolyphony() {
         return 16;
      }

      public long getLatency() {
         return 0;
      }

      /**
       * Gives no channels, where a real synthesizer gives its MIDI channels, so per-channel calls
       * reach nothing here.
       */
      public MidiChannel[] getChannels() {
         return new MidiChannel[0];
      }

      public VoiceStatus[] getVoiceStatus() {
         return new VoiceStatus[0];
      }

      public boolean isSoundbankSupported(Soundbank soundbank) {
         return false;
      }

      public boolean loadInstrument(Instrument instrument) {
         return false;
      }

      public void unloadInstrument(Instrument instrument) {
      }

      public boolean remapInstrument(Instrument from, Instrument to) {
         return false;
      }

      public Soundbank getDefaultSoundbank() {
         return null;
      }

      public Instrument[] getAvailableInstruments() {
         return new Instrument[0];
      }

      public Instrument[] getLoadedInstruments() {
         return new Instrument[0];
      }

      public boolean loadAllInstruments(Soundbank soundbank) {
         return false;
      }

      public void unloadAllInstruments(Soundbank soundbank) {
      }

      public boolean loadInstruments(Soundbank soundbank, Patch[] patches) {
         return false;
      }

      public void unloadInstruments(Soundbank soundbank, Patch[] patches) {
      }

      /**
       * Plays nothing, unlike a real synthesizer, and counts every NOTE_ON command, including
       * those with velocity 0, which MIDI treats as note-off.
       */
      public void send(MidiMessage message, long timeStamp) {
         if (message instanceof ShortMessage && ((ShortMessage)message).getCommand() == ShortMessage.NOTE_ON) {
            notes++;
         }
      }
   }
}
