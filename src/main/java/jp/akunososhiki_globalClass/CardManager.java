/*
 * Tracks a rank card per stage. The constructor loads each stage's card from the settings section
 * rankCard. checkRank grants the stage's own card once a score for that stage is in the score
 * service, writing it back to the settings so it survives restarts. checkRank reads
 * config.gameUtil, which the constructor does not need, so gameUtil must be set before checkRank
 * runs.
 */
package jp.akunososhiki_globalClass;

/**
 * Stand-in for the online rank-card service: checkRank ranks the player among the leaderboard
 * stand-in's scores and grants the stage's card in the top half, kept in the settings.
 */
public class CardManager {
	static final String SECTION = "rankCard";

	private final GameConfig config;
	/** Rank card id per stage (the stage's own card); -1 means none. */
	public int[] rankCards = new int[3];
	public int[] bestScores = new int[3];
	/** Position {x, y, z} of each stage's card button. */
	public float[][] buttonPositions = new float[3][3];
	public boolean enabled = true;
	public boolean highlighted;
	public String message;
	public String attachment;
	/** The arguments of the last checkRank: stage and whether it followed a new record. */
	public int checkedStage = -1;
	public boolean checkedAfterRecord;

	public CardManager(GameConfig config) {
		this.config = config;
		for (int i = 0; i < this.rankCards.length; i++) {
			// An absent key reads as -1, so every stage starts with no card.
			this.rankCards[i] = config.dataStore.getInt(SECTION, String.valueOf(i));
		}
	}

	public void setButtonPosition(int index, float x, float y, float z) {
		this.buttonPositions[index][0] = x;
		this.buttonPositions[index][1] = y;
		this.buttonPositions[index][2] = z;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setHighlight(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setScore(int score, int stage) {
		// bestScores start at 0, so only positive scores are ever kept.
		if (score > this.bestScores[stage]) {
			this.bestScores[stage] = score;
		}
	}

	/** True would mean a result is pending; none ever is. */
	public boolean checkRank(int stage, Object request, boolean afterRecord) {
		this.checkedStage = stage;
		this.checkedAfterRecord = afterRecord;
		// The board holds the player's best alone, so once submitted the player is first of one.
		if (this.config.gameUtil.scoreService.scores.containsKey(stage) && this.rankCards[stage] < 0) {
			this.rankCards[stage] = stage;
			this.config.dataStore.putInt(SECTION, String.valueOf(stage), stage);
		}
		return false;
	}
}
