package com.belvatix.koreandictionary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.belvatix.koreandictionary.controls.DictionaryManager;
import com.belvatix.koreandictionary.misc.MediaFileFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

//----------------------------------------------------------------------
// 응용프로그램의 기본 설정 매니저
//----------------------------------------------------------------------
public class WordManager implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	public static final boolean TEST_MODE = false;
	public static final boolean TEST_IAP = false;

	public static final String CONTACT_ADDRESS = "support@app.example";
	public static final String APP_INTENT = "com.belvatix.wordBook.appMessage";
	public static final String CommandHideKeyboard = "hideKeyboard";
	
	public static final String NotifyChangeFolderList = "notiChangeFolderList";
	public static final String NotifyChangeHistory = "notiChangeHistory";
	public static final String NotifyChangeWordList = "notiChangeWordList";
	public static final String NotifyChangeDic = "changedic";
	public static final String NotifyLanguageChanged = "notiLanguageChanged";
	public static final String NotifyAdRemovalChanged = "notiAdRemovalChanged";
	public static final String CommandShowMainTab = "showMainTab";
	public static final String CommandShowDictionaryTab = "showDictionaryTab";
	public static final String CommandHistoryDelete = "historyDelete";
	public static final String COMMAND_SHOW_ADREMOVAL = "showAdRemoval";
	
	public static String SKU_ADREMOVAL = "com.belvatix.wordbook.proadremoval";
	
	private static final int RAW_HISTORY_SPELL_VERSION = 1;   	
	private static final int RAW_HISTORY_VERSION = 2;   	
	private static final int DB_FOLDER_VERSION = 3;   	
	private static final int CHANGE_IDIOM_VERSION = 4;   
	private static final int DB_HISTORY_VERSION = 5;   
	private static final int ADD_EE_DICT = 6;
	private static final int MOD_EE_DICT = 7;
	private static final int MOD_EK_DICT = 8;
	private static final int MOD_EK_DICT_18052 = 9;
	private static final int MOD_EK_DICT_14500 = 10;
	private static final int DICT_TAB_CHANGE = 11;
	private static final int WEB_DIC_6_ADDED = 12;
	private static final int MOD_EK_DIC_223200 = 13;
	private static final int SDCARD_FOLDER_FORMAT_CHANGE = 14;
	
	public static final String NotifyChangeHistorySortType= "notiChangeHistorySortType";
	
	
	public static final String CommandTabClick= "tabclick";
	public static final String CommandReTabClick= "retabclick";
	
	public static final int REQUEST_DATA_CHANGED = 100;
	
	
	
	// 응용 프로그램의 버전
	public int version = 14; 
	
	public int dictionary = DIC_EMBED;
	public int currentTabIndex;
	
	private Context context;
	private Context rootContext;
	
	public boolean myFolderAlphabetOrder = false;
    public boolean historyAlphabetOrder = false;
    private boolean flashCardAutoSound = false;
    public boolean adRemovalPurchased;
    public boolean dictionaryTabVisible;
    
    private float speechRate = 1.0f;
    private float [] speeds = new float [] {0.75f, 0.85f, 1.0f, 1.5f, 1.75f		};

    
        
    private DBDictionary idiomDic;
	private DBDictionary eeDic;
	private DBDictionary engHanDic;
	private DBDictionary hanEngDic;
	
	private HistoryList    historyList;
	
	private EnglishDictionary embedDic;
	
	private TextToSpeech tts;
	private String ttsEngine;
	
	private boolean firstInit = true;
	private WordContainerManager wordConManager;
	
	private float soundVolume;
	
	
	public void sendMessage(Context context, String command, String tag) {
		Intent intent = new Intent(WordManager.APP_INTENT);
		intent.putExtra("command", command);
		intent.putExtra("tag", tag);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
	}
	
	
	private WordManager() {
    }
	
	public static WordManager instance() { 
		return Unique.instance; 
	}
	
	public void setRootContext(Context ctx) {
		rootContext = ctx;
	}
	
	
	private static class Unique { 
		public static WordManager instance = new WordManager(); 
	}
	
	public boolean isEmbedDictionary(int dic) {
		if(dic<=EMBED_DIC_MAX)
			return true;
		return false;
	}
	
	public boolean isWebDictionary(int dic) {
		return !isEmbedDictionary(dic);
	}
	
	private void convertHistoryToWordContainer(Context appContext) {

	}
	
	private void initialize(Context ctx, int prev, int curr) {
		getAdRemovalPurchase(ctx);
		context = ctx.getApplicationContext();
		ResTool.setContext(context);
		
		if(embedDic==null) {
			boolean exists = false;
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);			
			exists = pref.getBoolean("sampleDataInstall", false);
			Utils.log("manager : sample data check..");
			
			if(exists==false) {
				try {
					context.getDatabasePath(DB_KE).delete();
					context.getDatabasePath(DB_EK).delete();
					context.getDatabasePath(DB_IDIOM).delete();
				} catch (Exception e) {
				}
			}			
			
			if(prev<MOD_EK_DIC_223200) {
				context.getDatabasePath(DB_EK).delete();
			}
			
			embedDic = new EnglishDictionary(context);
			engHanDic = embedDic.getEngHanDictionary();
			hanEngDic = embedDic.getHanEngDictionary();
		}
		
		if(wordConManager==null) {
			wordConManager = WordContainerManager.getInstance();
			wordConManager.initialize(context, 1);
			Utils.log("################ history list create");
		}
		
		if(historyList==null) {
			historyList = new HistoryList(wordConManager);
			historyList.open();
			
			if(prev<DB_HISTORY_VERSION) {
				Utils.log("convert history");
				historyList.addWords(history);				
			}
		}
		
		if(idiomDic==null) {
			idiomDic = new DBDictionary(context, DB_IDIOM, 1, "databases/" + DB_IDIOM + ".sqlite");
		}
		
		if(eeDic==null) {
			if(prev < DICT_TAB_CHANGE) {
				context.getDatabasePath(DB_EE).delete();
				dictionary = DIC_EMBED;
			}
		}
		
		
		if(tts==null) {
			tts = new TextToSpeech(context, this);	
			firstInit = true;
			ttsEngine = tts.getDefaultEngine();
		}
		
		if(prev<WEB_DIC_6_ADDED){
			initDictionaryManager(true);
		}
		else {
			initDictionaryManager(false);
		}
		
		
		if(prev>0 && prev<SDCARD_FOLDER_FORMAT_CHANGE) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				MediaFileFunctions.changeToFolder(context, DataUtils.getSDCardSavePath());
			}
		}		
	}
	
	public void createGoogleTTS() {
		try {
			tts = new TextToSpeech(context, this, WordManager.GOOGLE_TTS_ENGINE);
			ttsEngine = WordManager.GOOGLE_TTS_ENGINE;
		} catch (Exception e) {
			tts = null;
		}		
	}
	
	@Override
	public void onInit(int status) {
		if(tts==null)
			return;

		if (status == TextToSpeech.SUCCESS) {
			int result = -1;

			try {
				result = tts.setLanguage(Locale.US);
			} catch (Exception e) {
				e.printStackTrace();
				result = tts.isLanguageAvailable(Locale.US);
			}

			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				tts = null;
			}
			else  {
				tts.setOnUtteranceCompletedListener(this);
			}
		} else {
			// Initialization failed.
			tts = null;
		}
	}

	private void initDictionaryManager(boolean loadData) {
		Utils.log("init dicmanager");
		dictManager = new DictionaryManager(context);
		dictManager.load(loadData);
		Utils.log("load dicmanager");
	}
	
	//================================================================================
	public boolean load(Context context) {
		int old = 0;
		if(this.context == context.getApplicationContext())
			return false;
		
		//-------------------------------------------------
		// 항상 app Context를 유지한다.
		//-------------------------------------------------
		Context appContext = context.getApplicationContext(); 
		
		try {						
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
			
			this.myFolderAlphabetOrder = pref.getBoolean("folderAlphabetOrder", true);
			this.flashCardAutoSound = pref.getBoolean("flashCardAutoSound", false);
			
			old = pref.getInt  ("version", 0);
			
			dictionary = pref.getInt("dictionary", DIC_EMBED);
			autoCopyFolderId = pref.getInt("autoCopyFolderId", 0);
			autoCopyFavoritesFolderId = pref.getInt("autoCopyFavoritesFolderId", 0);
			
			Utils.log("load dictionary" + dictionary);
			
			updateSpeechRate(appContext);
			
			Utils.log("curr data version=" + old);
			if(old > 0 && old < CHANGE_IDIOM_VERSION) {
				//-------------------------------------------------
				// old idiom.db 삭제
				//-------------------------------------------------
				Utils.log("delete old idiom");
				try {
					appContext.getDatabasePath(DB_IDIOM).delete();
				}
				catch (Exception e) {					
				}
			}
			
			//-------------------------------------------------
			// 삭제, 초기값
			//-------------------------------------------------
			if(old == 0) {
				saveHistory(appContext);
			}
			//-------------------------------------------------
			// 이전 형태, raw
			//-------------------------------------------------
			else if(old == RAW_HISTORY_SPELL_VERSION) {
				loadHistory001(appContext);
				saveHistory(appContext);				
			}
			//-------------------------------------------------
			// 현재, DB
			//-------------------------------------------------
			else if(old < DB_HISTORY_VERSION) {
				//----------------------------------------------
				// 히스토리를 DB에 추가
				//----------------------------------------------
				loadHistory(appContext);
				//-------------------------------------------------------------------
				// 샘플데이터가 아니라면...
				//-------------------------------------------------------------------
				boolean exists = pref.getBoolean("sampleDataInstall", false);				
				if( !exists ) {
					//-------------------------------------------------------------------
					// 저장되어 있던 폴더 단어를 불러온다.
					//-------------------------------------------------------------------
					loadFolder(appContext);
				}
			}
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("version", version);
			editor.commit();
		} catch (Exception e) {
			
		}
		
		initialize(appContext, old==0 ? version : old, version);
		
		return true;
	}
	
	public void save(Context context) {
		save(context, true);
	}
	
	public void save(Context context, boolean bSaveHistory) {
		Utils.log("manager : save settings");
		if(bSaveHistory)
			saveHistory(context);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("version", version);
		editor.putInt("dictionary", dictionary);
		Utils.log("save dictionary" + dictionary);
		
		editor.commit();
	}
	
	public void saveDictionary() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("dictionary", dictionary);
		editor.commit();
	}
	
	public void dispose() {
		context = null;
		if(tts!=null) {
			tts.shutdown();
			tts = null;
		}

		Utils.log("manager : Despose");
		if(embedDic!=null) {
			embedDic.dispose();
			embedDic = null;
		}
		
		if(idiomDic!=null) {
			idiomDic.dispose();
			idiomDic = null;
		}
		if(eeDic!=null) {
			eeDic.dispose();
			eeDic = null;
		}
		if(hanEngDic!=null) {
			hanEngDic.dispose();
			hanEngDic = null;
		}
		if(engHanDic!=null) {
			engHanDic.dispose();
			engHanDic = null;
		}
		
		if(historyList!=null) {
			historyList.forceToClose();
			historyList = null;
		}
	}
	
	public void updateDictionaryTab() {
		if(rootContext==null)
			return;
		
		((RootActivity)rootContext).updateDictionaryTab();
	}
	
	public void setMyDictionaryTabVisible(boolean show) {
		if(rootContext==null)
			return;
		
		((RootActivity)rootContext).setMyDictionaryTabVisible(show);
	}
	
	public WordContainerManager getWordContainerManager() {
		return wordConManager;
	}
	
	public EnglishDictionary getEmbedDictionary() {
		return embedDic;
	}
	
	public DBDictionary getIdiomDictionary() {
		return idiomDic;
	}
	
	public DBDictionary getEEDictionary() {
		return eeDic;
	}
	
	public DBDictionary getEKDictionary() {
		return engHanDic;
	}
	
	public DBDictionary getKEDictionary() {
		return hanEngDic;
	}
	
	public String getEmbedDicMean(int dic, String key, String defValue) {
		Word w = null;
		
		switch (dic) {
		case DIC_EMBED: 
		case DIC_EMBED_KE: 
			w = engHanDic.getWordBySpell(key);
			if(w==null)
				w = hanEngDic.getWordBySpell(key);
			break;
			
		case DIC_EMBED_KE2:
			w = engHanDic.getWordBySpell(key);
			break;
			
		case DIC_EMBED_EE:
			w = getEEDictionary().getWordBySpell(key);
			break;
			
		case DIC_EMBED_IDIOM:
			w = getIdiomDictionary().getWordBySpell(key);
			break;
			
		case DIC_MY_FOLDER:
			return defValue;			
		}
		
		if(w!=null)
			return w.mean;
		
		return "";
	}
	
	
	
	public HistoryList getHistoryList() {
		return this.historyList;
	}
	
	public boolean isLoaded() {
		return context != null;
	}
	
	private TTSCallbackListener ttsCallbackListener;
	public static interface TTSCallbackListener{
		public void onSoundPlayFinished();
	}
	
	public void stopTTS() {
		if (tts != null) {
			tts.stop();
		}
	}
	
	boolean isPackageInstalled(String packagename) {
		if(context==null)
			return false;
		
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		boolean installed = false;
		try {
			pi = pm.getPackageInfo(packagename, 0);
			if (pi != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	
	public void playEnglishSound(String spell) {		
		playEnglishSound(spell, null);
	}
	
	public void playEnglishSound(String spell, TTSCallbackListener listener) {		
		if(spell==null||spell.length()==0)
			return;

		this.ttsCallbackListener = listener;
		if (tts != null) {
			HashMap<String, String> params = null;
			if (listener != null) {
				params = new HashMap<String, String>();
				String utteranceId = "SOME MESSAGE";
				params.put("utteranceId", utteranceId);
			}
			
			tts.setSpeechRate(speechRate);
			
			// 영문자가 아닌 글자가 더 많으면 한국어로 읽는다
			int en=0, ko=0;
			for(int i=0; i<spell.length(); i++) {
				char ch = spell.charAt(i);
				if((ch>='a'&&ch<='z') || (ch>='A'&&ch<='Z')) 
					en++;
				else
					ko++;				
			}
			
			if(ko>en) {
				tts.setLanguage(new Locale("ko"));
			}
			else {
				tts.setLanguage(new Locale("en"));
			}
			
			tts.speak(spell, TextToSpeech.QUEUE_FLUSH, params);
		} else {
			Utils.playEnglishSound(context, spell);
		}
	}
	
	public void notifyTTSChange() {
		try {
			if(tts!=null) {
				// 현재 디폴트 엔진이 같아 바뀌지 않았다면 다시 만들 필요를 느끼지 못한다.
				if(tts.getDefaultEngine().equals(this.ttsEngine)==true)
					return;
				
				tts.shutdown();
				tts = null;				
			}
			
			tts = new TextToSpeech(context, this);		
			if(tts!=null)
				this.ttsEngine = tts.getDefaultEngine();
		} catch (Exception e) {
		}
    }
	
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if (ttsCallbackListener != null)
			ttsCallbackListener.onSoundPlayFinished();
	}
	
	/**************************************************************
	 * 저장된 음성 속도 설정(speeds의 인덱스)으로 speechRate를 갱신한다.
	 * @param ctx 
	 ***************************************************************/
	public void updateSpeechRate(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		int index = pref.getInt("speechSpeed", DEFAULT_SPEECH_SPEED);
		speechRate = speeds[index]; 
	}
	
	public void setAutoCopyFolderId(int folderWords, int folderFavorites) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		if(folderWords!=-1) {
			autoCopyFolderId = folderWords;
			edit.putInt("autoCopyFolderId", folderWords);
		}
		
		if(folderFavorites!=-1) {
			autoCopyFavoritesFolderId = folderFavorites;
			edit.putInt("autoCopyFavoritesFolderId", folderFavorites);
		}
		
		edit.commit();
		
	}
	
	public int getAutoCopyFolderId(boolean isFavorite) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return isFavorite ? pref.getInt("autoCopyFavoritesFolderId", 0) : pref.getInt("autoCopyFolderId", 0); 
	}
	
	public void setFlashCardAutoSound(Context context, boolean value) {
		flashCardAutoSound = value;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		
			editor.putBoolean("flashCardAutoSound", value);
		
		editor.commit();
	}
	
	public boolean getFlashCardAutoSound()	{
		return flashCardAutoSound;
	}
	
	public void setSortMode(Context ctx, IWordContainer.SortMode mode) {
		myFolderAlphabetOrder = mode==IWordContainer.SortMode.Alphabet;		
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean("folderAlphabetOrder", myFolderAlphabetOrder);
		editor.commit();
	}
	
	public IWordContainer.SortMode getFolderSortMode() {
		return myFolderAlphabetOrder ? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date;		
	}
	
    
	// 응용프로그램 핵심요소 설정들...
	public static final int NEXT_WORD_DELAY = 300;
	public static final int NEXT_WORD_DELAY2 = 1000;
	
	// 단어 일괄복사 및 목록복사시 클립보드에 제한 단어 개수
	public static final int MAX_CLIPBOARD_WORD_LENGTH = 50;
	
	public static final String GOOGLE_TTS_ENGINE = "com.google.android.tts";
	
	public static final int MAX_HISTORY = 100;
	
	public static final int DEFAULT_SPEECH_SPEED = 2;
	

	public static final int DIC_EMBED = 1;
	public static final int DIC_EMBED_KE = 2;
	public static final int DIC_EMBED_KE2 = 3;
	public static final int DIC_EMBED_IDIOM = 4;
	public static final int DIC_MY_FOLDER = 5;
	public static final int DIC_EMBED_EE = 6;
	public static final int EMBED_DIC_MAX = 9;
	
	public static final int WEB_DIC_INDEX = 10;
	public static final int DIC_DAUM = 10;
	public static final int DIC_NAVER = 11;	
	public static final int DIC_DAUM_EE = 12;	
	public static final int DIC_NAVER_EE = 13;	
	public static final int DIC_GOOGLE_IMAGE = 14;	
	public static final int DIC_WIKI_EE = 15;
	public static final int DIC_WIKTIONARY_EN = 16;
	public static final int DIC_DAUM_KO = 17;
	public static final int DIC_NAVER_KO = 18;
	public static final int DIC_WIKI_KO = 19;
	public static final int DIC_WIKTIONARY_KO = 20;
	
	public static final String EE_DIC_NAME = "WordNet / 2.4.2";
	
	private static final String DB_KE = "koreng";
	private static final String DB_EK = "engkor";
	private static final String DB_IDIOM = "idiom";
	private static final String DB_EE = "ee";
	
	
	///////////////////////////////////////////////////////////////
    // 저장 데이터 구분자 (oldDeli는 이전 형식)
    ///////////////////////////////////////////////////////////////
	private static final String deli = "\u0003";
    private static final String oldDeli = "#####";
	
	// 검색 기록 단어
	public ArrayList<Word> history = new ArrayList<Word>();
	
	// 노트목록, 단어노트목록
	public ArrayList<Word> myFolder = new ArrayList<Word>();
	
	// 다음에 부여할 단어 ID
	public long lastHistoryId = 0;
	public long lastFolderId = 0;
	
	public DictionaryManager dictManager;
	
	public int autoCopyFolderId;
	public int autoCopyFavoritesFolderId;
	
	public void addWord(Word word, boolean copy, boolean unchecked) {
		if(copy) {
			word = new Word(word.spell, word.mean);
		} 
		
		if(unchecked) {
			word.checked = false;
		}
		
		word.id = lastFolderId++;
		
		// 날짜순으로 정렬한 뒤 맨 앞에 추가하고,
		// alphabetical이라면 다시 정렬한다
		sortArray(myFolder, false);
		myFolder.add(0, word);		
		if(this.myFolderAlphabetOrder) {
			sortArray(myFolder, true);
		}		
	}

	public void copyHistoryWord(Word w) {		
		addWord(new Word(w.spell, w.mean), false, false);
	}
	
	public Word addHistory(String spell) {
		spell = spell==null ? null : spell.trim();
		if(spell==null||spell.length()==0) {
			return null;
		}
		
		Word word = null;
		for(Word w : history) {
			if(w.spell.equals(spell)) {
				word = w;
				break;
			}
		}
		
		if(word==null) {
			word = new Word(spell);
		}
		else {
			history.remove(word);
		}
		
		word.id = lastHistoryId++;
		sortArray(history, false);
		history.add(0, word);
		if(history.size()>MAX_HISTORY) {
			history.remove(history.size()-1);
		}
		
		if(historyAlphabetOrder)
			sortArray(history, true);
		
		return word;
	}
	
	public boolean hasCheckedHistory() {
		int checked = 0;
		for(Word w : this.history) {
			if(w.checked) {
				checked++;
				break;
			}
		}
		return checked>0;
	}
	
	public ArrayList<Word> getCheckedHistory() {
		ArrayList<Word> checked = new ArrayList<Word>();
		for(Word w : this.history) {
			if(w.checked) {
				checked.add(w);
			}
		}
		return checked;
	}
	
	public void removeChecked(ArrayList<Word> array, boolean checked) { 
		for(int i=array.size()-1; i>=0; i--) {
			if(array.get(i).checked == checked) {
				array.remove(i);
			}
		}
	}
	
	public void removeChecked(ArrayList<Word> array) { 		
		removeChecked(array, true);
	}
	
	public void removeHistoryWord(Word w) {
		if(!this.history.contains(w)) {
			LogUtil.log("no word for removing" + w);
			return;
		}
		
		this.history.remove(w);
	}
	
	public void removeWord(Word w) {
		if(!this.myFolder.contains(w)) {
			LogUtil.log("no word for removing" + w);
			return;
		}
		
		this.myFolder.remove(w);
	}
	
	public void removeFolderDuplicated() {
		if(myFolder.size()<=1)
			return;
		
		sortArray(myFolder, true);
		
		Word prev = myFolder.get(0);
		for(int i=1; i<myFolder.size(); i++) { 
			Word w = myFolder.get(i);
			if(prev.spell.equals(w.spell)) {
				myFolder.remove(i);
				i--;
			}
			else {
				prev = w;
			}
		}
		
		if(!myFolderAlphabetOrder)
			sortArray(myFolder, false);
	}
	
	public void sortArray(ArrayList<Word> array, boolean alphabetic) {
		Collections.sort(array, alphabetic ? Word.alphabetComparator : Word.dateComparator);        	
    }
	
	
	public void saveFolder(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		
		StringBuffer saveString = new StringBuffer();
		for (Word word : myFolder) {
			saveString.append(word.id);
			saveString.append(deli);
			saveString.append(word.spell);
			saveString.append(deli);
			saveString.append(word.mean);
			saveString.append(deli);
			saveString.append(word.checked ? 1 : 0);
			saveString.append(deli);
		}
		
		editor.putString("myfolder", saveString.toString());
		editor.commit();
	}
	
	public void loadFolder(Context ctx) {		
		myFolder.clear();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		String string = pref.getString("myfolder", "");
		
		long lastId = 0;
		
		String[] strs = string.split(deli);
		int count = (strs.length)/4;
		for (int i = 0; i < count; i++) {
			Word word = new Word();
			
			int index = i*4;
			word.id = Integer.parseInt( strs[   index] );
			word.spell   = strs[ 1+ index ];
			word.mean   = strs[ 2+ index ];
			word.checked = Integer.parseInt( strs[   3+ index ] ) == 1;
			
			myFolder.add(word);
			
			if(word.id>lastId)
				lastId = word.id;
		}		
		
		lastFolderId = lastId + 1;
	}
	
	public void saveHistory(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		
		StringBuffer saveString = new StringBuffer();
		for (Word word : history) {
			saveString.append(word.id);
			saveString.append(deli);
			saveString.append(word.spell);
			saveString.append(deli);
			saveString.append(word.mean);
			saveString.append(deli);
			saveString.append(word.checked?1:0);
			saveString.append(deli);
		}
		
		editor.putString("recent_words", saveString.toString());
		editor.commit();
	}
	
	private void loadHistory001(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);		
		String loadString = pref.getString("recent_words", "");
		int version = pref.getInt("version", 0);
		if(version==1) {
			String strs[] = loadString.split(oldDeli);
			long id = 0;
			for (String s : strs) {
				Word w = new Word(s);
				w.id = id++;
				history.add(w);
			}
			lastHistoryId = id;
		}		
	}
	
	public void loadHistory(Context ctx) {
		history.clear();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		String loadString = pref.getString("recent_words", "");
		
		String strs[] = loadString.split(deli);
		int count = (strs.length)/4;
		for (int i = 0; i < count; i++) {
			Word word = new Word();
			
			int index = i*4;
			word.id = Integer.parseInt(strs[   index]);
			word.spell   = strs[ 1+ index];
			word.mean   = strs[ 2+ index];
			word.checked = Integer.parseInt(strs[   3+ index ]) == 1;
			
			history.add(word);
		}
		
		sortArray(history, false);
		
		// 정렬된 순서대로 ID를 다시 매긴다
		long id = 0;
		for(Word w : history) {
			w.id = id++;
		}
		lastHistoryId = id;
		
	}
	
	public void getAdRemovalPurchase(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
		adRemovalPurchased = pref.getBoolean("adRemovalPurchased", false);
	}
	
	public void updateAdRemovalPurchase(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("adRemovalPurchased", adRemovalPurchased);
		editor.commit();		
	}
	
	public void purchaseAdRemoval() {
		if(rootContext==null)
			return;

		Log.d("DJ", "adRemoval~~~~~~~~~~~~~~~~");
		((RootActivity)rootContext).purchaseAdRemoval();
	}
	
	public void showAdMenu() {
		if(rootContext==null)
			return;
		
		((RootActivity)rootContext).showAdRemovalPopup();
	}

	
	public static boolean checkRestartApp(Activity activity) {
		if(instance().isLoaded()) {
			return false;
		}
		
		Intent intent = new Intent(activity, SplashWindowActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(intent);
		activity.finish();
		
		return true;
    }
	
}
