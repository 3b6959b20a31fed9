/*
 * onCreate wires everything in a fixed order: the globals and StageRun, then the screen size, then
 * game_data.json. That file supplies the items, their store details, the score tables and the
 * thresholds. Next come the billing helper, the GameScreen and the listeners that pass billing,
 * share and reward events on to the screen. Each onDraw sets the canvas, runs one update and one
 * draw, and schedules the next frame 33 ms later. Touches are turned into logical coordinates
 * before they reach the touch state and the screen.
 */
package jp.brironor;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.AppGlobals;
import jp.akunososhiki_globalClass.DataStore;
import jp.akunososhiki_globalClass.GameConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import play_billing.purchase.Purchase;
import play_billing3.BillingHelper;

/**
 * The start: builds the framework, the purchase layer and the screen with the data of
 * assets/game_data.json, then runs the screen about 30 times a second on a View.
 */
public class MainActivity extends Activity {
	AppGlobals config;
	Purchase purchase;
	GameScreen screen;
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = new AppGlobals(this);
		config.settings.auEdition = getResources().getBoolean(R.bool.au_edition);
		StageRun run = new StageRun(config);
		// StageRun is registered now; its screen field is set once the GameScreen exists.
		config.gameUtil = run;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Uses the display size for now; onSizeChanged replaces it with the View's own size.
		config.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		// A missing file or key, or a value of the wrong type, fails the whole start with an
		// IllegalStateException.
		try (InputStream in = getAssets().open("game_data.json")) {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray list = data.getJSONArray("items");
			int count = list.length();
			// Index i of the JSON list is the same item everywhere: SlotEntry, the purchase
			// arrays, choices and auLabels.
			purchase = new Purchase(config.dataStore, count);
			SlotEntry[] items = new SlotEntry[count];
			String[][] auLabels = new String[count][];
			for (int i = 0; i < count; i++) {
				JSONObject item = list.getJSONObject(i);
				items[i] = new SlotEntry(item.getString("key"), i, item.getInt("value"));
				items[i].active = item.getBoolean("available");
				JSONArray lines = item.getJSONArray("lines");
				// Keyed by the item's "key". The lines array must hold three arrays, one per
				// language in the order of names.
				purchase.items.put(items[i].name, new Purchase.Item(item.getString("productId"), strings(item.getJSONArray("names")),
						new String[][] { strings(lines.getJSONArray(0)), strings(lines.getJSONArray(1)), strings(lines.getJSONArray(2)) }));
				auLabels[i] = strings(item.getJSONArray("auLabels"));
			}
			AppGlobals.Listener listener = new AppGlobals.Listener() {
				@Override
				public void onBillingResult(String sku, int index) {
					if (index >= 0) {
						screen.selectItem(sku, index);
					}
				}

				@Override
				public void onPurchaseChecked(String sku, int index) {
					if (index >= 0) {
						// Passed as restored, so the item is saved as owned but not queued for
						// onBillingResult.
						purchase.onPurchased(sku, true);
					}
				}
			};
			config.listener = listener;
			purchase.listener = listener;
			purchase.billingHelper = new BillingHelper(purchase, getString(R.string.billing_public_key), config);
			purchase.billingHelper.bindBillingService();

			screen = new GameScreen(config, purchase);
			run.screen = screen;
			screen.items = items;
			screen.choices = new int[count];
			screen.auLabels = auLabels;
			screen.shopItems = table(data.getJSONArray("shopItems"));
			screen.shopParts = table(data.getJSONArray("shopParts"));
			// A static field, shared by every GameScreen.
			GameScreen.markerScores = table(data.getJSONArray("markerScores"));
			JSONObject limits = data.getJSONObject("thresholds");
			screen.hellUnlockScore = limits.getInt("hellUnlockScore");
			screen.hellOfferScore = limits.getInt("hellOfferScore");
			screen.sHellUnlockScore = limits.getInt("sHellUnlockScore");
			screen.sHellOfferScore = limits.getInt("sHellOfferScore");
			screen.sHellTotalScore = limits.getInt("sHellTotalScore");
			screen.unlockScore = limits.getInt("unlockScore");
			screen.modeFilter = limits.getInt("modeFilter");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read game_data.json", e);
		}
		config.dataStore.shareListener = new DataStore.ShareListener() {
			@Override
			public void onShareResult(String code, int result) {
				screen.onTweetResult(code, result);
			}
		};
		config.adManager.listener = new AdManager.Listener() {
			@Override
			public void onReward() {
				screen.openTrial();
			}
		};
		// loadGame runs before initStage, which reads saved values such as announcePlayCount.
		screen.loadGame();
		screen.initStage();

		view = new View(this) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				config.setScreenSize(w, h);
			}

			@Override
			protected void onDraw(Canvas canvas) {
				config.graphics.setCanvas(canvas);
				screen.update();
				// The frame time is the fixed 33 ms and is not measured.
				screen.drawFrame(33.0F);
				// Each draw schedules the next, so the loop keeps going while the View is drawn.
				postInvalidateDelayed(33);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The inverse of Graphics.begin: with pixelScale 2 and left 10, pixel x 300
				// becomes logical x 160.
				float x = event.getX() / GameConfig.pixelScale + GameConfig.left;
				float y = event.getY() / GameConfig.pixelScale + GameConfig.top;
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					config.touch.press(x, y);
					screen.onTouchDown((int) x, (int) y);
					break;
				case MotionEvent.ACTION_MOVE:
					config.touch.drag(x, y);
					screen.onTouchMove((int) x, (int) y);
					break;
				case MotionEvent.ACTION_UP:
				// A cancel is handled like a release, so a gesture the system aborts does not
				// leave the touch pressed.
				case MotionEvent.ACTION_CANCEL:
					config.touch.release();
					screen.onTouchUp((int) x, (int) y);
					break;
				default:
					break;
				}
				// Returning true keeps the move and up events of the gesture coming to this View.
				return true;
			}
		};
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		screen.resumeStage();
	}

	static String[] strings(JSONArray array) throws JSONException {
		String[] out = new String[array.length()];
		for (int i = 0; i < out.length; i++) {
			out[i] = array.getString(i);
		}
		return out;
	}

	/**
	 * Rows may differ in length; a row that is not an array of ints throws JSONException.
	 */
	static int[][] table(JSONArray rows) throws JSONException {
		int[][] out = new int[rows.length()][];
		for (int i = 0; i < out.length; i++) {
			JSONArray row = rows.getJSONArray(i);
			out[i] = new int[row.length()];
			for (int j = 0; j < out[i].length; j++) {
				out[i][j] = row.getInt(j);
			}
		}
		return out;
	}
}
