// Stand-in for Realm's interface of generated model proxies (see io/realm/Realm.java).
package io.realm.internal;

/**
 * Realm's interface also has realm$getProxyState, which this stub lacks.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
