/*
 * Steps through a word list on a fixed timer, and the play button switches between playing and
 * paused. A java.util.Timer fires every two seconds on a background thread and posts each step to
 * handler, so playNext and stop run on the thread that created the player. The listener supplies
 * the current index and the count, and playback stops by itself after the last word.
 */
package com.belvatix.koreandictionary.controls;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;

import com.belvatix.koreandictionary.R;

import java.util.Timer;
import java.util.TimerTask;

public class WordListPlayer implements View.OnClickListener
{
	private Activity activity;
	private ImageButtonEx btnLeft, btnRight, btnPlay, btnDel;
	private int duration = AUTO_PLAY_DURATION;
	private static final int AUTO_PLAY_DURATION = 2000;
	private static final int AUTO_PLAY_TICK = 100;
	private WordListPlayListener listener;
	private long startTime;
	private boolean playing;
	/**
	 * Bound to the looper of the thread that constructs the player, which must have one.
	 */
	private Handler handler = new Handler();

	private Timer timer;
	private TimerTask timerTask;

	private void initTimer()
	{
		// Cancelling first keeps a single timer running, so repeated play or resetTimer calls
		// don't stack ticks.
		if(timer != null)
			timer.cancel();
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// advance on the UI thread
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// For example, with 5 words and current index 4, the check 5 < 5 fails and
						// playback stops instead of advancing.
						if(listener.getCurrent()+1 < listener.getCount())
						{
							listener.playNext();
							startTime = System.currentTimeMillis();
						}
						else
							stop();
					}
				});
			}
		};

		timer = new Timer();
		// The first step comes a full duration after this call, then one every duration.
		timer.schedule(timerTask, duration, duration);
	}

	public void resetTimer()
	{
		// Restarts the countdown, so the next step comes a full duration from now.
		initTimer();
	}

	public WordListPlayer(Activity activity, WordListPlayListener listener)
	{
		this.activity = activity;
		btnDel = (ImageButtonEx) activity.findViewById(R.id.btn_delete);
		btnPlay = (ImageButtonEx) activity.findViewById(R.id.btn_play);
		btnLeft = (ImageButtonEx) activity.findViewById(R.id.btn_prev);
		btnRight = (ImageButtonEx) activity.findViewById(R.id.btn_next);
		this.listener = listener;
		btnPlay.setOnClickListener(this);
	}

	public void play()
	{
		setPlaying(true);
		startTime = System.currentTimeMillis();

		resetTimer();
	}

	public void stop()
	{
		// Calling stop while paused returns without touching the buttons.
		if(isPlaying() == false)
			return;

		setPlaying(false);

		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public void dispose()
	{
		stop();
	}

	@Override
	public void onClick(View v)
	{
		if(isPlaying())
			stop();
		else
			play();
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setPlaying(boolean value)
	{
		playing = value;

		// Previous and next are hidden during playback but keep their layout space, because
		// INVISIBLE is used rather than GONE.
		btnLeft.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
		btnRight.setVisibility(value ? View.INVISIBLE : View.VISIBLE);

		btnPlay.setImageResource(value ? R.drawable.ic_pause_circle_outline_black_36 : R.drawable.ic_play_circle_outline_black_36);
		ImageViewCompat.setImageTintList(btnPlay, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.back_dark_norm)));
	}

	public interface WordListPlayListener
	{
		int getCurrent();
		int getCount();
		void playNext();
	}
}
