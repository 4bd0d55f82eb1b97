/*
 * Keeps the ordered list of web dictionaries, each with an active flag, and stores it in the
 * default shared preferences as comma-joined id and flag pairs. The constructor builds the default
 * set for ids 10 through 20. load must run before any lookup, because the order list is only
 * created there; save and setOrders write it back. The lookups walk the order list by id, by
 * position among active entries, and the reverse.
 */
package com.belvatix.koreandictionary.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvatix.koreandictionary.Utils;
import com.belvatix.koreandictionary.WebDictionary;

import java.util.ArrayList;

public class DictionaryManager {
	private ArrayList<WebDictionary> defaultDicts, orders;
	private Context context;
	
	public DictionaryManager(Context context) {
		this.context = context;
		defaultDicts = new ArrayList<WebDictionary>();
		initDicts();
	}
	
	// 웹사전 ID는 10부터 20까지
	private void initDicts() {
		for(int id = 10; id <= 20; id++) {
			defaultDicts.add(new WebDictionary(id));
		}
	}

	public int getActiveCount() {
		int count = 0;
		for(WebDictionary dic : orders) {
			if (dic.active)
				count++;
		}
		return count;
	}
	
	public void load(boolean defaultOrders) {
		if(context == null)
			return;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// When defaults are requested, preferences are not read at all, so null here means either
		// a reset or nothing saved yet.
		String webDicList = defaultOrders ? null : sharedPref.getString("webDictList", null);
		if(webDicList == null) {
			// ArrayList.clone is shallow: orders gets its own list but shares the WebDictionary
			// objects with defaultDicts.
			orders = (ArrayList<WebDictionary>) defaultDicts.clone();
		} else {
			// Values alternate id and flag, e.g. "12,1,10,0" gives dictionary 12 active, then 10
			// inactive; only a flag of exactly 1 counts as active.
			int[] intValues = Utils.splitInts(webDicList, ",");
			this.orders = new ArrayList<WebDictionary>();
			for(int i=0; i<intValues.length; i+=2) {
				this.orders.add(new WebDictionary(intValues[i], intValues[i+1] == 1));
			}
			// 나중에 추가된 웹사전을 순서에 추가 (이미 순서에 있는 사전은 빼고)
			for(int i=intValues.length/2; i<defaultDicts.size(); i++) {
				// The scan starts at the saved pair count, e.g. with 3 saved pairs only default
				// indexes 3 to 10 are checked, and ids already in the order are skipped.
				if(getWebDictionary(defaultDicts.get(i).id) == null)
					this.orders.add(defaultDicts.get(i));
			}
		}
	}
	
	public void save() {
		if(context == null)
			return;
		
		// Two slots per dictionary: the even index holds the id, the next holds 1 for active or 0.
		int[] intValues = new int[orders.size() * 2];
		for(int i=0; i<intValues.length; i+=2) {
			intValues[i] = orders.get(i / 2).id;
			intValues[i+1] = orders.get(i / 2).active ? 1 : 0;
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String webDicList = Utils.joinInts(intValues, ",");
		editor.putString("webDictList", webDicList);
		editor.commit();
	}

	public ArrayList<WebDictionary> getOrders() {
		return orders;
	}

	/**
	 * The given list is adopted as is and saved at once.
	 */
	public void setOrders(ArrayList<WebDictionary> orders) {
		this.orders = orders;
		save();
	}
	
	public WebDictionary getWebDictionary(int id) {
		for(WebDictionary item : this.orders) {
			if(item.id == id)
				return item;
		}
		return null;
	}
	
	/**
	 * Counts only active entries, e.g. with [A active, B inactive, C active], index 1 gives C;
	 * null if there are too few.
	 */
	public WebDictionary getActiveDictionary(int activeIndex) {
		int i = 0;
		for(WebDictionary item : this.orders) {
			if(item.active) {
				if(i == activeIndex) {
					return item;
				}
				i++;
			}
		}
		return null;
	}

	/**
	 * Matches by identity and counts the active entries before dic, so it inverts
	 * getActiveDictionary; -1 when dic is absent.
	 */
	public int getActiveIndex(WebDictionary dic) {
		int i = 0;
		for(WebDictionary item : this.orders) {
			if(item == dic) {
				return i;
			}
			if(item.active)
				i++;
		}
		return -1;
	}
}
