/*
 * Measures the milliseconds between successive check calls and logs them as one block. start
 * clears earlier items and sets the mark; each check records the span from the mark to now and
 * moves the mark, and trace prints the profiler name and then one "name=Nms" line per item.
 */
package com.belvatix.koreandictionary.misc;

import com.belvatix.koreandictionary.Utils;

import java.util.ArrayList;

public class Profiler {
	private ArrayList<ProfileItem> items;
	private boolean started = false;
	private String name;
	private long markTime;

	public Profiler(String name) {
		items = new ArrayList<ProfileItem>();
		this.name = name;
	}

	public void start() {
		if (started) {
			return;
		}
		items.clear();
		markTime = System.currentTimeMillis();
	}

	class ProfileItem {
		public ProfileItem(String name) {
			this.name = name;
		}

		public long startTime;
		public long endTime;
		public String name;
	}

	/**
	 * If start set the mark at 1000 and check runs at 1250, the item shows 250ms; the next span
	 * begins after this call.
	 */
	public void check(String checkPoint) {
		long lastTime = System.currentTimeMillis();
		ProfileItem item = new ProfileItem(checkPoint);
		items.add(item);
		item.startTime = markTime;
		item.endTime = lastTime;
		markTime = System.currentTimeMillis();
	}
	
	public void stop() {
		started = false;
	}
	
	public void trace() {
		StringBuffer log = new StringBuffer();
		log.append("profile : ");
		log.append(name);
		log.append("\r\n");
		for (ProfileItem item : items) {
			log.append(item.name);
			log.append("=");
			log.append(item.endTime - item.startTime);
			log.append("ms\r\n");
		}
		Utils.log(log.toString());
	}
}
