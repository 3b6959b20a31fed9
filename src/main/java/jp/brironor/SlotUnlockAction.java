package jp.brironor;

import jp.akunososhiki_globalClass.DialogAction;

	class SlotUnlockAction
	extends DialogAction {
	final GameScreen owner;

	SlotUnlockAction(GameScreen owner, String s, String s1, String s2, String s3, String s4) {
		super(s, s1, s2, s3, s4);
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
