package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	class SlotUnlockAction
	extends DialogAction {
	final GameScreen owner;

	SlotUnlockAction(GameScreen owner, String title, String message, String positive, String neutral, String negative) {
		super(title, message, positive, neutral, negative);
		this.owner = owner;
	}

	@Override
	public void onPositive() {
		// Each line re-reads choices[currentItemIndex], so currentItemIndex must point at the same
		// item for all three steps.
		this.owner.purchase.owned[this.owner.choices[this.owner.currentItemIndex]] = true;
		this.owner.saveStage(this.owner.choices[this.owner.currentItemIndex]);
		this.owner.purchase.isNew[this.owner.choices[this.owner.currentItemIndex]] = false;
		this.owner.soundPlayer.play(1107);
	}
}
