/*
 * Runs the game inside Robolectric the way a device would. The constructor reads each product's
 * price from the game_data.json asset, binds a StandInStore to the billing intent and launches
 * MainActivity. launch first resets GameScreen's non-final statics from a snapshot, so every
 * launch sees them as if the class had just loaded, then lays the view out at 480x800. frame draws
 * into one shared bitmap and advances the main looper by 33 ms, then handles any activity the game
 * started. tap, swipe and the dialog helpers all end in frame or idle, so callers always read
 * settled state.
 */
package jp.brironor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.StandInStore;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.akunososhiki_globalClass.GameConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import play_billing3.PlayBilling3Activity;

/**
 * Drives the game as the host does: binds the stand-in store for the billing intent, launches
 * MainActivity on a 480x800 screen and plays it frame by frame with taps, dialog answers and menu
 * picks. A launch starts from GameScreen's static fields as a new process has them.
 */
class GameDriver {
	/**
	 * Button slots in the order that answer tries them and Play prints them. When several buttons
	 * carry the same label, answer presses the first matching slot in this order.
	 */
	static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
	/** GameScreen's static fields as the class was loaded, taken before the first launch. */
	static Map<Field, Object> pristine;

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same instance stays bound for the driver's whole life; restart rebuilds only the
	 * activity, so later launches reach this store again.
	 */
	final StandInStore store;
	/**
	 * Replaced on every launch, and activity and screen are reassigned with it, so all three
	 * always refer to the latest launch.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameScreen screen;
	/** Other apps' pages the game opened (browser, share), in order. */
	final List<Intent> pages = new ArrayList<Intent>();
	/**
	 * Every frame draws into this one bitmap, so after a frame it holds the latest picture; Play
	 * writes it out as a PNG.
	 */
	final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	/**
	 * Builds a productId-to-price map from the asset's items array, so the store quotes each
	 * product at the price the game's data lists. If an item lacks either key, getString throws
	 * and no driver is built.
	 */
	GameDriver() throws Exception {
		Map<String, String> prices = new HashMap<String, String>();
		try (InputStream in = app.getAssets().open("game_data.json")) {
			JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				prices.put(items.getJSONObject(i).getString("productId"), items.getJSONObject(i).getString("price"));
			}
		}
		store = new StandInStore(app, prices);
		// Any bindService for exactly this action and package now connects to store; the
		// ComponentName is what the service connection receives.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), store);
		// The game is already running once construction returns, so a test can call frame or tap
		// straight away.
		launch();
	}

	/** A new process: statics as loaded, then MainActivity starts on the saved data. */
	void launch() throws Exception {
		// The snapshot is taken once per JVM, before any launch has changed the statics; a later
		// snapshot would capture values left behind by an earlier test.
		if (pristine == null) {
			pristine = new HashMap<Field, Object>();
			for (Field field : GameScreen.class.getDeclaredFields()) {
				// Final statics cannot be set back, so only non-final ones are captured.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					// Arrays are copied deeply, so the game writing into them cannot alter the
					// snapshot.
					pristine.put(field, copy(field.get(null)));
				}
			}
		}
		for (Map.Entry<Field, Object> entry : pristine.entrySet()) {
			// Each restore hands out a fresh copy, which keeps the snapshot unchanged for the next
			// launch.
			entry.getKey().set(null, copy(entry.getValue()));
		}
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		screen = activity.screen;
		// Measure and layout are forced to 480x800, so the view has this size whatever the
		// qualifiers say. A test may lay it out again afterwards, as the narrow-screen test does.
		activity.view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		activity.view.layout(0, 0, 480, 800);
		// Lets the work started during creation settle before the first frame.
		idle();
	}

	void restart() throws Exception {
		// The old activity runs its pause, stop and destroy callbacks first, so anything the game
		// writes there is stored before launch resets the statics and loads the saved data.
		controller.pause().stop().destroy();
		launch();
	}

	/**
	 * Returns value itself unless it is an array. Arrays are rebuilt with the same component type,
	 * recursing into elements, so an int[][] gets a new outer array and new inner arrays;
	 * non-array objects are shared, not cloned.
	 */
	static Object copy(Object value) {
		if (value == null || !value.getClass().isArray()) {
			return value;
		}
		int length = Array.getLength(value);
		Object out = Array.newInstance(value.getClass().getComponentType(), length);
		for (int i = 0; i < length; i++) {
			Array.set(out, i, copy(Array.get(value, i)));
		}
		return out;
	}

	/**
	 * One frame: the view draws (running the screen once), then 33 ms of the main thread pass. A
	 * buy the game started meets the stand-in store's buy screen, which takes no payment: it
	 * answers the purchase activity's request with RESULT_OK and RESPONSE_CODE 6 (error). Another
	 * app's page pauses the game, which resumes when the user comes back.
	 */
	GameDriver frame() {
		activity.view.draw(new Canvas(bitmap));
		// idleFor moves the looper clock forward and runs every post due within 33 ms, so about 30
		// frames make one second of game time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// handled exactly once, and at most one is handled per frame.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null && started.getComponent() != null
				&& started.getComponent().getClassName().equals(PlayBilling3Activity.class.getName())) {
			Activity buy = Robolectric.buildActivity(PlayBilling3Activity.class, started).setup().get();
			ShadowActivity.IntentSenderRequest request = shadowOf(buy).getLastIntentSenderRequest();
			// Answering with the request's own requestCode delivers the result to the request the
			// purchase activity made, as if the store screen had closed.
			shadowOf(buy).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
			idle();
		} else if (started != null) {
			pages.add(started);
			// Pausing and then resuming plays out leaving for the other app and coming back;
			// facebookPageUnlocksHellWhenTheGameResumes relies on that resume.
			controller.pause().resume();
			idle();
		}
		return this;
	}

	GameDriver frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
		return this;
	}

	/** Lets the billing worker threads and the main thread finish what they started, with the clock held. */
	void idle() {
		// Twenty rounds, each draining the looper and then sleeping 5 ms of real time, give
		// background threads about 100 ms to post results, and the next round runs what they
		// posted. The looper clock never moves here.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Logical coordinates become view pixels by subtracting GameConfig's left and top offsets
		// and multiplying by pixelScale. For example, with left 10 and pixelScale 2, x 240 becomes
		// (240 - 10) * 2 = 460.
		MotionEvent event = MotionEvent.obtain(now, now, action, (x - GameConfig.left) * GameConfig.pixelScale,
				(y - GameConfig.top) * GameConfig.pixelScale, 0);
		activity.view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap at logical (x, y), then one frame. */
	GameDriver tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		return frame();
	}

	GameDriver swipe(float x, float y, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Two frames between the down and the move let the game see the press before the finger
		// moves. The move jumps straight to the end point, so the game sees one large step.
		frames(2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		frame();
		touch(MotionEvent.ACTION_UP, x2, y2);
		return frame();
	}

	void setOnline(boolean online) {
		// Online installs a connected Wi-Fi network; offline clears the active network, so asking
		// for it returns null.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/**
	 * Walks the shown dialogs from newest to oldest and returns the first AlertDialog still
	 * showing, so a later dialog hides an earlier one. Closed dialogs and other Dialog kinds are
	 * skipped, and the result is null when none is left.
	 */
	AlertDialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	String title() {
		AlertDialog dialog = shownDialog();
		// String.valueOf turns a null title into the text "null", so a null return only ever means
		// that no dialog is shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	String message() {
		AlertDialog dialog = shownDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Presses the shown dialog's button with that label; false when there is none. */
	boolean answer(String label) {
		AlertDialog dialog = shownDialog();
		for (int which : BUTTONS) {
			// With no dialog every button is null, so the loop finds nothing and answer returns
			// false.
			Button button = dialog == null ? null : dialog.getButton(which);
			// Labels match after trimming and ignoring case, so "ok" presses a button labelled "OK
			// "; hidden buttons never match.
			if (button != null && button.getVisibility() == View.VISIBLE && button.getText().toString().trim().equalsIgnoreCase(label)) {
				button.performClick();
				// idle lets the click's handlers run before the caller checks the next state.
				idle();
				return true;
			}
		}
		return false;
	}

	/** Picks the shown menu's entry whose label contains the text; false when there is none. */
	boolean pick(String label) {
		AlertDialog dialog = shownDialog();
		// A dialog without a list view counts as having no entries, so pick returns false on a
		// plain message dialog.
		CharSequence[] entries = dialog == null || dialog.getListView() == null ? new CharSequence[0] : shadowOf(dialog).getItems();
		for (int i = 0; i < entries.length; i++) {
			// The match is a case-sensitive substring test, and the first matching entry is the
			// one clicked.
			if (entries[i].toString().contains(label)) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return true;
			}
		}
		return false;
	}
}
