package jp.akunososhiki_globalClass;

/**
 * Stand-in for the status-bar notices of the game: no notice is ever posted. It keeps only the
 * player's on/off choice, in the DataStore's key/value settings so that it survives a restart.
 * The choice is off until the player turns it on.
 */
public class EffectPlayer {
	static final String SECTION = "notification";
	static final String KEY = "enabled";

	private final DataStore dataStore;

	public EffectPlayer(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	public boolean isEnabled() {
		return this.dataStore.getInt(SECTION, KEY) == 1;
	}

	public void setEnabled(boolean enabled) {
		this.dataStore.putInt(SECTION, KEY, enabled ? 1 : 0);
	}
}
