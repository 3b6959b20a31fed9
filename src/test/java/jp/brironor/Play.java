package jp.brironor;

import static org.robolectric.Shadows.shadowOf;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.StandInStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.akunososhiki_globalClass.GameConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's play command, not a test: starts the game under Robolectric with the stand-in
 * billing store bound, plays the steps of -Dsteps, prints every dialog and menu that shows and
 * writes a PNG of the screen after each step into the folder -Dout (default target/play).
 * <pre>
 * mvn -B test -Dtest=Play -Dsteps="tap 240,700; wait 30; answer OK" -Dout=target/play
 * </pre>
 * Steps, separated by ';' (x, y in the screen's logical units, 480 wide):
 * tap x,y | swipe x,y x2,y2 | wait n (frames) | answer label (a button of the shown dialog) |
 * pick label (an entry of the shown menu) | offline | online.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class Play {
	static final int[] BUTTONS = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
	Application app;
	MainActivity activity;
	Bitmap screen;
	int reported;

	@Test
	public void play() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Map<String, String> prices = new HashMap<>();
		try (InputStream in = app.getAssets().open("game_data.json")) {
			JSONArray items = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				prices.put(items.getJSONObject(i).getString("productId"), items.getJSONObject(i).getString("price"));
			}
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandInStore"), new StandInStore(app, prices));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View view = activity.view;
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		File out = new File(System.getProperty("out", "target/play"));
		out.mkdirs();
		String[] steps = ("start;" + System.getProperty("steps", "")).split(";");
		for (int n = 0; n < steps.length; n++) {
			String step = steps[n].trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			String[] words = step.split("\\s+", 2);
			String arg = words.length > 1 ? words[1].trim() : "";
			switch (words[0]) {
			case "start":
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, arg);
				touch(MotionEvent.ACTION_UP, arg);
				break;
			case "swipe":
				String[] ends = arg.split("\\s+");
				touch(MotionEvent.ACTION_DOWN, ends[0]);
				frame();
				frame();
				touch(MotionEvent.ACTION_MOVE, ends[1]);
				frame();
				touch(MotionEvent.ACTION_UP, ends[1]);
				break;
			case "wait":
				for (int i = 1; i < Integer.parseInt(arg); i++) {
					frame();
				}
				break;
			case "answer":
				answer(arg);
				break;
			case "pick":
				pick(arg);
				break;
			case "offline":
			case "online":
				ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
				shadowOf(cm).setActiveNetworkInfo(words[0].equals("offline") ? null
						: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			// The last frame of every step is the one written out.
			frame();
			String name = String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_"));
			try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, file);
			}
			printState(name);
		}
	}

	/** One frame: the view draws (and so runs the screen once), then 33 ms of the main thread pass. */
	void frame() {
		activity.view.draw(new Canvas(screen));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; reported < shown.size(); reported++) {
			System.out.println("  " + describe(shown.get(reported)));
		}
	}

	void touch(int action, String point) {
		String[] xy = point.split(",");
		float x = (Float.parseFloat(xy[0].trim()) - GameConfig.left) * GameConfig.pixelScale;
		float y = (Float.parseFloat(xy[1].trim()) - GameConfig.top) * GameConfig.pixelScale;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.view.dispatchTouchEvent(event);
		event.recycle();
	}

	AlertDialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	void answer(String label) {
		AlertDialog dialog = shownDialog();
		for (int which : BUTTONS) {
			Button button = dialog == null ? null : dialog.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE && button.getText().toString().trim().equalsIgnoreCase(label)) {
				button.performClick();
				return;
			}
		}
		System.out.println("  ! no shown dialog has the button \"" + label + "\"");
	}

	void pick(String label) {
		AlertDialog dialog = shownDialog();
		CharSequence[] entries = dialog == null || dialog.getListView() == null ? new CharSequence[0] : shadowOf(dialog).getItems();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].toString().trim().contains(label)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		System.out.println("  ! no shown menu has the entry \"" + label + "\"");
	}

	static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			ShadowAlertDialog shadow = shadowOf(alert);
			boolean menu = alert.getListView() != null;
			text.append(menu ? "[menu] " : "[dialog] ").append(quote(shadow.getTitle()));
			boolean hasMessage = shadow.getMessage() != null && shadow.getMessage().length() > 0;
			if (hasMessage) {
				text.append(' ').append(quote(shadow.getMessage()));
			}
			if (menu) {
				for (CharSequence entry : shadow.getItems()) {
					text.append(" | ").append(quote(entry));
				}
			} else if (!hasMessage) {
				texts(alert.getWindow().getDecorView(), text);
			}
			for (int which : BUTTONS) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
					text.append(" [").append(button.getText()).append(']');
				}
			}
		} else {
			text.append("[dialog] ").append(quote(shadowOf(dialog).getTitle()));
			texts(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	/** Appends the texts shown in a custom dialog body (buttons left out). */
	static void texts(View view, StringBuilder text) {
		if (view instanceof TextView && !(view instanceof Button) && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			text.append(' ').append(quote(((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	static String quote(CharSequence s) {
		return s == null ? "\"\"" : "\"" + s.toString().replace("\n", "\\n") + "\"";
	}

	void printState(String png) {
		GameScreen s = activity.screen;
		String[] names = { "title", "run", "game over", "results" };
		List<Integer> owned = new ArrayList<>();
		for (int i = 0; i < s.purchase.itemCount; i++) {
			if (s.purchase.owned[i]) {
				owned.add(i);
			}
		}
		System.out.println(String.format("  %s: %s, mode page %d \"%s\", modes open %d, run score %d, best %d/%d/%d, hearts %d, owned items %s -> %s",
				s.phase >= 2 ? "shop" : names[GameScreen.gameState], s.phase >= 2 ? "item " + s.currentItemIndex : "frame " + GameScreen.frameCounter,
				GameScreen.selectedStage, s.buttonLabels[GameScreen.selectedStage], s.unlockedMode + 1, s.energyValue,
				s.bestScore1, s.bestScore2, s.bestScore3, s.bombCount, owned, png));
	}
}
