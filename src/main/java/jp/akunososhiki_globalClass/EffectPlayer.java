/*
 * Persists a notification on/off choice in the settings as notification/enabled, with 1 for on and
 * 0 for off.
 */
package jp.akunososhiki_globalClass;

/**
 * Stand-in for the status-bar notices: none is posted, only the player's on/off choice is kept.
 */
public class EffectPlayer {
	static final String SECTION = "notification";
	static final String KEY = "enabled";

	private final DataStore dataStore;

	public EffectPlayer(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	public boolean isEnabled() {
		// An unset value reads as -1, so the choice starts off.
		return this.dataStore.getInt(SECTION, KEY) == 1;
	}

	public void setEnabled(boolean enabled) {
		this.dataStore.putInt(SECTION, KEY, enabled ? 1 : 0);
	}
}
