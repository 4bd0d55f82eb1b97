/*
 * Shared static helpers for the dictionary app: text and number formatting, clipboard access,
 * preferences, keyboard control, sound playback, word lookup against the embedded and idiom
 * dictionaries, and ready-made alert, confirm and prompt dialogs that report back through small
 * listener interfaces. A quit dialog shows sayings loaded from a tab-separated asset into a static
 * list. The list, the current index and the dialog's text view are static and shared, so the
 * navigation helpers (random, showSaying, onBack, onFoward and the swipe handlers) only work once
 * alertBack has loaded the sayings and bound the text view. A single static player holds the
 * current remote English clip.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.belvatix.manage.PrefUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

	public static void log(String message) {
	}

	/**
	 * Elements are joined with commas by join, so every element must be non-null.
	 */
	public static void traceArray(Object[] a) {
		log(join(a, ","));
	}

	public static void traceArrayList(ArrayList<Object> a) {
		traceArray(a.toArray());
	};

	/**
	 * 영문 입력모드시 Samsung 입력기를 위해 영문 입력모드를 강제로 유지한다.
	 */
	public static void forceSamsungImeEnglish(Context ctx, EditText textView) {
		// Only when the default input method id contains the checked substring is the field
		// switched to a raw text type with the URI variation; other input methods leave the field
		// unchanged.
		String defaultIme = getDefaultIme(ctx);

		if (defaultIme.contains("Samsung")) {
			textView.setRawInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI);
		}
		;
	}

	public static String getDefaultIme(Context context) {
		// Returns the component id string of the user's default input method from the secure
		// settings table.
		return Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
	}

	// 한줄로 처리되는 형태의 문장만 가져온다.
	public static String fixClipboardWord(String text, int maxLength) {
		// Keeps only the first line: "hello world\r\nsecond" gives parts[0] = "hello world"; text
		// starting with a line break gives an empty first part, so the result is "".
		String[] parts = text.split("[\\r\\n]+");

		String result = parts[0].trim();

		// The trimmed line is cut to maxLength characters, e.g. 60 characters with maxLength 50
		// keeps the first 50.
		if (result.length() > maxLength) {
			result = result.substring(0, maxLength);
		}

		return result;
	}

	/**
	 * 배열 객체를 지정된 문자열로 결합한다.
	 */
	public static String join(Object[] list, String delim) {
		// Appends each element's toString, with the delimiter between items but not after the
		// last: [1, 2, 3] with "," gives "1,2,3"; an empty array gives "".
		StringBuffer sb = new StringBuffer();

		int i = 0;
		for (Object value : list) {
			sb.append(value.toString());
			// The running counter i detects the last element, which takes no trailing delimiter.
			if (i < list.length - 1) {
				sb.append(delim);
			}
			;
			i++;
		}

		return sb.toString();
	}

	/**
	 * 숫자표기시 3자리수마다 comma를 삽입하여 표기
	 */
	public static String thousandNumberString(int num) {
		// Locale.US fixes the grouping separator to a comma whatever the device locale, so 1234567
		// becomes "1,234,567".
		NumberFormat numberInstance = NumberFormat
				.getNumberInstance(Locale.US);

		return numberInstance.format(num);
	}

	/**
	 * Start time shared by markTime and traceElapsedTime; markTime must run first, or the logged
	 * figure counts from the epoch.
	 */
	private static long markedTime;

	public static void markTime() {
		markedTime = System.currentTimeMillis();
	}

	/**
	 * Logs the prefix with the milliseconds since the last markTime, e.g. "load=42".
	 */
	public static void traceElapsedTime(String prefix) {
		LogUtil.log(prefix + "="
				+ (System.currentTimeMillis() - markedTime));
	}

	// 발음정보를 대괄호를 넣은 형태로 변경
	public static String phoneticFormat(String phonetic) {
		// "abc" becomes "[abc]"; null and the empty string both become "", so callers can
		// concatenate the result directly.
		if (phonetic != null) {
			if (phonetic.length() != 0) {
				phonetic = "[" + phonetic + "]";
			} else {
				phonetic = "";
			}

		} else {
			phonetic = "";
		}

		return phonetic;
	}

	/**
	 * 소리를 낸다. 음량이 0이면 재생하지 않고, 음수이면 기본 음량을 쓴다.
	 */
	public static void playSound(Context ctx, int resId, float volume) {
		// A volume of exactly zero returns before any player is created, so nothing is allocated
		// for muted sounds.
		if (volume == 0.0f) {
			return;
		}

		;
		// Each call builds its own player, so overlapping calls play at once; every player frees
		// itself in the completion listener below.
		MediaPlayer sound = MediaPlayer.create(ctx, resId);

		// 볼륨조사
		if (volume >= 0) {
			// Negative volumes, such as the -1 passed by the two-argument overload, skip this and
			// keep the player's default level.
			sound.setVolume(volume, volume);
		}
		;

		// Releasing on completion frees the player once the clip ends, since no reference to it is
		// kept.
		sound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

		sound.start();
		;
	}

	public static void playSound(Context ctx, int resId) {
		playSound(ctx, resId, -1.0f);
	}

	/**
	 * Holds the most recent English clip player; playEnglishSound releases it before creating the
	 * next.
	 */
	private static MediaPlayer player;

	public static void playEnglishSound(Context ctx, String spell) {
		// Only one English clip plays at a time; the previous player is released (which stops it)
		// before being replaced.
		if (player != null) {
			player.release();
		}
		;

		player = new MediaPlayer();

		try {
			// The data source is a remote text-to-speech request with the spell URI-encoded into
			// the query, so spaces and symbols in the word stay in the parameter.
			player.setDataSource("http://translate.google.com/translate_tts?tl=en&q="
					+ Uri.encode(spell));
			LogUtil.log("http://translate.google.com/translate_tts?tl=en&q="
					+ Uri.encode(spell));
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare() is synchronous, so the calling thread waits until the remote stream is
			// ready to play.
			player.prepare();
			player.setVolume(1.0f, 1.0f);
			// Only a prepared player can start; a failed load is printed below and plays nothing.
			player.start();
		}

		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callback for the single button of alert.
	 */
	public interface OnAlertListener {
		public void onAlertOk();
	}

	// 알림창을 보여준다.
	public static void alert(final Context ctx, String title, String message,
			final OnAlertListener listener, boolean justCancel, int icon) {
		// The message is set as a one-item list rather than as dialog text; the list is disabled
		// after showing so the row cannot be tapped.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setItems(new String[] { message }, null);
		if (icon != 0) {
			builder.setIcon(icon);
		}
		;

		builder.setCancelable(true);
		// The button label is the ok string when justCancel is true and the cancel string
		// otherwise, but either way the press calls onAlertOk, so listener must be non-null.
		builder.setPositiveButton(ResTool.convert(justCancel ? R.string.ok
				: R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onAlertOk();
						dialog.dismiss();

					}
				});

		AlertDialog dialog = builder.show();
		dialog.getListView().setEnabled(false);
	}

	// 알림창을 보여준다.
	public static void alert(final Context ctx, String message,
			final OnAlertListener listener) {
		// Short form with no title, no icon and the cancel-labelled button.
		alert(ctx, "", message, listener, false, 0);
	}

	/**
	 * Receives true for the positive button and false for the negative one.
	 */
	public interface OnConfirmListener {
		public void onConfirm(boolean isYes);
	}

	// 확인창을 보여준다.
	static public void confirm(final Context ctx, String title, String message,
			int iconResId, final OnConfirmListener listener) {
		
			AlertDialog.Builder builder;

			// On API 14 and above the light Holo dialog theme is applied; older versions use the
			// context's default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				builder = new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT);
			}
			else{
				builder = new AlertDialog.Builder(ctx);
			}
		
		builder.setTitle(title);

		// 아이콘을 지정
		if (iconResId != 0) {
			builder.setIcon(iconResId);
		}
		;

		builder.setItems(new String[] { message }, null);

		builder.setCancelable(true);
		// Backing out of the cancelable dialog calls neither button handler, so the listener hears
		// nothing in that case.
		builder.setPositiveButton(ResTool.convert(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onConfirm(true);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(ResTool.convert(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onConfirm(false);
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.show();
		dialog.getListView().setEnabled(false);
	}

	// 확인창을 보여준다.
	static public void confirm(final Context ctx, String message,
			final OnConfirmListener listener) {
		// Short form with an empty title and no icon.
		confirm(ctx, "", message, 0, listener);
	}

	/* CLASS FOR SWIPE ACTIONS */
	static class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Pixel and pixels-per-second thresholds a fling must exceed to count as a swipe.
		 */
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		/**
		 * Horizontal flings step through the sayings and vertical flings pick a random one; it
		 * always returns false so the event is not consumed.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// Flings must start inside the bound text view; the bounds check uses the view's
				// on-screen position.
				if (!isPointInsideView(e1.getX(), e1.getY(), textView)) {
					return false;
				}
				;

				// Whichever axis moved further decides between horizontal and vertical handling.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())) {
					float diff = e1.getX() - e2.getX();
					// Finger moving left, e.g. from x 400 to x 250 gives diff 150 > 120, steps
					// back; at index 0 with 5 sayings it wraps to 4.
					if (diff > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						sayingIndex--;
						if (sayingIndex < 0) {
							sayingIndex += sayings.size();
						}
						;

						showSaying();
					} else if ((-diff) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						sayingIndex++;
						if (sayingIndex >= sayings.size()) {
							sayingIndex -= sayings.size();
						}
						;

						showSaying();
					}
				} else {
					// Either vertical direction works because only the absolute distance and speed
					// are checked.
					float diff = e1.getY() - e2.getY();
					if (Math.abs(diff) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						random();
					}
				}
			} catch (Exception e) {
				Log.e("YourActivity", "Error on gestures");
			}

			return false;
		}
	}

	/**
	 * Static state of the quit dialog, replaced on each alertBack call; textView is where
	 * showSaying writes.
	 */
	private static GestureDetector gestureDetector;
	static float x1, x2;
	static int MIN_DISTANCE = 150;
	static TextView textView;

	/**
	 * Current position in sayings; the step helpers keep it in 0..size-1 by wrapping.
	 */
	private static int sayingIndex;
	private static ArrayList<Saying> sayings = new ArrayList<Saying>();

	/**
	 * One saying with its author; an empty author makes showSaying print the saying alone.
	 */
	static class Saying {
		public String saying;
		public String author;

		public Saying(String saying, String author) {
			this.saying = saying;
			this.author = author;
		}
	}

	/**
	 * Set by the No button so the cancel listener knows the dialog was dismissed on purpose rather
	 * than by the back key.
	 */
	static boolean isClickCancel;

	/**
	 * Builds the full-width quit dialog with a saying, swipe and button navigation, and quit,
	 * stay, rate and ad-removal actions.
	 */
	static public void alertBack(final Context ctx, InterstitialAd ad) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(ctx,
				android.R.style.Theme_Dialog);

		final Dialog dlg = new Dialog(ctw);
		// Reset for each new dialog, so only this dialog's No press can keep the activity open.
		isClickCancel = false;

		dlg.setCancelable(true);
		// Touches outside do not cancel, but the back key does, and that path quits through the
		// cancel listener.
		dlg.setCanceledOnTouchOutside(false);

		// 다이얼로그에서 타이틀을 없애기
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 컨텐트 뷰를 지정
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View root = inflater.inflate(R.layout.popup_quit, null);

		dlg.setContentView(root);

		// 다이얼로그 속성 지정
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		// Copies the window attributes now, but they are applied only after show(), when the width
		// set below takes effect.
		lpWindow.copyFrom(dlg.getWindow().getAttributes());

		lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;

		// Loads the sayings before random() below reads them.
		parseWiseSaying(ctx);

		gestureDetector = new GestureDetector(ctx, new SwipeGestureDetector());
		textView = (TextView) root.findViewById(R.id.content);
		textView.setMovementMethod(new ScrollingMovementMethod());

		// A horizontal drag over 150 px between down and up shows a random saying in either
		// direction.
		textView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();

					break;

				case MotionEvent.ACTION_UP:
					x2 = event.getX();

					float deltaX = Math.abs(x2 - x1);
					if (deltaX > MIN_DISTANCE) {
						if (x2 > x1) {
							random();
						} else {
							random();
						}
					}
					;
					break;
				}

				// Returning false leaves the event to the scrolling movement method, so long
				// sayings still scroll.
				return false;
			}
		});

		root.findViewById(R.id.btnShuffle).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						random();
					}
				});

		root.findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sayingIndex--;
						if (sayingIndex < 0) {
							sayingIndex += sayings.size();
						}
						;

						showSaying();
					}
				});

		root.findViewById(R.id.btnFoward).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sayingIndex++;
						if (sayingIndex >= sayings.size()) {
							sayingIndex -= sayings.size();
						}
						;

						showSaying();
					}
				});

		// Shows a first saying before the dialog appears.
		random();

		// 다이얼로그를 보여준다.
		dlg.show();

		// 다이얼로그 속성을 지정
		dlg.getWindow().setAttributes(lpWindow);

		// The back key cancels the dialog: it resets the stored best_score_g0 value to 0 and
		// finishes the activity, the same as the Yes button.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				dlg.dismiss();
				// Dialog.cancel() delivers this callback through a message posted to the UI
				// thread, so the No button's flag is already true here and the activity stays
				// open.
				if (!isClickCancel) {
					PrefUtils.saveIntPref(ctx, "best_score_g0", 0);
					((Activity) ctx).finish();
				}
				;
			}
		});

		dlg.findViewById(R.id.btnYes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();

						PrefUtils.saveIntPref(ctx, "best_score_g0", 0);
						((Activity) ctx).finish();
					}
				});

		dlg.findViewById(R.id.btnNo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels, then marks the cancel as deliberate before the posted cancel
						// callback runs.
						dlg.cancel();
						isClickCancel = true;
					}
				});

		dlg.findViewById(R.id.btnSupport).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						// Leaves the dialog and opens the app's store page; the activity itself
						// keeps running.
						Utils.gotoAppPage((Activity) ctx);
					}
				});

		// 아이템 감추기
		View v = dlg.findViewById(R.id.btnAdRemoval);
		// Users who bought ad removal do not see that button at all.
		if (WordManager.instance().adRemovalPurchased) {
			v.setVisibility(View.GONE);
		} else {
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();

					WordManager.instance().showAdMenu();
				}
			});
		}
	};

	static public void random() {
		// Picks an index in 0..size-1; with an empty list the index is 0 and showSaying's get
		// throws.
		sayingIndex = (int) (Math.random() * sayings.size());
		showSaying();
	}

	static public void showSaying() {
		// Requires loaded sayings and a bound text view from alertBack.
		Saying r = sayings.get(sayingIndex);

		String message;
		if (r.author.length() > 0) {
			// Author lines are set off by a blank line and dashes, e.g. "Be kind\r\n\r\n- Anon -".
			message = r.saying + "\r\n\r\n- " + r.author + " -";
		} else {
			message = r.saying;
		}
		;

		textView.setText(message);
	}

	static public void onBack(View view) {
		// Steps back with wraparound: from 0 with 5 sayings it goes to 4.
		sayingIndex--;
		if (sayingIndex < 0) {
			sayingIndex += sayings.size();
		}
		;

		showSaying();
	}

	static public void onFoward(View view) {
		// Steps forward with wraparound: from 4 with 5 sayings it goes to 0.
		sayingIndex++;
		if (sayingIndex >= sayings.size()) {
			sayingIndex -= sayings.size();
		}
		;

		showSaying();
	}

	static public void onShuffle(View view) {
		random();
	}

	/**
	 * Appends to the shared static list without clearing it, so every call adds the file's entries
	 * again.
	 */
	public static void parseWiseSaying(Context ctx) {
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new InputStreamReader(ctx.getAssets()
					.open("great_words.tsv")));

			// Reads one line at a time until readLine returns null at the end of the asset.
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				;

				// split drops trailing empty fields, so "Anon\t" yields one part and is stored as
				// a saying with no author.
				String[] parts = line.split("\t");

				// 작자가 같이 있는 경우
				if (parts.length == 2) {
					// The first column is the author and the second the saying text; lines with
					// more than two columns are skipped.
					sayings.add(new Saying(parts[1], parts[0]));
				}
				// 소개말이 있는 경우
				else if (parts.length == 1) {
					// Single-column lines are trimmed and kept only if something remains.
					String saying = parts[0].trim();
					if (saying.length() > 0) {
						sayings.add(new Saying(saying, ""));
					}
					;
				}
				;
			}
			;
		} catch (Exception e) {
		} finally {
			// The reader is closed whether parsing finished or failed; read errors are swallowed
			// above and leave whatever was already added.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			;
		}
		;
	}

	private static boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		// Bounds are strict, so a point exactly on an edge counts as outside.
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		if ((x > viewX && x < (viewX + view.getWidth()))
				&& (y > viewY && y < (viewY + view.getHeight()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 종료 확인 메시지를 출력한다.
	 */
	static public void alertBackOld(final Context ctx) {
		// Simple quit dialog with the app name as title.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle(ResTool.convert(R.string.app_name));

		builder.setMessage(ResTool.convert(R.string.turn_off));
		builder.setCancelable(true);
		builder.setPositiveButton(ResTool.convert(R.string.ok),
				new DialogInterface.OnClickListener() {

					// OK finishes the activity directly; Cancel just dismisses.
					public void onClick(DialogInterface dialog, int whichButton) {

						((Activity) ctx).finish();
					}
				});

		builder.setNegativeButton(ResTool.convert(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * Receives the trimmed input text, or a cancel notice.
	 */
	public interface OnPromptListener {
		public void onPromptOk(String promptString);

		public void onPromptCancel();
	}

	/**
	 * Receives the inflated view so the caller can read its own fields.
	 */
	public interface OnPromptViewListener {
		public void onPromptOk(View promptView);

		public void onPromptCancel();
	}

	// 지정한 레이아웃의 뷰를 담은 입력 다이얼로그 보여줌
	public static View promptView(final Context ctx, String title,
			int iconResId, int viewResId, final OnPromptViewListener listener) {
		// Uses the light Holo theme on API 14 and above, like confirm.
		AlertDialog.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			builder = new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT);
		}
		else{
			builder = new AlertDialog.Builder(ctx);
		}
		
		builder.setTitle(title);

		// 아이콘을 지정
		if (iconResId != 0) {
			builder.setIcon(iconResId);
		}
		;

		// 입력창을 생성
		LayoutInflater inflate = LayoutInflater.from(ctx);

		// Inflated with no parent; the builder attaches it as the dialog's content.
		final View view = inflate.inflate(viewResId, null);

		builder.setView(view);
		builder.setPositiveButton(ResTool.okString(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// The caller reads values from the returned view here; the dialog closes
						// after the handler returns.
						listener.onPromptOk(view);
					}
				});

		builder.setNegativeButton(ResTool.cancelString(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onPromptCancel();
					}
				});

		AlertDialog newAlert = builder.create();
		newAlert.show();

		// The window exists only after show(), so the keyboard mode is set afterwards to keep the
		// soft keyboard open.
		newAlert.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// Returned so the caller can fill the fields before the user edits them.
		return view;
	}

	// 일반 텍스트 입력 다이얼로그 보여줌
	public static void prompt(final Context ctx, String title,
			final String originalText,
			final String hint, int iconResId, final OnPromptListener listener) {
		AlertDialog.Builder builder;

		// A one-line field prefilled with originalText and hint when they are non-null.
		final EditText input = new EditText(ctx);
		if (hint != null) {
			input.setHint(hint);
		}
		;

		if (originalText != null) {
			input.setText(originalText);
		}
		;
		input.setLines(1);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			builder = new AlertDialog.Builder(ctx,AlertDialog.THEME_HOLO_LIGHT);
		}
		else{
			builder = new AlertDialog.Builder(ctx);
		}
		
		builder.setTitle(title);

		// 아이콘을 지정
		if (iconResId != 0) {
			builder.setIcon(iconResId);
		}
		;

		builder.setView(input);
		builder.setPositiveButton(ResTool.okString(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Leading and trailing spaces are removed before the text is reported.
						listener.onPromptOk(input.getText().toString().trim());
					}
				});

		builder.setNegativeButton(ResTool.cancelString(),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onPromptCancel();
					}
				});

		AlertDialog newAlert = builder.create();
		newAlert.show();

		// Forces the soft keyboard to show for the single input field.
		newAlert.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	static public void gotoAppPage(Activity ctx) {
		// Opens this app's store details page; without an app handling the market scheme,
		// startActivity throws ActivityNotFoundException.
		Uri uri = Uri.parse("market://details?id=com.belvatix.koreandictionary");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		ctx.startActivity(intent);
	}

	static public void gotoMoreAppsPage(Activity ctx) {
		// Opens a store search for the publisher's other apps.
		Uri uri = Uri.parse("market://search?q=pub:" + "ExamplePublisher");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		ctx.startActivity(intent);
	}

	/**
	 * 클립보드의 내용을 가져온다.
	 */
	public static String getClipboardText(Context ctx) {
		// Returns "" when there is no clipboard service or no text.
		String newText = "";

		ClipboardManager clipboard = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if ((clipboard != null) && (clipboard.getText() != null)) {
			newText = clipboard.getText().toString();

			// Limits the result to the first line, trimmed, at most 50 characters.
			newText = fixClipboardWord(newText, 50);
		}
		;

		return newText;
	}

	/**
	 * 클립보드의 모든 내용을 가져온다.
	 */
	public static String getClipboardTextAll(Context ctx) {
		// Same as getClipboardText but returns every line untrimmed.
		String newText = "";

		ClipboardManager clipboard = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if ((clipboard != null) && (clipboard.getText() != null)) {
			newText = clipboard.getText().toString();
		}
		;

		return newText;
	}

	/**
	 * 환경설정값을 가져온다.
	 */
	public static boolean getSettingsFlag(Context ctx, String settingName,
			boolean defaultValue) {
		// Reads a boolean from the default preferences, returning defaultValue when the key is
		// absent.
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		return sharedPrefs.getBoolean(settingName, defaultValue);
	}

	/**
	 * 숫자표기시 3자리수마다 comma를 삽입하여 표기
	 */
	public static String formatNumber3Comma(int num) {
		// Same output as thousandNumberString: 1000 gives "1,000".
		NumberFormat numberInstance = NumberFormat
				.getNumberInstance(Locale.US);

		return numberInstance.format(num);
	}

	/**
	 * 키보드를 감춘다.
	 */
	public static void hideKeyboard(Context context, EditText editText) {

		// Hides the keyboard attached to the window of editText.
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mgr.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * 키보드를 보여준다
	 */
	public static void showKeyboard(Context context, EditText editText) {
		// Focus is requested first because showSoftInput acts on the focused view.
		editText.requestFocus();
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 내장사전으로부터 단어(발음기호)를 재충전한다.
	 */
	public static void replenishPhonetic(Word word) {
		// Only fills a missing phonetic: words that already have one, or with no embedded entry
		// having a non-empty phonetic, stay as they are.
		if (word == null) {
			return;
		}
		;

		// 원래 발음기호가 부여된 경우
		if ((word.phonetic != null) && (word.phonetic.length() > 0)) {
			return;
		}
		;

		// 동일한 단어를 찾는다.
		Word embedWord = WordManager.instance().getEmbedDictionary()
				.getWordBySpell(word.spell);

		// 단어를 가지고 있으면
		if ((embedWord != null) && (embedWord.phonetic != null)
				&& (embedWord.phonetic.length() > 0)) {
			// Copies the phonetic string from the embedded entry into the caller's word object.
			word.phonetic = embedWord.phonetic;
		}
		;
	}

	/**
	 * 단어에 관한 현재 사용하고있는 사전의 정보에서 뜻과발음기호를 가져온다.
	 */
	public static void replenishWordWithDictionary(Word word) {
		// Fills empty meaning and phonetic from the dictionaries without overwriting existing
		// values.
		if (word == null) {
			return;
		}

		;

		// 단어관리자
		WordManager wordMan = WordManager.instance();
		if (wordMan == null) {
			return;
		}
		// Any exception, such as a null mean or phonetic on word, is swallowed and leaves word as
		// far as it was filled.
		try {


			Word finalWord = null;

			// 숙어
			if(wordMan.dictionary == WordManager.DIC_EMBED_IDIOM){
				 // In idiom mode the idiom dictionary is searched first, then the embedded one;
				 // other modes search in the opposite order.
				 finalWord = wordMan
						.getIdiomDictionary().getWordBySpell(
								word.spell);

				// 숙어에 없으면 영영사전에서 찾기
				if (finalWord == null) {
					// 같은 단어를 가지고 있는지 찾는다.
					finalWord = wordMan
							.getEmbedDictionary().getWordBySpell(
									word.spell);
				}
				;

			}
			else{
				// 같은 단어를 가지고 있는지 찾는다.
				 finalWord = wordMan
						.getEmbedDictionary().getWordBySpell(
								word.spell);

				// 내장사전에 없으면 숙어사전에서 찾기
				if (finalWord == null) {
					finalWord = wordMan
							.getIdiomDictionary().getWordBySpell(
									word.spell);
				}
				;
			}

			// Only the first dictionary hit is used; a missing source field becomes "" rather than
			// null.
			if (finalWord != null) {
				// 의미정보를 복제한다.
				if (word.mean.length() == 0) {
					word.mean = (finalWord.mean != null ? finalWord.mean : "");
				}
				;

				// 발음기호를 복제한다.
				if (word.phonetic.length() == 0) {
					word.phonetic = (finalWord.phonetic != null ? finalWord.phonetic
							: "");
				}
				;
			}
			;
		} catch (Exception e) {
		}
		;
	}

	/**
	 * 메시지를 출력한다.
	 */
	static public void toast(Context ctx, String message) {
		// Short-duration toast.
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}

	// 데이터베이스 파일을 삭제한다.
	public static Boolean deleteDbFile(Context ctx, String dbFileName) {
		// Returns the result of File.delete, so false when the file was absent or could not be
		// removed.
		return ctx.getDatabasePath(dbFileName).delete();
	}

	// 결과값을 OK로 돌림.
	public static void setResultOk(Activity activity) {
		// OK result with no folder tag.
		setResultOk(activity, null);
	}

	// 결과값을 OK로 돌림.
	public static void setResultOk(Activity activity, String folderTag) {
		// An intent is always attached; the "tag" extra is added only for a non-null folderTag.
		Intent intent = new Intent();
		if (folderTag != null) {
			intent.putExtra("tag", folderTag);
		}
		;

		activity.setResult(Activity.RESULT_OK, intent);
	}

	// 리소스아이디 문자열들을 문자열 배열로 변환
	public static String[] resourceArrayToStringArray(Context ctx, int[] ids) {
		// The result has the same length and order as ids.
		String[] strList = new String[ids.length];
		for (int i = 0; i < strList.length; i++) {
			strList[i] = ctx.getResources().getString(ids[i]);
		}
		;

		return strList;
	}

	// 리소스아이디의 문자열을 반환한다.
	public static String resourceString(Context ctx, int textRes) {
		return ctx.getResources().getString(textRes);
	}

	/**
	 * 특정한 뷰를 감추거나 보여주게 한다.
	 */
	public static void showView(View v, boolean isVisible, boolean isGone) {
		// isVisible wins; otherwise isGone chooses GONE (no layout space) over INVISIBLE (space
		// kept).
		v.setVisibility(isVisible ? View.VISIBLE : isGone ? View.GONE : View.INVISIBLE);
	}

	// 정수로 되여진 배열을 문자렬로 렬결한다.
	public static String joinInts(int[] ints, String delims) {
		// [4, 7, 9] with "," gives "4,7,9"; an empty array gives "".
		StringBuffer result = new StringBuffer();

		// All but the last value are followed by the delimiter; the last is appended separately.
		for (int i = 0; i < ints.length - 1; i++) {
			result.append(ints[i]);
			result.append(delims);
		}
		;

		if (ints.length > 0) {
			result.append(ints[ints.length - 1]);
		}
		;

		return result.toString();
	}

	// 구분자로서 정수들을 분리한다.
	public static int[] splitInts(String ints, String delims) {
		// delims is a regular expression; "4,7,9" with "," gives [4, 7, 9], and any non-numeric
		// piece, including an empty string, throws NumberFormatException.
		String[] strs = ints.split(delims);

		int[] result = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = Integer.valueOf(strs[i]);
		}
		;

		return result;
	}

	// 외부폴더가 변경되였다는것을 알리기 위해
	public void updateExternalFolder(Context ctx) {
		// 외부 폴더 변경시 MEDIA MOUNTED 명령을 송신하여야 한다.
		Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory()));

		// Broadcasts a media-mounted intent for the external storage root; this is an instance
		// method, so it needs a Utils object.
		ctx.sendBroadcast(intent);
		;
	}

	public static void setCopyFolderId(Context ctx, int folderId) {
		// Stored in the default preferences with a synchronous commit; getCopyFolderId returns 0
		// until it is set.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("copyFolderId", folderId);
		edit.commit();
		;
	}

	public static int getCopyFolderId(Context ctx) {
		// Returns the folder id from setCopyFolderId, or 0 when none was saved.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		return prefs.getInt("copyFolderId", 0);
	}

	public static void setMoveFolderId(Context ctx, int folderId) {
		// Same pattern as setCopyFolderId under the moveFolderId key.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("moveFolderId", folderId);
		edit.commit();
		;
	}

	public static int getMoveFolderId(Context ctx) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		return prefs.getInt("moveFolderId", 0);
	}

	// DPI에 따르는 화소를 리용한 변환을 진행한다.
	public static int dpToPx(Context ctx, int dp) {
		// Scales by physical horizontal dpi over 160: 10 dp at an xdpi of 320 gives 20 px.
		float dpi = ctx.getResources().getDisplayMetrics().xdpi;

		return Math.round(dp * (dpi / DisplayMetrics.DENSITY_DEFAULT));
	}
}
