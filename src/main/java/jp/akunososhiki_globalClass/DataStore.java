package jp.akunososhiki_globalClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * The game's link to storage and to the Android UI: save records, key/value settings, random
 * numbers, dialogs and menus, progress handles, the network state and outside pages.
 *
 * Dialogs are Android AlertDialogs, built and shown on the UI thread and queued: only one shows at
 * a time, and the next shows when it is dismissed. Every show* method may be called from any
 * thread.
 */
public class DataStore {
	/** Receives the result of a share started by openSupport or openSupportImage. */
	public interface ShareListener {
		void onShareResult(String code, int result);
	}

	private static final String TAG = "DataStore";
	private static final String OK = "OK";

	/** Set by the start; openSupport and openSupportImage report to it on the UI thread. */
	public volatile ShareListener shareListener;

	private final Activity activity;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();

	/** Section settings (putInt/getInt), keyed "section/key". */
	private final SharedPreferences settings;
	/** Single-key values (put/getNumber). */
	private final SharedPreferences values;
	/** Save records, one file per record. */
	private final File recordDir;
	private final Object recordLock = new Object();

	/** Guards pending, active and openMenu. */
	private final Object dialogLock = new Object();
	/** Dialogs waiting for the one on screen to close. */
	private final ArrayDeque<DialogSpec> pending = new ArrayDeque<>();
	/** The dialog taken from the queue: shown, or about to be shown on the UI thread. */
	private DialogSpec active;
	/** The menu that addMenuItem fills: the last one opened by showDialog(null, null). */
	private MenuSpec openMenu;
	/** The AlertDialog on screen; UI thread only. */
	private AlertDialog shownDialog;

	/** Open progress handles. */
	private final HashSet<Integer> progressHandles = new HashSet<>();
	private int nextProgressHandle;

	/**
	 * Whether the game's menu UI is shown. The framework draws no menu of its own, so this is only
	 * kept.
	 */
	private volatile boolean menuVisible = true;

	public DataStore(Activity activity) {
		this.activity = activity;
		this.settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		this.values = activity.getSharedPreferences("values", Context.MODE_PRIVATE);
		this.recordDir = activity.getDir("records", Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------------------------------
	// Save records. A record file holds the value count, the values and a CRC32 of both.

	/**
	 * Opens the record for reading, or returns null when none is stored. A record that fails its
	 * checksum or is cut short opens with isCorrupt set and the values that could be read.
	 */
	public DataRecord openReader(String name) {
		synchronized (recordLock) {
			File file = recordFile(name);
			if (!file.isFile()) {
				return null;
			}
			byte[] bytes;
			try {
				bytes = Files.readAllBytes(file.toPath());
			} catch (IOException e) {
				Log.w(TAG, "cannot read record " + name, e);
				return new DataRecord(new int[0], true);
			}
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			if (bytes.length < 4) {
				return new DataRecord(new int[0], true);
			}
			int count = buffer.getInt();
			boolean whole = count >= 0 && bytes.length == 4 + 4L * count + 8;
			int readable = Math.max(0, Math.min(count, (bytes.length - 4) / 4));
			int[] read = new int[readable];
			for (int i = 0; i < readable; i++) {
				read[i] = buffer.getInt();
			}
			boolean corrupt = true;
			if (whole) {
				CRC32 crc = new CRC32();
				crc.update(bytes, 0, 4 + 4 * count);
				corrupt = buffer.getLong() != crc.getValue();
			}
			return new DataRecord(read, corrupt);
		}
	}

	/** The next value of the record in write order; null past the end or for a null record. */
	public Number readNumber(DataRecord record) {
		if (record == null || record.position >= record.values.length) {
			return null;
		}
		return Integer.valueOf(record.values[record.position++]);
	}

	/** Ends reading; null is allowed. */
	public void closeReader(DataRecord record) {
		if (record != null) {
			record.position = record.values.length;
		}
	}

	/** Starts a new version of the record; closeWriter replaces the stored one with it. */
	public DataWriter openWriter(String name) {
		return new DataWriter(name);
	}

	/** Appends a value to the record being written. */
	public void writeInt(int value, DataWriter writer) {
		writer.add(value);
	}

	/** Commits the written values as the record (null is allowed). */
	public void closeWriter(DataWriter writer) {
		if (writer == null) {
			return;
		}
		int[] data = writer.toArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 + 4 * data.length + 8);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(data.length);
			for (int value : data) {
				out.writeInt(value);
			}
			CRC32 crc = new CRC32();
			crc.update(bytes.toByteArray());
			out.writeLong(crc.getValue());
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
			throw new IllegalStateException(e);
		}
		synchronized (recordLock) {
			File file = recordFile(writer.name);
			File temp = new File(recordDir, file.getName() + ".tmp");
			try (FileOutputStream stream = new FileOutputStream(temp)) {
				bytes.writeTo(stream);
				stream.getFD().sync();
			} catch (IOException e) {
				Log.w(TAG, "cannot write record " + writer.name, e);
				temp.delete();
				return;
			}
			if (!temp.renameTo(file)) {
				Log.w(TAG, "cannot replace record " + writer.name);
				temp.delete();
			}
		}
	}

	private File recordFile(String name) {
		try {
			return new File(recordDir, URLEncoder.encode(name, "UTF-8") + ".rec");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Key/value settings, kept apart from the records.

	/** The stored value, or -1 when absent. */
	public int getInt(String section, String key) {
		return getIntOrDefault(section, key, -1);
	}

	/** The stored value, or dflt when absent. */
	public int getIntOrDefault(String section, String key, int dflt) {
		return settings.getInt(section + "/" + key, dflt);
	}

	public void putInt(String section, String key, int value) {
		settings.edit().putInt(section + "/" + key, value).apply();
	}

	/** Stores a single-key value, read back by getNumber. */
	public void put(String key, int value) {
		values.edit().putInt(key, value).apply();
	}

	/** The value stored by put, or null when absent. */
	public Number getNumber(String key) {
		if (!values.contains(key)) {
			return null;
		}
		return Integer.valueOf(values.getInt(key, 0));
	}

	/** Waits until the settings written so far are on disk. */
	public void commit() {
		settings.edit().commit();
		values.edit().commit();
	}

	// ---------------------------------------------------------------------------------------
	// Random numbers.

	/** Uniform in [0, n). */
	public int random(int n) {
		return random.nextInt(n);
	}

	/** Uniform in [0, x). */
	public float randomFloat(float x) {
		return random.nextFloat() * x;
	}

	// ---------------------------------------------------------------------------------------
	// Dialogs and menus.

	/** True from the moment any dialog or menu is asked for until none is shown or queued. */
	public boolean isBusy() {
		synchronized (dialogLock) {
			return active != null || !pending.isEmpty();
		}
	}

	/** A dialog with one OK button; the title may be null. */
	public void showMessage(final String title, final String message) {
		enqueue(() -> new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(OK, null)
				.create());
	}

	/**
	 * Opens an empty menu list that the following addMenuItem calls fill. Only showDialog(null,
	 * null) is used; a message would hide the list, so only the title is kept.
	 */
	public void showDialog(String title, String message) {
		MenuSpec menu = new MenuSpec(title);
		synchronized (dialogLock) {
			openMenu = menu;
			pending.add(menu);
		}
		uiHandler.post(this::showNext);
	}

	/** Adds an entry to the menu last opened by showDialog(null, null). */
	public void addMenuItem(MenuItem item) {
		final MenuSpec menu;
		synchronized (dialogLock) {
			menu = openMenu;
			if (menu == null) {
				return;
			}
			menu.items.add(item);
		}
		uiHandler.post(menu.adapter::sync);
	}

	/**
	 * Shows the action's title and message with a button for each non-null label; an answer calls
	 * onPositive, onNeutral or onNegative. A dialog with buttons can only be closed by answering.
	 */
	public void showDialog(final DialogAction action) {
		enqueue(() -> {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(action.title)
					.setMessage(action.message);
			if (action.positive != null) {
				builder.setPositiveButton(action.positive, (dialog, which) -> action.onPositive());
			}
			if (action.neutral != null) {
				builder.setNeutralButton(action.neutral, (dialog, which) -> action.onNeutral());
			}
			if (action.negative != null) {
				builder.setNegativeButton(action.negative, (dialog, which) -> action.onNegative());
			}
			builder.setCancelable(action.positive == null && action.neutral == null
					&& action.negative == null);
			return builder.create();
		});
	}

	/**
	 * Shows the bundled text assets/&lt;docName&gt;.txt in a one-button dialog. The last argument
	 * has no known meaning (its one caller passes false) and is not used.
	 */
	public void showDocument(String title, String docName, boolean flag) {
		String text;
		try (InputStream in = activity.getAssets().open(docName + ".txt")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.w(TAG, "cannot read document " + docName, e);
			text = "";
		}
		showMessage(title, text);
	}

	/** The offline error in the game's language. */
	public void showOfflineError() {
		if (GameConfig.isJapanese) {
			showMessage("通信エラー", "ネットワークに接続されていません。\n接続を確認してから、もう一度お試しください。");
		} else if (GameConfig.isKorean) {
			showMessage("통신 오류", "네트워크에 연결되어 있지 않습니다.\n연결을 확인한 후 다시 시도해 주세요.");
		} else {
			showMessage("Network Error", "No network connection.\nPlease check your connection and try again.");
		}
	}

	/**
	 * Stand-in for a cross-promotion page: there is none, so nothing opens. Offline, the offline
	 * error is shown as for every other outside page.
	 */
	public void showMoreApps() {
		if (!isOnline()) {
			showOfflineError();
		}
	}

	/** Closes the dialog on screen, if any (the argument is always 3 and has no known meaning). */
	public void dismiss(int which) {
		uiHandler.post(() -> {
			if (shownDialog != null) {
				shownDialog.dismiss();
			}
		});
	}

	/** Shows or hides the game's menu UI; the framework draws none, so the state is only kept. */
	public void setMenuVisible(boolean visible) {
		menuVisible = visible;
	}

	/** Hook at the start of a stage; nothing to do. */
	public void onStageStart() {
	}

	private interface DialogSpec {
		/** Builds the dialog; called on the UI thread. */
		AlertDialog build();
	}

	private void enqueue(DialogSpec spec) {
		synchronized (dialogLock) {
			pending.add(spec);
		}
		uiHandler.post(this::showNext);
	}

	/** UI thread: shows the next queued dialog unless one is already taken. */
	private void showNext() {
		final DialogSpec spec;
		synchronized (dialogLock) {
			if (active != null || pending.isEmpty()) {
				return;
			}
			spec = pending.poll();
			active = spec;
		}
		AlertDialog dialog = spec.build();
		dialog.setOnDismissListener(d -> onDismissed(spec));
		shownDialog = dialog;
		dialog.show();
	}

	/** UI thread: the shown dialog closed, so the next one may show. */
	private void onDismissed(DialogSpec spec) {
		shownDialog = null;
		synchronized (dialogLock) {
			if (active == spec) {
				active = null;
			}
			if (openMenu == spec) {
				openMenu = null;
			}
		}
		showNext();
	}

	/** A menu list; its entries are added after it is queued and may arrive after it shows. */
	private final class MenuSpec implements DialogSpec {
		final String title;
		/** Entries added so far; guarded by dialogLock. */
		final List<MenuItem> items = new ArrayList<>();
		final MenuAdapter adapter = new MenuAdapter(this);

		MenuSpec(String title) {
			this.title = title;
		}

		@Override
		public AlertDialog build() {
			adapter.sync();
			return new AlertDialog.Builder(activity)
					.setTitle(title)
					.setAdapter(adapter, (dialog, which) -> adapter.get(which).onSelect())
					.create();
		}
	}

	/** The list of a menu; shows each entry's current label. Used on the UI thread only. */
	private final class MenuAdapter extends BaseAdapter {
		private final MenuSpec menu;
		private final List<MenuItem> shown = new ArrayList<>();

		MenuAdapter(MenuSpec menu) {
			this.menu = menu;
		}

		/** Takes over the entries added since the last call. */
		void sync() {
			synchronized (dialogLock) {
				if (shown.size() == menu.items.size()) {
					return;
				}
				shown.clear();
				shown.addAll(menu.items);
			}
			notifyDataSetChanged();
		}

		MenuItem get(int position) {
			return shown.get(position);
		}

		@Override
		public int getCount() {
			return shown.size();
		}

		/** The label, so that the list's items read as text. */
		@Override
		public Object getItem(int position) {
			return shown.get(position).label;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView instanceof TextView ? (TextView) convertView
					: (TextView) LayoutInflater.from(parent.getContext())
							.inflate(android.R.layout.select_dialog_item, parent, false);
			view.setText(shown.get(position).label);
			return view;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Progress handles: a wait indicator is only kept as a handle; nothing is drawn.

	/** Opens a progress indicator and returns its handle (never -1). */
	public int showProgress() {
		synchronized (progressHandles) {
			int handle = nextProgressHandle++;
			progressHandles.add(handle);
			return handle;
		}
	}

	/** Number of progress indicators still open. */
	public int entryCount() {
		synchronized (progressHandles) {
			return progressHandles.size();
		}
	}

	/** Closes a progress indicator; closing it again, or -1, does nothing. */
	public void hideProgress(int handle) {
		synchronized (progressHandles) {
			progressHandles.remove(handle);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Network and outside pages.

	/** True while the active network is connected. */
	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		ConnectivityManager manager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Opens the URL in the browser; null does nothing. */
	public void openUrl(String url) {
		if (url == null) {
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Stand-in for the Twitter share: sends the app's name as text to whatever app takes it, then
	 * reports ("twitter", 0) to shareListener, since no share app tells whether a post was made.
	 */
	public void openSupport() {
		share("twitter");
	}

	/**
	 * Stand-in for the Twitter share with the rank card: as openSupport (no card image exists to
	 * attach), and reports ("twitterImage", 0).
	 */
	public void openSupportImage() {
		share("twitterImage");
	}

	private void share(final String code) {
		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT,
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		startActivity(send);
		uiHandler.post(() -> {
			ShareListener listener = shareListener;
			if (listener != null) {
				listener.onShareResult(code, 0);
			}
		});
	}

	/** Starts the activity on the UI thread; a missing target app is only logged. */
	private void startActivity(final Intent intent) {
		uiHandler.post(() -> {
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "no app for " + intent, e);
			}
		});
	}
}
