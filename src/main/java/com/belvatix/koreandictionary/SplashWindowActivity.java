/*
 * Shows a splash screen that loads the shared word data on a background task while the user
 * browses sayings read from an asset, then opens the main screen and closes itself. onCreate
 * starts the load, a half-second timer that blinks the title, and a two-second delay. After that
 * delay the title stops blinking, and Back and image taps start to work. The end of the load,
 * start and the interstitial listener all lead to startMain, whose flag lets it open the main
 * screen only once. The sayings list, the current index and the text view are shared by the
 * random, step and gesture handlers.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belvatix.koreandictionary.misc.FileLog;
import com.belvatix.manage.DBDateCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashWindowActivity extends Activity {

	private Saying saying;

	/**
	 * Position of the shown saying in sayings; the step handlers wrap it so it stays within
	 * 0..size-1.
	 */
	private int sayingIndex;

	private ArrayList<Saying> sayings = new ArrayList();

	private Handler bgHandler;

	/**
	 * Turns true two seconds after onCreate; until then Back and image taps are ignored and the
	 * title keeps blinking.
	 */
	private boolean loaded = false;

	private boolean firstLoad = false;

	private Timer timer;

	private TextView textView;

	private TextView tvTitle;

	private Thread thread;

	private InterstitialAd interstitial;

	private GestureDetector gestureDetector;

	/**
	 * Lets startMain open the main screen at most once, since several paths call it.
	 */
	private boolean isStartMain = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_window);
		// An intent carrying the "Exit me" extra closes the splash before any loading starts.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;
		}
		FileLog.log(this, "Splash", "onCreate");
		bgHandler = new Handler();
		// Must exist before the timer starts: the timer task runs on its own thread and changes
		// the title only by posting here.
		handler = new Handler();
		new LoadingTask().execute();

		// tvTitle and timer are assigned further down in onCreate; this runnable reads them two
		// seconds later, when both are set.
		bgHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				// Cancelling the timer stops the blinking, and any tick still posted leaves the
				// title visible because loaded is now true.
				timer.cancel();
				timer = null;
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText("잠시만 기다려 주세요.");
			}
		}, 2000);

		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the two-second mark do nothing.
				if (loaded) {
					start(SplashWindowActivity.this);
				}
			}
		});

		tvTitle = (TextView) findViewById(R.id.textView1);
		tvTitle.setText("Loading ...");

		// Blink the title until loading is marked done
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				count++;

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded) {
							tvTitle.setVisibility(View.VISIBLE);
						} else {
							// While loading, each tick flips the title, so it shows for 500 ms and
							// hides for 500 ms.
							tvTitle.setVisibility(tvTitle.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
						}
					}
				});
			}
		};
		timer = new Timer();
		// First tick after 500 ms, then one every 500 ms.
		timer.schedule(tt, 500, 500);

		// Must run before the random() call at the end of onCreate, which indexes the list.
		parseWiseSaying();
		gestureDetector = new GestureDetector(this, new SwipeGestureDetector());

		textView = (TextView)findViewById(R.id.content);
		textView.setMovementMethod(new ScrollingMovementMethod());
		// Compares the x of the down and up events; a move of more than MIN_DISTANCE (150 px)
		// either way shows a random saying. Returning false lets the scrolling movement method
		// still handle the touch.
		textView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						x2 = event.getX();
						if(Math.abs(x2-x1) > MIN_DISTANCE){
							if(x2>x1){
								random();
							}
							else{
								random();
							}
						}
						break;
				}
				return false;
			}
		});

		// If the asset gave no usable lines, the list is empty and showSaying's get throws here.
		random();
	}

	/**
	 * Touch-down and touch-up x positions, kept between the two events of one touch.
	 */
	float x1, x2;
	int MIN_DISTANCE = 150;

	/**
	 * If the word data is not loaded yet, another LoadingTask starts; its onPostExecute calls
	 * startMain again, which returns at the flag, and then finishes this activity.
	 */
	private void startMain() {
		if (isStartMain) {
			return;
		}
		isStartMain = true;
		if (!WordManager.instance().isLoaded()) {
			new LoadingTask().execute();
		}
		startActivity(new Intent(SplashWindowActivity.this, RootActivity.class));
	}

	@Override
	public void onBackPressed() {
		// Back does nothing during the first two seconds; after that it leaves, and the loading
		// task disposes the word data once it ends.
		if (!loaded) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		FileLog.log(this, "Splash", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_window, menu);
		return true;
	}

	private boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		// Screen position of the view's top-left corner; the strict comparisons below leave points
		// on the edges outside.
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		return ((x > viewX && x < (viewX + view.getWidth())) &&
				(y > viewY && y < (viewY + view.getHeight())));
	}

	/**
	 * Fling listener: a mostly horizontal fling steps one saying, a mostly vertical one picks a
	 * random saying.
	 */
	private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Any exception inside, such as from a null first event, is logged and the fling is
			// ignored.
			try {
				if (!isPointInsideView(e1.getX(), e1.getY(), textView))
					return false;

				float diffAbs = Math.abs(e1.getX() - e2.getX());
				float diff = e1.getX() - e2.getX();

				float diffAbsY = Math.abs(e1.getY() - e2.getY());
				float diffY = e1.getY() - e2.getY();

				// diff > 0 means the finger moved left: from x=400 to x=200 gives diff=200 > 120,
				// so with enough speed the index goes back one, and at index 0 of 10 sayings it
				// wraps to 9.
				if (diffAbs > diffAbsY) {
					if (diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						--sayingIndex;
						if (sayingIndex < 0) {
							sayingIndex = sayingIndex + sayings.size();
						}
						showSaying();
					} else if (-diff > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						++sayingIndex;
						if (sayingIndex >= sayings.size()) {
							sayingIndex = sayingIndex - sayings.size();
						}
						showSaying();
					}
				} else {
					// Up or down both pick a random saying.
					if (Math.abs(diffY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
						random();
					}
				}
			} catch (Exception e) {
				Log.e("YourActivity", "Error on gestures");
			}
			return false;
		}
	}

	private Handler handler;

	int count;

	public void random() {
		// Math.random() is in [0,1), so with 10 sayings the product is 0.0 to 9.99 and the cast
		// truncates it to 0..9.
		double index = Math.random() * sayings.size();
		sayingIndex = (int)index;
		showSaying();
	}

	public void showSaying() {
		Saying saying = sayings.get(sayingIndex);
		// A non-empty author is added after a blank line as "- author -"; an empty author shows
		// the text alone.
		if (saying.author.length() > 0) {
			textView.setText(saying.saying + "\r\n\r\n- " + saying.author + " -");
		} else {
			textView.setText(saying.saying);
		}
	}

	// Each line is "author<TAB>saying" or a saying alone
	public void parseWiseSaying() {
		BufferedReader reader = null;
		// Any error while opening or reading is swallowed, leaving sayings with the lines read
		// before it.
		try {
			reader = new BufferedReader(new InputStreamReader(getAssets().open("great_words.tsv")));
			String line;
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty strings, so "name<TAB>" gives one part and the name
				// becomes a saying without author; lines with three or more parts are skipped.
				String[] parts = line.split("\t");
				if (parts.length == 2) {
					// The first column is the author, the second the saying.
					sayings.add(new Saying(parts[1], parts[0]));
				} else if (parts.length == 1) {
					String part = parts[0].trim();
					if (part.length() > 0) {
						sayings.add(new Saying(part, ""));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		Log.d("DJ", "onNewIntent~~");
		super.onNewIntent(intent);
		// Replacing the intent makes getIntent read the new extras.
		setIntent(intent);
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;
		}
	}

	/**
	 * Loads the word data off the UI thread; onPostExecute then runs on the UI thread.
	 */
	class LoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			firstLoad = WordManager.instance().load(SplashWindowActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The splash was closed during the load (Back, or an exit request): the loaded data
			// is disposed, and the main screen stays closed.
			if (isFinishing()) {
				WordManager.instance().dispose();
				return;
			}

			startMain();
			finish();
		}
	}

	public void initAds() {
	}

	void start(Context context) {
		DBDateCheck dc = new DBDateCheck(getApplicationContext(), "dc_mnd.db", null, 1);
		boolean isCheckDay = false;
		try {
			// If the date check throws, isCheckDay stays false, which allows the ad.
			isCheckDay = dc.checkComfirmDate(dc.retrieveData());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An ad is considered only when removal was not bought and an interstitial exists, and
		// shown only when it is loaded and isCheckDay is false.
		if (!WordManager.instance().adRemovalPurchased && interstitial != null) {
			if (interstitial.isLoaded() && isCheckDay == false) {
				interstitial.show();
			} else {
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
				try {
					// Blocks the UI thread for 500 ms before checking again; if the ad is still
					// not loaded, the main screen opens at once.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (interstitial.isLoaded() && isCheckDay == false) {
					interstitial.show();
				} else {
					startMain();
				}
			}
		} else {
			startMain();
		}

		if (interstitial != null) {
			// Attached after show or loadAd; closing the ad or a failed load continues to the main
			// screen, and startMain's flag absorbs a second call.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					startMain();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
					startMain();
				}
			});
		}
	}

	public void onBack(final View v) {
		// Steps back with wrap-around: index 0 of 5 sayings becomes 4.
		--sayingIndex;
		if (sayingIndex < 0) {
			sayingIndex = sayingIndex + sayings.size();
		}
		showSaying();
	}

	public void onFoward(final View v) {
		// Steps forward with wrap-around: index 4 of 5 sayings becomes 0.
		++sayingIndex;
		if (sayingIndex >= sayings.size()) {
			sayingIndex = sayingIndex - sayings.size();
		}
		showSaying();
	}

	public void onShuffle(final View view) {
		random();
	}

	/**
	 * A saying's text and its author; an empty author means none.
	 */
	class Saying {

		public String saying;

		public String author;

		public Saying(String saying, String author) {
			this.saying = saying;
			this.author = author;
		}
	}
}
