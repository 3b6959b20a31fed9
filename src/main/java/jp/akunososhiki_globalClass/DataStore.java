/*
 * Wraps the activity for persistence and UI services. Save records are files in the private
 * records directory, each holding a big-endian value count, the values and a CRC32. closeWriter
 * writes them and openReader checks them, both under recordLock, while settings and values are two
 * SharedPreferences files. Dialogs pass through a queue guarded by dialogLock: callers on any
 * thread enqueue and post showNext to the main looper. showNext shows one at a time, and the
 * dismiss listener shows the next. Outside activities are also started through the UI handler.
 */
package jp.akunososhiki_globalClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
 * Save records, settings, random numbers, dialogs and menus, progress handles, the network state
 * and outside pages. Dialogs are queued and shown one at a time; show* may be called from any thread.
 */
public class DataStore {
	/** Told on the UI thread how a share started by tweet or tweetWithImage ended. */
	public interface ShareListener {
		void onShareResult(String code, int result);
	}

	private static final String TAG = "DataStore";
	private static final String OK = "OK";

	/**
	 * Read on the UI thread in share's posted task; volatile makes a listener set from another
	 * thread visible there.
	 */
	public volatile ShareListener shareListener;

	private final Activity activity;
	/**
	 * Every dialog, adapter change and activity start is posted here so it runs on the main
	 * thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();

	private final SharedPreferences settings;
	/**
	 * Holds the unsectioned keys of put and getNumber; settings holds the section/key entries.
	 */
	private final SharedPreferences values;
	private final File recordDir;
	private final Object recordLock = new Object();

	private final Object dialogLock = new Object();
	/**
	 * Dialogs waiting behind active; read and changed only under dialogLock.
	 */
	private final ArrayDeque<DialogSpec> pending = new ArrayDeque<DialogSpec>();
	/** The dialog taken from the queue: shown, or about to be. */
	private DialogSpec active;
	/** The menu that addMenuItem fills. */
	private MenuSpec openMenu;
	/**
	 * Touched only on the UI thread, by showNext, onDismissed and the task dismiss posts.
	 */
	private AlertDialog shownDialog;
	/**
	 * One shared task; posting it repeatedly is harmless because showNext returns while a dialog
	 * is active.
	 */
	private final Runnable showNextTask = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	private final HashSet<Integer> progressHandles = new HashSet<Integer>();
	private int nextProgressHandle;

	/** Only kept: the framework draws no menu of its own. */
	private volatile boolean menuVisible = true;

	public DataStore(Activity activity) {
		this.activity = activity;
		this.settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
		this.values = activity.getSharedPreferences("values", Context.MODE_PRIVATE);
		this.recordDir = activity.getDir("records", Context.MODE_PRIVATE);
	}

	/**
	 * Null when none is stored. A record that fails its checksum or is cut short opens with
	 * isCorrupt set and the values that could be read.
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
				// A read failure comes back as an empty corrupt record, unlike null, which means
				// nothing is stored.
				return new DataRecord(new int[0], true);
			}
			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			// Fewer than 4 bytes cannot even hold the count, so nothing can be read.
			if (bytes.length < 4) {
				return new DataRecord(new int[0], true);
			}
			int count = buffer.getInt();
			// A whole record is exactly 4 count bytes, 4 bytes per value and 8 CRC bytes, so count
			// 2 needs 20 bytes; the long arithmetic keeps a huge count from overflowing.
			boolean whole = count >= 0 && bytes.length == 4 + 4L * count + 8;
			// Reads as many values as both the count and the file allow: count 5 in a 14-byte file
			// gives min(5, 10 / 4) = 2, and a negative count gives 0.
			int readable = Math.max(0, Math.min(count, (bytes.length - 4) / 4));
			int[] read = new int[readable];
			for (int i = 0; i < readable; i++) {
				read[i] = buffer.getInt();
			}
			boolean corrupt = true;
			// Only a whole record can be checked, so anything else stays corrupt; the CRC covers
			// the count and the values, the same bytes closeWriter summed.
			if (whole) {
				CRC32 crc = new CRC32();
				crc.update(bytes, 0, 4 + 4 * count);
				corrupt = buffer.getLong() != crc.getValue();
			}
			return new DataRecord(read, corrupt);
		}
	}

	/** Null past the end or for a null record. */
	public Number readNumber(DataRecord record) {
		if (record == null || record.position >= record.values.length) {
			return null;
		}
		// Autoboxes to Integer; the cursor moves only when a value is returned.
		return record.values[record.position++];
	}

	public void closeReader(DataRecord record) {
		if (record != null) {
			// With the cursor at the end, later readNumber calls return null.
			record.position = record.values.length;
		}
	}

	public DataWriter openWriter(String name) {
		return new DataWriter(name);
	}

	public void writeInt(int value, DataWriter writer) {
		writer.add(value);
	}

	/** Stores the value count, the values and a CRC32 of both as the record. */
	public void closeWriter(DataWriter writer) {
		if (writer == null) {
			return;
		}
		int[] data = writer.toArray();
		// ByteBuffer is big-endian by default, the same order openReader reads in.
		ByteBuffer buffer = ByteBuffer.allocate(4 + 4 * data.length + 8);
		buffer.putInt(data.length);
		for (int value : data) {
			buffer.putInt(value);
		}
		CRC32 crc = new CRC32();
		// position() covers the count and values written so far, so the CRC leaves out its own 8
		// bytes.
		crc.update(buffer.array(), 0, buffer.position());
		buffer.putLong(crc.getValue());
		// The file is replaced while holding recordLock, so this instance's openReader cannot run
		// during the write; a failed write is only logged.
		synchronized (recordLock) {
			try (FileOutputStream stream = new FileOutputStream(recordFile(writer.name))) {
				stream.write(buffer.array());
			} catch (IOException e) {
				Log.w(TAG, "cannot write record " + writer.name, e);
			}
		}
	}

	private File recordFile(String name) {
		try {
			// URL-encoding turns any name into one file name, so a slash in the name cannot make a
			// subdirectory.
			return new File(recordDir, URLEncoder.encode(name, "UTF-8") + ".rec");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this is not expected to be reached.
			throw new IllegalStateException(e);
		}
	}

	/** -1 when absent. */
	public int getInt(String section, String key) {
		return getIntOrDefault(section, key, -1);
	}

	public int getIntOrDefault(String section, String key, int dflt) {
		// Keys are stored flat as section/key, so section rankCard with key 0 becomes rankCard/0.
		return settings.getInt(section + "/" + key, dflt);
	}

	public void putInt(String section, String key, int value) {
		// apply returns at once and writes to disk in the background.
		settings.edit().putInt(section + "/" + key, value).apply();
	}

	public void put(String key, int value) {
		values.edit().putInt(key, value).apply();
	}

	/** Null when absent. */
	public Number getNumber(String key) {
		if (!values.contains(key)) {
			return null;
		}
		// The default 0 never applies, because the key was just found present.
		return values.getInt(key, 0);
	}

	public void commit() {
		settings.edit().commit();
		values.edit().commit();
	}

	public int random(int n) {
		// Returns 0 to n - 1; n must be positive or nextInt throws.
		return random.nextInt(n);
	}

	public float randomFloat(float x) {
		// Returns from 0 up to but not including x, for positive x.
		return random.nextFloat() * x;
	}

	/** True while a dialog or menu is shown or queued. */
	public boolean isBusy() {
		synchronized (dialogLock) {
			return active != null || !pending.isEmpty();
		}
	}

	public void showMessage(final String title, final String message) {
		enqueue(new DialogSpec() {
			@Override
			public AlertDialog build() {
				return new AlertDialog.Builder(activity)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(OK, null)
						.create();
			}
		});
	}

	/** Opens an empty menu list that the following addMenuItem calls fill; the message is not shown. */
	public void showDialog(String title, String message) {
		MenuSpec menu = new MenuSpec(title);
		synchronized (dialogLock) {
			// Becomes the target of addMenuItem until this menu is dismissed, even while it still
			// waits in the queue.
			openMenu = menu;
			pending.add(menu);
		}
		uiHandler.post(showNextTask);
	}

	public void addMenuItem(MenuItem item) {
		final MenuSpec menu;
		synchronized (dialogLock) {
			menu = openMenu;
			// With no open menu the item is dropped.
			if (menu == null) {
				return;
			}
			menu.items.add(item);
		}
		// The adapter is refreshed on the UI thread; if the menu is not shown yet, build syncs it
		// anyway.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				menu.adapter.sync();
			}
		});
	}

	/** A dialog with buttons can only be closed by answering. */
	public void showDialog(final DialogAction action) {
		enqueue(new DialogSpec() {
			@Override
			public AlertDialog build() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity)
						.setTitle(action.title)
						.setMessage(action.message);
				if (action.positive != null) {
					builder.setPositiveButton(action.positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							action.onPositive();
						}
					});
				}
				if (action.neutral != null) {
					builder.setNeutralButton(action.neutral, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							action.onNeutral();
						}
					});
				}
				if (action.negative != null) {
					builder.setNegativeButton(action.negative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							action.onNegative();
						}
					});
				}
				// A dialog with no buttons is the only kind that back or an outside touch can
				// close.
				builder.setCancelable(action.positive == null && action.neutral == null
						&& action.negative == null);
				return builder.create();
			}
		});
	}

	/** Shows assets/&lt;docName&gt;.txt; flag is not used. */
	public void showDocument(String title, String docName, boolean flag) {
		String text;
		// A missing or unreadable asset is logged and shows an empty message.
		try (InputStream in = activity.getAssets().open(docName + ".txt")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Loops until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// Decoding after all bytes are gathered keeps a multi-byte character that was split
			// across reads whole.
			text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.w(TAG, "cannot read document " + docName, e);
			text = "";
		}
		showMessage(title, text);
	}

	public void showOfflineError() {
		// Language flags come from GameConfig.refresh: Japanese is checked first, then Korean,
		// else English.
		if (GameConfig.isJapanese) {
			showMessage("通信エラー", "ネットワークに接続されていません。\n接続を確認してから、もう一度お試しください。");
		} else if (GameConfig.isKorean) {
			showMessage("통신 오류", "네트워크에 연결되어 있지 않습니다.\n연결을 확인한 후 다시 시도해 주세요.");
		} else {
			showMessage("Network Error", "No network connection.\nPlease check your connection and try again.");
		}
	}

	/** Stand-in for a cross-promotion page: nothing opens. */
	public void showMoreApps() {
		if (!isOnline()) {
			showOfflineError();
		}
	}

	/** Closes the dialog on screen; which is not used. */
	public void dismiss(int which) {
		// Posted so it runs on the UI thread where shownDialog is set; the dismiss fires
		// onDismissed, which moves on to the next queued dialog.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (shownDialog != null) {
					shownDialog.dismiss();
				}
			}
		});
	}

	public void setMenuVisible(boolean visible) {
		menuVisible = visible;
	}

	public void onStageStart() {
	}

	private interface DialogSpec {
		AlertDialog build();
	}

	private void enqueue(DialogSpec spec) {
		synchronized (dialogLock) {
			// Queued under the lock; the post that follows is what moves showing onto the UI
			// thread for callers on other threads.
			pending.add(spec);
		}
		uiHandler.post(showNextTask);
	}

	private void showNext() {
		final DialogSpec spec;
		synchronized (dialogLock) {
			// Only one dialog shows at a time: a later post finds active set and returns, and the
			// dismiss of the shown dialog calls showNext again.
			if (active != null || pending.isEmpty()) {
				return;
			}
			spec = pending.poll();
			// active is set before building, so isBusy stays true between taking from the queue
			// and showing.
			active = spec;
		}
		AlertDialog dialog = spec.build();
		// Every close, by button, back or dismiss, goes through this listener and so frees the
		// queue.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				onDismissed(spec);
			}
		});
		shownDialog = dialog;
		dialog.show();
	}

	private void onDismissed(DialogSpec spec) {
		shownDialog = null;
		synchronized (dialogLock) {
			// Clears active only if it is this dialog, and openMenu only if this menu is the one
			// being filled.
			if (active == spec) {
				active = null;
			}
			if (openMenu == spec) {
				openMenu = null;
			}
		}
		// Already on the UI thread, so the next queued dialog follows directly.
		showNext();
	}

	/** A menu list; its entries may arrive after it shows. */
	private final class MenuSpec implements DialogSpec {
		final String title;
		final List<MenuItem> items = new ArrayList<MenuItem>();
		final MenuAdapter adapter = new MenuAdapter(this);

		MenuSpec(String title) {
			this.title = title;
		}

		@Override
		public AlertDialog build() {
			// Picks up items that were added before the dialog was built.
			adapter.sync();
			return new AlertDialog.Builder(activity)
					.setTitle(title)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the adapter's shown copy, so it matches the row that
							// was tapped.
							adapter.get(which).onSelect();
						}
					})
					.create();
		}
	}

	private final class MenuAdapter extends BaseAdapter {
		private final MenuSpec menu;
		/**
		 * A copy of menu.items taken under dialogLock, so the list view can read it on the UI
		 * thread without the lock.
		 */
		private final List<MenuItem> shown = new ArrayList<MenuItem>();

		MenuAdapter(MenuSpec menu) {
			this.menu = menu;
		}

		void sync() {
			synchronized (dialogLock) {
				// Items are only ever appended, so an unchanged size means nothing new; otherwise
				// the copy is rebuilt whole.
				if (shown.size() == menu.items.size()) {
					return;
				}
				shown.clear();
				shown.addAll(menu.items);
			}
			// Called outside the lock; sync runs only on the UI thread, from build and from posted
			// tasks.
			notifyDataSetChanged();
		}

		MenuItem get(int position) {
			return shown.get(position);
		}

		@Override
		public int getCount() {
			return shown.size();
		}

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
			// Reuses a recycled row that is a TextView; otherwise inflates the platform's dialog
			// item layout.
			TextView view = convertView instanceof TextView ? (TextView) convertView
					: (TextView) LayoutInflater.from(parent.getContext())
							.inflate(android.R.layout.select_dialog_item, parent, false);
			view.setText(shown.get(position).label);
			return view;
		}
	}

	/** A progress indicator is only kept as a handle (never -1); nothing is drawn. */
	public int showProgress() {
		synchronized (progressHandles) {
			// Handles count up from 0 and are not reused.
			int handle = nextProgressHandle++;
			progressHandles.add(handle);
			return handle;
		}
	}

	/** Number of progress indicators still open. */
	public int progressCount() {
		synchronized (progressHandles) {
			return progressHandles.size();
		}
	}

	public void hideProgress(int handle) {
		synchronized (progressHandles) {
			// An unknown or already closed handle is ignored.
			progressHandles.remove(handle);
		}
	}

	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		ConnectivityManager manager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void openUrl(String url) {
		if (url == null) {
			return;
		}
		// Started through the UI handler; if no app handles the link, the failure is only logged.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Stand-in for the Twitter share: sends the app's name as text and reports ("twitter", 0). */
	public void tweet() {
		share("twitter");
	}

	/** As tweet, with no card image; reports ("twitterImage", 0). */
	public void tweetWithImage() {
		share("twitterImage");
	}

	private void share(final String code) {
		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The shared text is the app's own label.
		send.putExtra(Intent.EXTRA_TEXT,
				activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		startActivity(send);
		// Posted after the start request on the same handler, so the listener runs after the start
		// was attempted; the result is 0 even if no app took the share.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				ShareListener listener = shareListener;
				if (listener != null) {
					listener.onShareResult(code, 0);
				}
			}
		});
	}

	private void startActivity(final Intent intent) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.w(TAG, "no app for " + intent, e);
				}
			}
		});
	}
}
