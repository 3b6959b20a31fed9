package jp.akunososhiki_globalClass;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the sound output: it plays nothing. It keeps which asset each id was loaded from,
 * the per-id volume, and which ids are playing or held, so the game's calls can be followed.
 */
public class SoundPlayer {
	/** Asset name per loaded id. */
	public final Map<Integer, String> loaded = new HashMap<>();
	/** Ids started by play and not stopped. */
	public final Set<Integer> playing = new HashSet<>();
	/** Ids held (kept playing) by hold. */
	public final Set<Integer> held = new HashSet<>();
	private final Map<Integer, Float> volumes = new HashMap<>();

	/** Registers an asset under an id; one asset may be loaded under several ids. */
	public synchronized void load(String asset, int id) {
		this.loaded.put(id, asset);
	}

	/** Plays the sound loaded under the id; an id never loaded is ignored. */
	public synchronized void play(int id) {
		if (this.loaded.containsKey(id)) {
			this.playing.add(id);
		}
	}

	public synchronized void stop(int id) {
		this.playing.remove(id);
		this.held.remove(id);
	}

	/** Keeps the sound of the id playing. */
	public synchronized void hold(int id) {
		this.held.add(id);
	}

	/** Sets the volume of an id, 0 to 100. */
	public synchronized void setLevel(float level, int id) {
		this.volumes.put(id, level);
	}

	/** The volume last set for the id; 100 when none was set. */
	public synchronized float getVolume(int id) {
		Float level = this.volumes.get(id);
		return level == null ? 100.0F : level;
	}
}
