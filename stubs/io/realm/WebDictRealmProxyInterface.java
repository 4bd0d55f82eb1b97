// Stand-in for the accessor interface Realm generates for the WebDict model (see Realm.java).
package io.realm;

public interface WebDictRealmProxyInterface {
    long realmGet$_id();
    void realmSet$_id(long _id);
    String realmGet$title();
    void realmSet$title(String title);
    String realmGet$queryString();
    void realmSet$queryString(String queryString);
    String realmGet$url();
    void realmSet$url(String url);
}
