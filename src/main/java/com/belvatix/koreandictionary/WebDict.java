/*
 * Realm model for a web-dictionary entry: a numeric primary key, a title, a query string and a
 * URL, made Parcelable through Parceler bean serialization. Every getter and setter goes through
 * the realmGet$/realmSet$ accessors, so a proxy that overrides them reads and writes Realm
 * storage; on a plain instance they use the fields.
 */
package com.belvatix.koreandictionary;

import io.realm.RealmObject;
import io.realm.WebDictRealmProxy;
import io.realm.WebDictRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.parceler.Parcel;

/**
 * Web 사전 조회 Dao
 *
 */
@Parcel(value = Parcel.Serialization.BEAN, analyze = { WebDict.class }, implementations = { WebDictRealmProxy.class })
public class WebDict extends RealmObject implements WebDictRealmProxyInterface {

	@PrimaryKey
	private long _id;
	private String title;
	private String queryString;
	private String url;

	public WebDict() {
		// A proxy instance is attached to its Realm context here, before any accessor runs.
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public String getTitle() {
		return realmGet$title();
	}

	public void setTitle(String title) {
		realmSet$title(title);
	}

	public String getUrl() {
		return realmGet$url();
	}

	public void setUrl(String url) {
		realmSet$url(url);
	}

	public long get_id() {
		return realmGet$_id();
	}

	public void set_id(long _id) {
		realmSet$_id(_id);
	}

	public String getQueryString() {
		return realmGet$queryString();
	}

	public void setQueryString(String queryString) {
		realmSet$queryString(queryString);
	}

	@Override
	public long realmGet$_id() {
		return _id;
	}

	@Override
	public String realmGet$queryString() {
		return queryString;
	}

	@Override
	public String realmGet$title() {
		return title;
	}

	@Override
	public String realmGet$url() {
		return url;
	}

	@Override
	public void realmSet$_id(long _id) {
		this._id = _id;
	}

	@Override
	public void realmSet$queryString(String queryString) {
		this.queryString = queryString;
	}

	@Override
	public void realmSet$title(String title) {
		this.title = title;
	}

	@Override
	public void realmSet$url(String url) {
		this.url = url;
	}
}
