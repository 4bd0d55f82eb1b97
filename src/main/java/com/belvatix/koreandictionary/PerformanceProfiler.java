/*
 * Times nested sections of code. start pushes a timed item whose level is the current nesting
 * depth, and stop pops the most recent item, stamps its end and moves it to results. report lists
 * finished items in the order they stopped, one "level/name/milliseconds" line each, under the
 * profiler's name.
 */
package com.belvatix.koreandictionary;

import java.util.ArrayList;

public class PerformanceProfiler {
	
	private ArrayList<Item> stack = new ArrayList<PerformanceProfiler.Item>();
	private ArrayList<Item> results = new ArrayList<PerformanceProfiler.Item>();
	private String name;
	
	public PerformanceProfiler(String name) {
		this.name = name;
	}

	public void clear() {
		stack.clear();
		results.clear();
	}
	
	public void start(String name) {
		stack.add(new Item(name, stack.size()));
	}
	
	public void stop() {
		// A stop with nothing open is ignored, and items still open never reach the report; e.g.
		// start a, start b, stop, stop lists 1/b before 0/a.
		if (stack.size() == 0)
			return;
		int index = stack.size() - 1;
		Item item = stack.get(index);
		item.endTime = System.currentTimeMillis();
		stack.remove(index);
		results.add(item);
	}
	
	public String report() {
		StringBuffer report = new StringBuffer();
		report.append(name);
		report.append("\r\n");
		for (Item item : results) {
			report.append(item.level + "/" + item.name + "/" + item.getElapsedTime());
			report.append("\r\n");
		}
		return report.toString();
	}
	
	class Item {
		String name;
		long startTime;
		long endTime;
		int level;
			
		public Item(String name, int level) {
			this.name = name;
			this.level = level;
			this.startTime = System.currentTimeMillis();
		}
		
		public long getElapsedTime() {
			return endTime - startTime;
		}
	}
}
