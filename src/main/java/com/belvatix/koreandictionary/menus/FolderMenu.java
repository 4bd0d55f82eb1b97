/*
 * Keeps the ListActivity it is given and names four folder actions in an enum: rename, remove,
 * move up and move down.
 */
package com.belvatix.koreandictionary.menus;

import android.app.ListActivity;

public class FolderMenu {
	private ListActivity activity;

	public FolderMenu(ListActivity activity) {
		this.activity = activity;
	}

	public enum Menu {
		Rename, Remove, MoveUp, MoveDown
	}

	public void showMenu() {

	}

	public void renameFolder() {

	}

	public void removeFolder() {

	}

	public void moveUp() {

	}

	public void moveDown() {

	}
}
