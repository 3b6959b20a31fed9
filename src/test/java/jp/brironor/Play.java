/*
 * Turns the steps property into actions on a GameDriver. Each step is split into a command word
 * and its argument and acted on through the driver's touch and dialog calls. Every step then ends
 * with one more reported frame, a PNG of the bitmap and a state line. A start step is always put
 * first, so the freshly launched screen is captured too. The local frame wraps the driver's frame
 * and prints every dialog shown since the last report, tracked by the reported index into
 * Robolectric's list of shown dialogs.
 */
package jp.brironor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's play command, not a test: starts the game under Robolectric with the stand-in
 * billing store bound (GameDriver), plays the steps of -Dsteps, prints every dialog and menu that
 * shows and writes a PNG of the screen after each step into the folder -Dout (default target/play).
 * <pre>
 * mvn -B test -Dtest=Play -Dsteps="tap 240,700; wait 30; answer OK" -Dout=target/play
 * </pre>
 * Steps, separated by ';' (x, y in the screen's logical units, 480 wide):
 * tap x,y | swipe x,y x2,y2 | wait n (frames) | answer label (a button of the shown dialog) |
 * pick label (an entry of the shown menu) | offline | online | restart (the app stopped and
 * launched again on its saved data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class Play {
	GameDriver game;
	/**
	 * Index of the first shown dialog not yet printed; it only grows, so each dialog is printed
	 * once.
	 */
	int reported;

	@Test
	public void play() throws Exception {
		game = new GameDriver();
		File out = new File(System.getProperty("out", "target/play"));
		out.mkdirs();
		// The start step does nothing, so file 00 shows the game just launched. Empty pieces from
		// doubled or trailing ';' are skipped, but they still use up their index n.
		String[] steps = ("start;" + System.getProperty("steps", "")).split(";");
		for (int n = 0; n < steps.length; n++) {
			String step = steps[n].trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			// Only the first run of whitespace splits the step, so an answer or pick label may
			// contain spaces.
			String[] words = step.split("\\s+", 2);
			String arg = words.length > 1 ? words[1].trim() : "";
			switch (words[0]) {
			case "start":
				break;
			case "tap":
				// Unlike the driver's tap, these touches get no frame of their own; the frame
				// after the switch carries them, so a tap step costs one frame.
				float[] at = point(arg);
				game.touch(android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
				game.touch(android.view.MotionEvent.ACTION_UP, at[0], at[1]);
				break;
			case "swipe":
				// The two points are separated by whitespace and each is written x,y; without a
				// second point the lookup of ends[1] throws.
				String[] ends = arg.split("\\s+");
				float[] from = point(ends[0]);
				float[] to = point(ends[1]);
				game.touch(android.view.MotionEvent.ACTION_DOWN, from[0], from[1]);
				// The local frame is used instead of the driver's, so dialogs that show in the
				// middle of a swipe are printed too.
				frame();
				frame();
				game.touch(android.view.MotionEvent.ACTION_MOVE, to[0], to[1]);
				frame();
				game.touch(android.view.MotionEvent.ACTION_UP, to[0], to[1]);
				break;
			case "wait":
				// The loop starts at 1 and so runs n-1 frames; with the closing frame, wait n
				// plays exactly n frames, e.g. wait 30 is 29 plus 1. wait 0 or a negative n still
				// plays that one closing frame.
				for (int i = 1; i < Integer.parseInt(arg); i++) {
					frame();
				}
				break;
			case "answer":
				if (!game.answer(arg)) {
					System.out.println("  ! no shown dialog has the button \"" + arg + "\"");
				}
				break;
			case "pick":
				if (!game.pick(arg)) {
					System.out.println("  ! no shown menu has the entry \"" + arg + "\"");
				}
				break;
			case "restart":
				game.restart();
				break;
			case "offline":
			case "online":
				// Both words share one case, and the word itself chooses the network state.
				game.setOnline(words[0].equals("online"));
				break;
			default:
				// An unknown command ends the whole run.
				throw new IllegalArgumentException("unknown step: " + step);
			}
			// The last frame of every step is the one written out.
			frame();
			// File names keep the step order and the step text, with every run of other characters
			// turned into '_'; e.g. step 2 "tap 240,700" becomes 02-tap_240_700.png.
			String name = String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_"));
			try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
				// PNG is lossless, so the quality value 100 has no effect on the file.
				game.bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
			}
			printState(name);
		}
	}

	static float[] point(String xy) {
		String[] parts = xy.split(",");
		return new float[] { Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()) };
	}

	/** One frame, then every dialog or menu that showed since the last one is printed. */
	void frame() {
		game.frame();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; reported < shown.size(); reported++) {
			System.out.println("  " + describe(shown.get(reported)));
		}
	}

	/**
	 * Builds one line: a kind tag and the title, then the message if there is one, then either the
	 * menu entries or, for an alert without a message, the texts of its body, and last the visible
	 * buttons that have text, in BUTTONS order.
	 */
	static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			ShadowAlertDialog shadow = shadowOf(alert);
			// An AlertDialog counts as a menu exactly when it has a list view.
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
				// Alerts that have a message skip this walk, because its TextViews would print the
				// message a second time.
				texts(alert.getWindow().getDecorView(), text);
			}
			for (int which : GameDriver.BUTTONS) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE && button.getText().length() > 0) {
					text.append(" [").append(button.getText()).append(']');
				}
			}
		} else {
			// For dialogs that are not AlertDialogs no buttons are read; all of their visible text
			// comes from the window walk.
			text.append("[dialog] ").append(quote(shadowOf(dialog).getTitle()));
			texts(dialog.getWindow().getDecorView(), text);
		}
		return text.toString();
	}

	/** Appends the texts shown in a custom dialog body (buttons left out). */
	static void texts(View view, StringBuilder text) {
		// Buttons are skipped because alert buttons are printed on their own; hidden or empty
		// texts add nothing.
		if (view instanceof TextView && !(view instanceof Button) && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			text.append(' ').append(quote(((TextView) view).getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The walk is depth first in child order, so texts appear in the order the view
				// tree nests them.
				texts(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	static String quote(CharSequence s) {
		// Newlines become the two characters \n, so each dialog stays on one printed line; null
		// prints as an empty quoted string.
		return s == null ? "\"\"" : "\"" + s.toString().replace("\n", "\\n") + "\"";
	}

	void printState(String png) {
		GameScreen s = game.screen;
		// Indexed by GameScreen.gameState whenever phase is below 2, so that state must lie
		// between 0 and 3 there.
		String[] names = { "title", "run", "game over", "results" };
		List<Integer> owned = new ArrayList<Integer>();
		for (int i = 0; i < s.purchase.itemCount; i++) {
			if (s.purchase.owned[i]) {
				owned.add(i);
			}
		}
		// A phase of 2 or more is reported as the shop, with the current item index in place of
		// the state name and frame counter. modes open prints unlockedMode + 1, so an unlockedMode
		// of 0 prints 1.
		System.out.println(String.format("  %s: %s, mode page %d \"%s\", modes open %d, run score %d, best %d/%d/%d, hearts %d, owned items %s -> %s",
				s.phase >= 2 ? "shop" : names[GameScreen.gameState], s.phase >= 2 ? "item " + s.currentItemIndex : "frame " + GameScreen.frameCounter,
				GameScreen.selectedStage, s.modeNames[GameScreen.selectedStage], s.unlockedMode + 1, s.runScore,
				s.bestScore1, s.bestScore2, s.bestScore3, s.bombCount, owned, png));
	}
}
