/*
 * Loads every music track and sound effect once as resources, then plays them through a lazily
 * created shared instance. The constructor fills the theme and sounds tables, and playSound,
 * playMusic and stopMusic pick entries by index and remember which one is active. One effect and
 * one music track are tracked at a time, and music must be stopped before another track can start.
 * destroy stops playback, closes each clip's audio device and drops the instance, so the next
 * getInstance loads everything again.
 */
package com.zenradex.tonga;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class TongaSound {
	/**
	 * Indexed by music id; slot 0 is a sampled WAV clip and slots 1 to 5 are looping MIDI tracks.
	 */
	private TongaClip[] theme = new TongaClip[6];
	/**
	 * Indexed by the SFX_ constants; every effect plays once without looping.
	 */
	private TongaClip[] sounds = new TongaClip[9];
	private TongaClip currentSound;
	private TongaClip currentMusic;

	private static TongaSound instance;

	public TongaSound() {
		try {
			theme[Constants.MUSIC_MAIN_THEME] = new WavClip("/audio/music/tongo-theme-short.wav");
			theme[1] = new MidiClip("/audio/music/tongo-gameplay1.mid", true);
			theme[2] = new MidiClip("/audio/music/tongo-gameplay2.mid", true);
			theme[3] = new MidiClip("/audio/music/tongo-gameplay3.mid", true);
			theme[4] = new MidiClip("/audio/music/tongo-gameplay4.mid", true);
			theme[5] = new MidiClip(
					"/audio/music/tongo-gameplay-vs.mid", true);

			sounds[Constants.SFX_BREAK_WALL] = new MidiClip("/audio/sfx/TNG-break-wall-1.mid", false);
			sounds[Constants.SFX_COLLECT_BONUS] = new MidiClip("/audio/sfx/TNG-pickup-1.mid", false);
			sounds[Constants.SFX_EAT_CANDY] = new MidiClip("/audio/sfx/TNG-tongo-eats-1.mid", false);
			sounds[Constants.SFX_SHOOT_TONGUE] = new MidiClip("/audio/sfx/TNG-shoot-tongue-1.mid", false);
			sounds[Constants.SFX_FREEZE_TONGUE] = new MidiClip("/audio/sfx/TNG-tongue-freeze-1.mid", false);
			sounds[Constants.SFX_GAME_OVER] = new MidiClip("/audio/sfx/TNG-game-over-1.mid", false);
			sounds[Constants.SFX_HURT] = new MidiClip("/audio/sfx/TNG-tongo-is-hurt-1.mid", false);
			sounds[Constants.SFX_LEVEL_FINISHED] = new MidiClip("/audio/sfx/TNG-exit-level-1.mid", false);
			sounds[Constants.SFX_NEW_HIGH_SCORE] = new MidiClip("/audio/sfx/TNG-new-high-score-1.mid", false);
		} catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void playSound( int soundId ) {
		// Stopping also rewinds the previous effect, so playing the same id twice restarts it from
		// the beginning.
		if( currentSound != null ) {
			currentSound.stop();
		}
		currentSound = sounds[soundId];
		currentSound.play();
	}

	public synchronized void playMusic( int musicId ) {
		// music already playing keeps playing
		if( currentMusic != null ) {
		    return;
		}
		currentMusic = theme[musicId];
		currentMusic.play();
	}

	/**
	 * Clears both the music and the effect, which lets the next playMusic call start a different
	 * track.
	 */
	public synchronized void stopMusic() {
		if( currentMusic != null ) {
			currentMusic.stop();
			currentMusic = null;
		}
		if( currentSound != null ) {
			currentSound.stop();
			currentSound = null;
		}
	}

	public static TongaSound getInstance() {
		if( instance == null )
			instance = new TongaSound();
		return instance;
	}

	public static void destroy() {
		if( instance != null ) {
			instance.stopMusic();
			// every slot is filled by the constructor, so each clip's device can be closed
			for( int i=0; i<instance.theme.length; i++ )
				instance.theme[i].close();
			for( int i=0; i<instance.sounds.length; i++ )
				instance.sounds[i].close();
		}
		// Set to null even after closing, so a later getInstance builds fresh clips rather than
		// reusing closed ones.
		instance = null;
	}

	/**
	 * Shared interface so music and effects can be WAV or MIDI interchangeably; stop is expected
	 * to rewind.
	 */
	public abstract class TongaClip {
		public abstract void play();
		public abstract void stop();
		public abstract void close();
	}

	public class WavClip extends TongaClip {
		private Clip clip;

		public WavClip( String filename ) throws Exception {
			InputStream in = getClass().getResourceAsStream(filename);
			if( in == null ) {
				throw new FileNotFoundException("Resource " + filename + " not found!");
	        }
	
			AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(in);
		
			AudioFormat format = audioInputStream.getFormat();
		
			clip = (Clip)AudioSystem.getLine(new DataLine.Info(Clip.class,format));
	
			// Opening reads the whole stream into the clip, which is why the resource stream can
			// be closed right after.
			clip.open(audioInputStream);
			in.close();
		}

		public synchronized void play() {
			// A call while already playing is ignored rather than restarting the sound.
			if( !clip.isRunning() ) {
				System.out.println("clip.start()");
				clip.start();
			}
		}

		public synchronized void stop() {
			clip.stop();
			// Rewinding to 0 makes the next play start from the beginning instead of resuming.
			clip.setMicrosecondPosition(0);
		}

		public synchronized void close() {
			clip.close();
		}
	}

	public class MidiClip extends TongaClip {
		private Sequencer sequencer;

		public MidiClip( String filename, boolean loop ) throws Exception {
			InputStream in = getClass().getResourceAsStream(filename);
			if( in == null ) {
				throw new FileNotFoundException("Resource " + filename + " not found!");
	        }

			Sequence sequence = MidiSystem.getSequence(in);
			in.close();
			// Each clip gets its own sequencer, so effects and music can play at the same time.
			sequencer = MidiSystem.getSequencer();
			sequencer.setSequence(sequence);
			if( loop ) {
				// Without a loop count the sequence plays once, which is the case for every
				// effect.
				sequencer.setLoopCount(Sequencer.LOOP_CONTINUOUSLY);
			}
			sequencer.open();
			// Loops restart at tick 1 rather than tick 0.
			sequencer.setLoopStartPoint(1);
		}

		public synchronized void play() {
			if( !sequencer.isRunning() ) {
				sequencer.start();
			}
		}

		public synchronized void stop() {
			sequencer.stop();
			sequencer.setMicrosecondPosition(0);
		}

		public synchronized void close() {
			sequencer.close();
		}
	}

}
