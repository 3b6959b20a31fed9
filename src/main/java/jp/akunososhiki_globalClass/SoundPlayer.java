/*
 * Records sound requests in maps and sets behind synchronized methods, so any thread may call
 * them. load registers an asset under an id, play marks a loaded id as playing, hold marks an id
 * as held, and stop clears both marks. A level is stored per id and read back by getVolume.
 */
package jp.akunososhiki_globalClass;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sound output: it plays nothing, and only keeps what the game asked for.
 */
public class SoundPlayer {
	public final Map<Integer, String> loaded = new HashMap<Integer, String>();
	public final Set<Integer> playing = new HashSet<Integer>();
	public final Set<Integer> held = new HashSet<Integer>();
	private final Map<Integer, Float> volumes = new HashMap<Integer, Float>();

	public synchronized void load(String asset, int id) {
		this.loaded.put(id, asset);
	}

	public synchronized void play(int id) {
		// Playing an id that was never loaded is ignored.
		if (this.loaded.containsKey(id)) {
			this.playing.add(id);
		}
	}

	public synchronized void stop(int id) {
		this.playing.remove(id);
		this.held.remove(id);
	}

	public synchronized void hold(int id) {
		this.held.add(id);
	}

	/** 0 to 100. */
	public synchronized void setLevel(float level, int id) {
		this.volumes.put(id, level);
	}

	/** 100 when none was set. */
	public synchronized float getVolume(int id) {
		Float level = this.volumes.get(id);
		return level == null ? 100.0F : level;
	}
}
