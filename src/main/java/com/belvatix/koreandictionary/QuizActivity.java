/*
 * Runs a multiple-choice vocabulary quiz over the active word container's unchecked words, showing
 * one word as the question and up to four words as options. onCreate loads preferences and opens
 * the container, then nextQuiz draws random words into a Quiz and updateQuiz rebuilds the question
 * text and an OptionAdapter that also receives the list's row clicks. A correct pick, or a press
 * on the check box, can mark the word as checked in the container and schedules the next question
 * 300 ms later, with canInput blocking taps in between. Settings changed in the popup are written
 * to default SharedPreferences through setSettings. When no words remain, a completion alert
 * finishes the activity, and onDestroy closes the container that onCreate opened.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatix.koreandictionary.controls.CheckBoxEx;
import com.belvatix.koreandictionary.misc.AdUtils;

import java.util.ArrayList;

public class QuizActivity extends Activity {

	//------------------------------------------------------------
	// constants
	//------------------------------------------------------------
	private static final int SETTING_SOUND = 0;
	/**
	 * These values are row positions in the settings list and must follow the order of
	 * settingTitleResIds, since SettingsAdapter picks each row's control by comparing its position
	 * with them.
	 */
	private static final int SETTING_EFFECT = 1;
	private static final int SETTING_Q_LANG = 2;
	private static final int SETTING_AUTO_CHECK = 3;
	private static final int SETTING_FONTSIZE_TOP = 4;
	private static final int SETTING_FONTSIZE_BOTTOM = 5;
	
	//------------------------------------------------------------
	// interfaces
	//------------------------------------------------------------
	public interface ItemClickedCallback{
		/**
		 * Receives the tapped row position of lvOption, which indexes the options of the current
		 * Quiz.
		 */
		void onItemClicked(int index);
	}	
	//------------------------------------------------------------
	// data
	//------------------------------------------------------------
	private TextView tvTitle;
	private TextView tvCount;
	private TextView tvQuestion;
	private ListView lvOption;
	private CheckBoxEx checkBox;
	private ImageView ivCorrect;

	/**
	 * False between a correct answer and the delayed next question, so taps on options or the
	 * check box during the 300 ms pause are ignored.
	 */
	private boolean canInput;
	
	// quiz configuration..
	private Quiz quiz;
	private boolean questionIsSpell; // eng->kor(T), kor->eng(F)
	private boolean autoCheck; 
	private boolean chkSound;
	/**
	 * Opened in onCreate only after the empty check, and left null otherwise so onDestroy skips
	 * closing it.
	 */
	private WordContainer currCon;
	/**
	 * Volume for the correct and wrong effects in 0..1; the effect seek bar maps its progress
	 * 0..100 to progress / 100, so 75 gives 0.75.
	 */
	private float effectVolume = 1.0f;

	/**
	 * Text sizes in dip for the question (top) and the option rows (bottom), read from preferences
	 * with a default of 20.
	 */
	private int fontsize_top = 0;
	private int fontsize_bottom = 0;
	private CheckBoxEx checkBoxReplay;
	/**
	 * Picker labels from 40 down to 12 in steps of 4; fontSizeListDialog converts between a size
	 * and its row by that step, so this order must stay.
	 */
	CharSequence[] fontSizes = new CharSequence[]{"40", "36", "32", "28", "24", "20", "16", "12"};	

	//------------------------------------------------------------
	// common methods
	//------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		// When checkRestartApp returns true the rest of setup is skipped, so currCon stays null
		// and onDestroy does not close anything.
		if( WordManager.checkRestartApp(this) ) return;
		
		// Must be filled before any SettingsAdapter is built, because the adapter's constructor
		// uses it as its item array.
		settingTitles = ResTool.convert(settingTitleResIds);
		Utils.setResultOk(this, "study");
		
		currCon= WordManager.instance().getWordContainerManager().getActiveWordContainer();
		if( currCon.unchkCount == 0){
			Utils.toast(this, ResTool.convert(R.string.no_words_for_study));
			// Nothing was opened here, so onDestroy must not close the folder.
			currCon = null;
			finish();
			return;
		}
		
		// Loaded before the views are set up, because the question's text size and the replay box
		// state come from these settings.
		getSettings();

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);
		
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		tvQuestion.setTextSize( TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
		
		checkBox = (CheckBoxEx) findViewById(R.id.checkBox);
		checkBox.setImage( R.drawable.ic_check_box_black_36, R.drawable.ic_check_box_outline_blank_black_48);
		ImageViewCompat.setImageTintList(checkBox, ColorStateList.valueOf(
				ContextCompat.getColor(this, R.color.back_gray_norm)));


		ivCorrect = (ImageView) findViewById(R.id.ivCorrect);
		
		lvOption = (ListView) findViewById(R.id.lvOption);
		lvOption.setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				// Goes through the listener field, which updateQuiz replaces for each question, so
				// clicks reach the adapter of the question on screen.
				listener.onItemClicked(pos);
			}}
		);

		checkBoxReplay = (CheckBoxEx) findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setImage( R.drawable.ic_volume_up_black_36, R.drawable.ic_volume_off_black_36);
		ImageViewCompat.setImageTintList(checkBoxReplay, ColorStateList.valueOf(
				ContextCompat.getColor(this, R.color.back_dark_norm)));

		checkBox.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				// quiz is null after the last question and canInput is false during the pause, so
				// the box does nothing then.
				if( quiz == null || !canInput ) return ;

				// If the box reads checked after the click, the word is checked off, its option
				// row is marked with a tick, and the next question follows; otherwise the box is
				// forced back to checked.
				if( checkBox.isChecked() ){
					setAnswerCheck();
					Utils.playSound(QuizActivity.this, R.raw.correct, effectVolume);
					
					quiz.setMark(quiz.getAnswerIndex());
					((OptionAdapter) lvOption.getAdapter()).notifyDataSetChanged();
					nextQuizDelayed();

				}
				else
					checkBox.setChecked(true);
			}}
		);
		
		checkBoxReplay.setChecked(chkSound);
		checkBoxReplay.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				// Saved at once so that getSettings restores the replay state on the next launch.
				chkSound = checkBoxReplay.isChecked();
				setSettings();
			}}
		);
		
		currCon.open();
		updateTitle();
		
		// nextQuiz may find no words and show the completion alert right away.
		nextQuiz();
		
		AdUtils.setupAdmob(this);
	}

	@Override
	protected void onDestroy() {
		if( currCon != null )
			currCon.close();
		AdUtils.destroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.resume(this);
	}
	
	@Override
	protected void onPause() {
		AdUtils.pause(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quiz, menu);
		return true;
	}

    public void onPlaySound( View v ){
    	// Plays the answer's English spelling only while the replay box is checked, whatever
    	// language the question is shown in.
    	if( checkBoxReplay.isChecked() )
    		WordManager.instance().playEnglishSound(quiz.getAnswer().spell);
    }
	
    public void onSettings( View v ){
		showSettingsPopup();
    }
	
    public void onNextQuiz( View v ){
		nextQuiz();
    }
	
	/**
	 * Writes all six settings under the same keys getSettings reads, so any single change rewrites
	 * them all; commit writes synchronously.
	 */
	private void setSettings(){
			 SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = pref.edit();
				e.putBoolean("questionIsSpell", questionIsSpell);
				e.putBoolean("quizAutoCheck", autoCheck);
				e.putFloat("effectVolume", effectVolume);
				e.putBoolean("quizCheckSound", chkSound);
				e.putInt("quizFontSizeTop", fontsize_top);
				e.putInt("quizFontSizeBottom", fontsize_bottom);
				e.commit();
	}

	/**
	 * On first run the defaults give an English question, auto check on, full effect volume,
	 * replay off and both font sizes 20.
	 */
	private void getSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		questionIsSpell = pref.getBoolean("questionIsSpell", true);
		autoCheck = pref.getBoolean("quizAutoCheck", true);
		effectVolume = pref.getFloat("effectVolume", 1.0f);
		chkSound = pref.getBoolean("quizCheckSound", false);
		fontsize_top= pref.getInt("quizFontSizeTop", 20);
		fontsize_bottom= pref.getInt("quizFontSizeBottom", 20);
	}
	
	/**
	 * Strikes through the question and refreshes the remaining count; updateQuiz clears the
	 * strike-through and the box for the next question.
	 */
	private void setAnswerCheck() {
		currCon.setChecked(quiz.getAnswer(), true);
		checkBox.setChecked(true);
		tvQuestion.setPaintFlags(tvQuestion.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		updateTitle();		
	}

	
	/**
	 * Question and options always show opposite fields: spell versus mean when questionIsSpell is
	 * true, and the reverse otherwise.
	 */
	private String getQuestionText(Word w) {
		return this.questionIsSpell ? w.spell : w.mean;
	}
	
	private String getOptionText(Word w) {
		return this.questionIsSpell ? w.mean : w.spell;
	}
	
	private void endQuiz(){
		String title = ResTool.convert(R.string.congratulations);
		String msg = ResTool.convert(R.string.completed);
		Utils.OnAlertListener listener = new Utils.OnAlertListener(){
			public void onAlertOk() {
				finish();
			}};
		Utils.alert(this, title, msg, listener, true, R.drawable.icon_notice);
	}
	
	private void nextQuiz(){
		// An empty result ends the quiz, and clearing quiz makes the check box handler ignore
		// further taps.
		ArrayList<Word> selected = currCon.getRandomWords(4, true);
		if( selected.size() == 0 ){
			quiz = null;
			endQuiz();
			return;
		}
		quiz = new Quiz( selected);
		
		// The answer is spoken only when the question shows the English spelling and replay is on.
		if( questionIsSpell && this.checkBoxReplay.isChecked() )
		    WordManager.instance().playEnglishSound(quiz.getAnswer().spell);

		updateQuiz();
		canInput = true;
		ivCorrect.setVisibility(View.INVISIBLE);
	}


	/**
	 * Blocks input, then builds the next question 300 ms later, which leaves the tick or cross
	 * visible briefly.
	 */
	private void nextQuizDelayed(){
		canInput = false;
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				nextQuiz();
			}}, 300);
	}
	
	private void updateTitle(){
		tvTitle.setText( currCon.getTitle());
		// Shows the number of unchecked words, such as "(12)", which drops as setAnswerCheck
		// checks words off.
		tvCount.setText( "(" + currCon.getUncheckedCount() + ")");
	}
	
	//------------------------------------------------------------
	// settings-popup methods
	//------------------------------------------------------------
	private String[] settingTitles;
	/**
	 * Order matches the SETTING_ constants, which index both this array and the settings rows.
	 */
	private final int[] settingTitleResIds = new int[]{
		R.string.sound
		,R.string.effects
		,R.string.language
		,R.string.auto_check
		,R.string.fontsize_top
		,R.string.fontsize_bottom		
	};
	
	private void showSettingsPopup(){
		AlertDialog.Builder builder;
		// The Holo light dialog theme is used on API 14 and later; older versions get the
		// builder's default theme.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(this);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView lv = (ListView) v.findViewById(R.id.listView1);
		SettingsAdapter sa = new SettingsAdapter(this);
		lv.setAdapter(sa);
		
		builder.setView( v);
		builder.setTitle(  ResTool.convert(R.string.options) );
		builder.setCancelable(true);
		builder.setIcon( R.drawable.icon_settings_mini);
		
		// The OK button only closes the dialog, since each control saves its own change as it
		// happens.
		builder.setNegativeButton( R.string.ok, 
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
					}});
		builder.create().show();	
				
	}
	
	

	//------------------------------------------------------------
	// list-view adapters
	//------------------------------------------------------------
	class SettingsAdapter extends ArrayAdapter<String> implements android.widget.CompoundButton.OnCheckedChangeListener{

		public SettingsAdapter(Context context) {
			super(context, 0, settingTitles);
			setup();
		}

		private void setup() {
		}

		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Rows are recycled, so the title is reset and any control added for an earlier
			// position is removed before this position's control is added.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().
	        			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_quiz_setting, null);
				v.setTag("view"+count++);
			}
			
			String title = settingTitles[position];
			((TextView)v.findViewById(R.id.textView1)).setText( title );

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.cell);
			// The cell holds the title plus at most one added control, so a second child is left
			// over from a reused row.
			if( ll.getChildCount() == 2 ) ll.removeViewAt(1);
			
			if( position == SETTING_SOUND ){
				SeekBar sb = new SeekBar(getContext());
				final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The music stream volume is scaled by 10 for the bar and divided by 10 on
				// release, so with a maximum of 15 the bar runs 0..150 and progress 73 sets volume
				// 7.
				sb.setMax( am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
				sb.setProgress( am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						// The volume changes only when the touch ends, and FLAG_PLAY_SOUND plays a
						// tone at the new level.
						am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
					}
				});
				
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.setMargins(0, 0, 20, 0);
		
				ll.addView( sb, llp);
			}
			else if( position == SETTING_EFFECT ){
				SeekBar sb2 = new SeekBar(getContext());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.setMargins(0, 0, 20, 0);
				ll.addView( sb2, llp );
			
				sb2.setMax(100);
				sb2.setProgress( (int)(effectVolume * 100) );
				sb2.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener(){

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						effectVolume = seekBar.getProgress() / 100.0f;
						setSettings();
					}});
			}
			
			else if ( position == SETTING_FONTSIZE_TOP || position == SETTING_FONTSIZE_BOTTOM ) {
				final TextView textView = new TextView(getContext());
				// pos is 0 for the top size and 1 for the bottom size, which fontSizeListDialog
				// uses to pick the field and the title.
				final int pos = position - SETTING_FONTSIZE_TOP;
				textView.setText( (position == SETTING_FONTSIZE_TOP ? fontsize_top :  fontsize_bottom) + "");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(80,70);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.setMargins(0, 0, 20, 0);
				ll.addView( textView, llp );
		        // A tap anywhere in the cell opens the size picker, which writes the chosen value
		        // into this TextView.
		        ll.setOnClickListener( new View.OnClickListener(){
		            @Override
		            public void onClick(View v) {
		                fontSizeListDialog( textView, pos );
		            }
		        });
			}
			else
			{
				SwitchCompat sw = new SwitchCompat(
						new ContextThemeWrapper(QuizActivity.this.getApplicationContext(), R.style.Theme_AppCompat_Light));
				
				// The row position in the tag lets onCheckedChanged tell the language switch from
				// the auto check switch.
				sw.setTag(position);
				sw.setShowText(true);
				sw.setSwitchMinWidth( Utils.dpToPx( QuizActivity.this.getApplicationContext(), 80)); // 스위치 크기 위해 추가.
				sw.setThumbResource(R.drawable.switch_thumb);
				sw.setTag(position);
				
				// On the language switch, checked means the question shows the English spelling.
				if( position == SETTING_Q_LANG) { // question language
					sw.setChecked(QuizActivity.this.questionIsSpell);
					sw.setTextOn( QuizActivity.this.getString(R.string.english) );
					sw.setTextOff( QuizActivity.this.getString(R.string.korean ));
				}
				else{
					sw.setTextOn("On");
					sw.setTextOff("Off");
					sw.setChecked( QuizActivity.this.autoCheck);
				}	
				
				// The checked state is set before the listener is attached, so the initial value
				// does not trigger a save.
				sw.setOnCheckedChangeListener(this);
				
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						Utils.dpToPx( getApplicationContext(), 150), 70);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.setMargins(0, 0, 20, 0);

				ll.addView( sw, llp );
			}
			
			return v;
		}


		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
				
			int position = (Integer) buttonView.getTag();
			
			if( position == SETTING_Q_LANG ) // question's language
			{
				QuizActivity.this.questionIsSpell = buttonView.isChecked();
				// Redraws the same Quiz in the new language without drawing new words, though
				// updateQuiz also clears the strike-through and the check box.
				updateQuiz();
				setSettings();
			}
			else if( position == SETTING_AUTO_CHECK )
			{
				QuizActivity.this.autoCheck = buttonView.isChecked();
				setSettings();
			}
		}
		
		int count = 0;
	}


	
	class OptionAdapter extends ArrayAdapter<Word> implements ItemClickedCallback{

		public OptionAdapter(Context context, ArrayList<Word> word) {
			super(context, 0, word);
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().
	        			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.item_quiz_option, null);

				TextView tv = (TextView) v.findViewById(R.id.tvTitle);
				tv.setSingleLine();
				tv.setEllipsize(TextUtils.TruncateAt.END);
			}
			v.setTag(position);
			
			TextView bullet = (TextView) v.findViewById(R.id.tvTitle);
			ImageView ivMark = (ImageView) v.findViewById(R.id.ivMark);
			
			// Size, text and mark are set on every call, not only on inflation, because rows are
			// recycled.
			bullet.setTextSize( TypedValue.COMPLEX_UNIT_DIP, fontsize_bottom);
			
			Word w = quiz.getOption(position);
			
			bullet.setText( getOptionText(w) );
			
			int answerIndex = quiz.getAnswerIndex();
			
			// A marked row shows icon_v if it is the answer and icon_x otherwise; unmarked rows
			// hide the mark so a reused row keeps no old icon.
			if( quiz.isMarked(position) ){
				int imageRes = answerIndex == position ? R.drawable.icon_v : R.drawable.icon_x;
				ivMark.setVisibility(View.VISIBLE);
				ivMark.setImageResource(imageRes);
			}
			else
				ivMark.setVisibility(View.INVISIBLE);
				
			return v;
		}

		@Override
		public void onItemClicked(int index) {
			if( !canInput ) return;
			
			// A row that was already picked is ignored, so repeated taps neither replay sounds nor
			// add marks.
			if( quiz.isMarked(index) )
				return;
			
			quiz.setMark(index);
			
			if(index == quiz.getAnswerIndex()){
				Utils.playSound(QuizActivity.this, R.raw.correct, effectVolume);
				
				// A mark count of 1 means the answer was the first pick, so only then is the
				// correct indicator shown and, with autoCheck, the word checked off; a correct
				// pick after wrong ones moves on without checking the word.
				if( quiz.getMarkCount() == 1 ){
					ivCorrect.setVisibility(View.VISIBLE);
					
					if( autoCheck )
						setAnswerCheck();
				}
				nextQuizDelayed();
			}
			else{
				Utils.playSound(QuizActivity.this, R.raw.wrong, effectVolume);
			}
			
			notifyDataSetChanged();
		}
	}

	public void onBack( View v ){
		onBackPressed();
	}
	
	public void fontSizeListDialog( final TextView tv, final int pos ){
		
		DefaultAdapter2<CharSequence[]> adp = new DefaultAdapter2(QuizActivity.this, R.layout.single_choice_item, fontSizes, pos);
		
		final AlertDialog.Builder alert_dialog = new AlertDialog.Builder(this);
		// pos 0 means the question size and any other value the option size.
		String title = getString(pos == 0 ? R.string.fontsize_top : R.string.fontsize_bottom);
		alert_dialog.setTitle(title);
		// The preselected row is derived from the stored size: index = (40 - size) / 4, so a size
		// of 20 selects row 5, which is "20" in fontSizes. A size outside the 4-step range 12..40 gives
		// an index that matches no row.
		alert_dialog.setSingleChoiceItems(
			adp
			, (40 - (pos == 0 ? fontsize_top :  fontsize_bottom)) / 4
			,  new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(  DialogInterface dialog, int which) {
					// Inverse of the preselection formula: row 0 is 40 and each row below is 4
					// smaller, so row 7 gives 12. This keeps the picked value equal to the label
					// in fontSizes.
					int value = 40 - which * 4;
					tv.setText(value + "");
					
					// The question view is resized directly, while option rows pick up
					// fontsize_bottom when the adapter redraws them.
					if( pos == 0 ){
						fontsize_top = value;
						tvQuestion.setTextSize( TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
					}
					else{
						fontsize_bottom = value;
						((OptionAdapter)lvOption.getAdapter()).notifyDataSetChanged();
					}
					
					setSettings();
					dialog.dismiss();
		        }});
	    alert_dialog.show();		
	
	}
	
	private void updateQuiz(){
		// The same views serve every question, so the strike-through and the check from
		// setAnswerCheck are cleared here.
		tvQuestion.setPaintFlags(tvQuestion.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
		checkBox.setChecked(false);
		
		Word answer = quiz.getAnswer();
		tvQuestion.setText( getQuestionText(answer));
		
		// The new adapter is also stored as listener so row clicks reach it; the cast is needed
		// because listener is typed as the callback interface.
		listener = new OptionAdapter(this, quiz.getOptions() );
		lvOption.setAdapter( (ListAdapter) listener);
	}

	ItemClickedCallback listener;
	
}
