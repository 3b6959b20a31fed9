package jp.akunososhiki_globalClass;

/**
 * Stand-in for the online rank-card service (per-stage cards earned through the ranking, shared
 * by tweet). No service is reached: no card is ever granted and no rank result is pending. It
 * keeps what the game gives it.
 */
public class CardManager {
	/** Rank card id per stage; -1 means none. */
	public int[] rankCards = { -1, -1, -1 };
	/** Best score per stage given through setScore. */
	public int[] bestScores = new int[3];
	/** Position {x, y, z} of each stage's card button. */
	public float[][] buttonPositions = new float[3][3];
	/** The card buttons take taps. */
	public boolean enabled = true;
	/** The ranking button is highlighted. */
	public boolean highlighted;
	/** Share text, or null. */
	public String message;
	/** Tweet attachment, or null. */
	public String attachment;
	/** The arguments of the last checkRank: stage and whether it followed a new record. */
	public int checkedStage = -1;
	public boolean checkedAfterRecord;

	/** Places the card button of a stage. */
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

	/** The score of a stage for its rank card; the best one is kept. */
	public void setScore(int score, int stage) {
		if (score > this.bestScores[stage]) {
			this.bestScores[stage] = score;
		}
	}

	/**
	 * Asks the service for the stage's rank. True would mean a result is pending; with no service
	 * none ever is.
	 */
	public boolean checkRank(int stage, Object request, boolean afterRecord) {
		this.checkedStage = stage;
		this.checkedAfterRecord = afterRecord;
		return false;
	}
}
