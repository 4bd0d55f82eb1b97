/*
 * Shows the stored web dictionary entries as a list the user can edit and reorder by dragging.
 * onCreate opens the Realm store through getCustomRealmInstance and copies every WebDict row into
 * a detached list. It hands that list, the open Realm and this activity, as drag listener, to
 * WebDictAdapter, and an ItemTouchHelper built from the adapter handles the gestures. The Realm
 * stays open until onDestroy. MyInitDataRealmTransaction writes a fixed set of fourteen entries
 * when it is run inside a Realm transaction.
 */
package com.belvatix.koreandictionary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.belvatix.koreandictionary.view.ItemTouchHelperCallback;
import com.belvatix.koreandictionary.view.WebDictAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.List;

public class WebDictEditActivity extends AppCompatActivity
	implements WebDictAdapter.OnStartDragListener {

	WebDictAdapter mAdapter;
	ItemTouchHelper mItemTouchHelper;
	Realm	mRealm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webdict_edit);

		// Realm.init must run before the instance is requested on the next line.
		Realm.init(this);
		mRealm = getCustomRealmInstance();
		RealmResults<WebDict> results = mRealm.where(WebDict.class).findAll();
		// copyFromRealm returns unmanaged copies, so editing or reordering this list does not by
		// itself change stored rows; an empty table gives an empty list.
		List<WebDict> webDicts = mRealm.copyFromRealm(results);

		// Setup the adapter for the list of web dictionaries
		mAdapter = new WebDictAdapter(this, this, webDicts, mRealm);

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(
			new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		ItemTouchHelper.Callback callback =
			new ItemTouchHelperCallback(mAdapter);
		// mItemTouchHelper must be set here before any row calls onStartDrag, which forwards to
		// it.
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);
		recyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onStartDrag(WebDictAdapter.WebDictViewHolder holder) {
		mItemTouchHelper.startDrag(holder);
	}

	/**
	 * When the stored schema needs migration, the exception is printed and the store is made anew
	 * from its initial data.
	 */
	private Realm getCustomRealmInstance() {
		Realm realm = null;
		try {
			realm = Realm.getInstance(WebNewActivity.realmConfiguration);
		} catch (RealmMigrationNeededException e) {
			e.printStackTrace();
			// Deletes the store's file so the retry opens a fresh one with the current schema;
			// every stored entry, user edits included, is lost.
			Realm.deleteRealm(WebNewActivity.realmConfiguration);
			realm = Realm.getInstance(WebNewActivity.realmConfiguration);
		}

		return realm;
	}

	@Override
	protected void onDestroy() {
		// Closes the instance opened in onCreate; the adapter still holds it, and Realm throws if
		// a closed instance is used.
		mRealm.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is returned on every back press, whether or not anything was edited.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	public void onBack(View v) {
		onBackPressed();
	}

	/**
	 * Builds entries from three parallel arrays of fourteen items, combining urls[i],
	 * queryStrings[i] and titles[i] at each index.
	 */
	public static class MyInitDataRealmTransaction implements Realm.Transaction {
		@Override
		public void execute(Realm realm) {
			String urls[] = {"https://m.engdic.daum.net/", "https://m.search.naver.com/",
				"https://m.dic.daum.net/", "https://hanja.dict.naver.com/",
				"https://namu.wiki/", "https://m.search.naver.com/", "https://ko.wikipedia.org/",
				"https://ko.wiktionary.org/",
				"https://m.engdic.daum.net/",
				"https://ko.dict.naver.com/",
				"https://translate.google.com/",
				"https://www.thefreedictionary.com/",
				"https://www.google.co.kr/",
				"https://www.merriam-webster.com/"};

			String queryStrings[] = {"search.do?q=",
				"search.naver?where=m_ldic&sm=mtb_jum&query=",
				"search.do?dic=hanja&q=",
				"?version=2#/search?query=",
				"w/",
				"search.naver?where=m_kdic&sm=mtb_jum&query=",
				"wiki/",
				"wiki/",
				"search.do?&dic=kor&q=",
				"#/search?query=",
				"?sl=ko&tl=en&text=",
				"",
				"search?&tbm=isch&q=",
				"dictionary/"};

			String titles[] = {"사전(Daum)", "사전(Naver)", "한자(Daum)", "한자(Naver)", "나무위키",
				"지식백과", "위키피디아", "위키낱말사전", "국어(Daum)", "국어(Naver)", "번역",
				"The Free", "Image(Google)", "Webster"};

			// Each id is one above the current largest _id, or 0 on an empty table; created
			// objects are already in the table, so the next max query sees them and an empty store
			// gets ids 0 through 13.
			for (int i = 0; i < urls.length; i++) {
				Number maxId = realm.where(WebDict.class).max("_id");
				long id = 0;
				if (maxId != null) {
					id = maxId.intValue() + 1;
				}
				WebDict webDict = realm.createObject(WebDict.class, id);
				webDict.setUrl(urls[i]);
				webDict.setQueryString(queryStrings[i]);
				webDict.setTitle(titles[i]);
				realm.insert(webDict);
			}
		}
	}

	/**
	 * Realm schema module that holds only the WebDict class.
	 */
	@RealmModule(classes = {WebDict.class})
	public static class WebDictModule {
	}
}
