/*
 * Drives the dictionary selector, where two radio groups act as one choice: fixed buttons for
 * embedded dictionaries, and buttons filled at run time, one per active web dictionary. Checking a
 * button clears the other group, maps the button id to a dictionary number, records it, and tells
 * the WordManager and the listener. Web tabs use the dictionary id as their view id, while
 * embedded tabs map through fixed resource ids. The DictionaryManager must already be loaded,
 * since building the tabs reads its order list.
 */
package com.belvatix.koreandictionary.controls;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvatix.koreandictionary.R;
import com.belvatix.koreandictionary.WebDictionary;
import com.belvatix.koreandictionary.WordManager;

public class DictionaryTab implements RadioGroup.OnCheckedChangeListener {
	public interface OnDictionaryChangeListener {
		void onDictionaryChange(DictionaryTab sender, int newDict);
	}
	
	private OnDictionaryChangeListener listener;
	private RadioGroup rgDicEmbed, rgDicWeb;
	/**
	 * Public; updated on every selection and by setDictionary.
	 */
	public int currDictionary;
	private View rgDic;
	private boolean isSearchTab;
	private Activity context;
	private DictionaryManager dictManager;
	private WordManager manager;

	public DictionaryTab(DictionaryManager dictManager, Activity context, boolean isSearchTab) {
		this.dictManager = dictManager;
		this.isSearchTab = isSearchTab;
		this.context = context;
		this.currDictionary = WordManager.instance().dictionary;
		rgDic = context.findViewById(R.id.rgDic);
		rgDicEmbed = (RadioGroup) rgDic.findViewById(R.id.rgDicEmbed);
		rgDicWeb = (RadioGroup) rgDic.findViewById(R.id.rgDicWeb);
		rgDicEmbed.setOnCheckedChangeListener(this);
		rgDicWeb.setOnCheckedChangeListener(this);
		this.manager = WordManager.instance();
		
		// updateTabs already selects manager.dictionary; for a non-search tab this call then
		// replaces that with the my-folder dictionary.
		updateTabs();
		if (isSearchTab) {
			setDictionary(manager.dictionary);
		} else {
			setDictionary(WordManager.DIC_MY_FOLDER);
		}
	}
	
	public void setOnDictionaryChangeListener(OnDictionaryChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing a group reports -1 here, and that is ignored.
		if (checkedId == -1)
			return;

		RadioButton rb = (RadioButton) group.findViewById(checkedId);
		// Only a button that is actually checked goes on to change the dictionary.
		if (!rb.isChecked())
			return;

		// Clearing the other group makes both groups behave as one radio set; that clear re-enters
		// this method with -1 and returns early.
		if (group == rgDicEmbed)
			rgDicWeb.clearCheck();
		else
			rgDicEmbed.clearCheck();

		// A button id with no mapping falls back to dictionary 0.
		int newDic = getTabResourceDictionary(checkedId);
		if (newDic == -1)
			newDic = 0;
		
		currDictionary = newDic;
		// Only the search tab writes the choice back to the shared WordManager selection.
		if (isSearchTab)
			manager.dictionary = newDic;

		manager.sendMessage(context, "changedic", null);

		// 검색 탭에서는 "my word" 탭을, 그 외에는 ke2 탭을 숨긴다.
		if (isSearchTab) {
			rgDicEmbed.findViewById(R.id.btn_my_word).setVisibility(View.GONE);
		} else {
			rgDicEmbed.findViewById(R.id.btn_embed_ke2).setVisibility(View.GONE);
		}
		
		if(listener != null) {
			listener.onDictionaryChange(this, newDic);
		}
	}
	
	public void onConfigurationChanged() {
		updateLayout();
	}
	
	public void update() {
		updateTabs();
	}
	
	// 탭 버튼을 새로 그린다.
	private void updateTabs() {
		// Cleared first, so reassigning button ids below leaves no stale checked id.
		rgDicWeb.clearCheck();
		// Created buttons copy the first web button's layout params, so the group needs at least
		// one child.
		LinearLayout.LayoutParams defaultLayout = (LinearLayout.LayoutParams) rgDicWeb.getChildAt(0).getLayoutParams();
		int activeCount = dictManager.getActiveCount();
		SegmentedControlButton button;
		for(int i=0; i<activeCount; i++) {
			WebDictionary dict = dictManager.getActiveDictionary(i);
			// Buttons are reused by position, and new ones are added only past the current child
			// count; surplus buttons are hidden below, not removed.
			if(i >= rgDicWeb.getChildCount()) {
				button = new SegmentedControlButton(context);
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.0f);
				rgDicWeb.addView(button, defaultLayout);
			}
			else
				button = (SegmentedControlButton)rgDicWeb.getChildAt(i);
			// The view id is set to the dictionary id, which getDictionaryTabResource and
			// getTabResourceDictionary rely on.
			button.setId(dict.id);
			button.setText(dict.getName());
			button.setVisibility(View.VISIBLE);
		}
		for(int i=activeCount; i<rgDicWeb.getChildCount(); i++) {
			rgDicWeb.getChildAt(i).setVisibility(View.GONE);
		}
		
		updateLayout();
		// 기존의 선택된 라디오 버튼이 있는가를 검사한다.
		setDictionary(manager.dictionary);
	}

	private void updateLayout() {
		Display display = context.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
		HorizontalScrollView dictTabScroll = (HorizontalScrollView) context.findViewById(R.id.dictTabScroll);
		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) rgDicWeb
				.getLayoutParams();
		// The tab span is the display width in every rotation: the display reports it for the
		// current one, so upside-down portrait has the short side too.
		if (rotation == Surface.ROTATION_180) {
			height = width + 0;
		} else {
			height = width + 0;
		}
		// A quarter of the display width per tab: up to four active tabs share the full width,
		// while more widen the group, e.g. width 1080 and 6 tabs gives 270 × 6 = 1620 px.
		int minWidth = height / 4;
		int count = dictManager.getActiveCount();
		if (count <= 4) {
			layoutParams.width = height;
		} else {
			layoutParams.width = minWidth * count;
		}
		rgDicWeb.setLayoutParams(layoutParams);
	}
	
	// 선택된 사전에 대해 탭을 선택한다.
	public void setDictionary(int dict) {
		currDictionary = dict;
		rgDicEmbed.clearCheck();
		rgDicWeb.clearCheck();
		
		// 비활성화되었거나 목록에서 지운 웹사전이면 1번 사전으로 바꾼다.
		if(dict >= WordManager.WEB_DIC_INDEX && (dictManager.getWebDictionary(dict) == null || !dictManager.getWebDictionary(dict).active)) {
			currDictionary = WordManager.DIC_EMBED;
		}
		
		// Checking a button fires onCheckedChanged, so this also records the dictionary and
		// notifies the WordManager and the listener.
		if(manager.isEmbedDictionary(currDictionary)) {
			rgDicEmbed.check(getDictionaryTabResource(currDictionary));
		} else {
			rgDicWeb.check(getDictionaryTabResource(currDictionary));
		}
	}
	
	// "my word" 탭의 표시 여부를 설정한다.
	public void setMyDictionaryTabVisible(boolean isMultiSearch) {
		if (rgDic == null)
			return;

		RadioGroup rgDicEmbed = (RadioGroup) rgDic.findViewById(R.id.rgDicEmbed);
		rgDicEmbed.findViewById(R.id.btn_my_word).setVisibility(isMultiSearch?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Numbers at or above WEB_DIC_INDEX pass through unchanged. Embedded ones map to fixed button
	 * ids, and unknown ones give -1, which check treats as clearing the group.
	 */
	public int getDictionaryTabResource(int dictionary) {
		if(dictionary >= WordManager.WEB_DIC_INDEX)
			return dictionary; // 동적으로 생성된 사전들은 ID가 탭버튼의 ID와 같다.
		
		switch (dictionary) {
		case 1:
			return R.id.btn_embed_ek;
		case 3:
			return R.id.btn_embed_ke2;
		case 4:
			return R.id.btn_embed_idiom;
		case 5:
			return R.id.btn_my_word;
		default:
			return -1;
		}
	}

	/**
	 * The inverse mapping: an id below 110 is taken as a web dictionary id already, e.g. 12
	 * returns 12. Larger ids are matched against the embedded buttons, and -1 means no match.
	 */
	public int getTabResourceDictionary(int tabResourceId) {
		if(tabResourceId < 110)
			return tabResourceId;
		
		switch (tabResourceId) {
		case R.id.btn_embed_ek:
			return 1;
		case R.id.btn_embed_idiom:
			return 4;
		case R.id.btn_embed_ke2:
			return 3;
		case R.id.btn_my_word:
			return 5;
		default:
			return -1;
		}
	}

}
