// Stand-in for the proxy class Realm generates for the WebDict model (see Realm.java); this store
// keeps plain WebDict objects, so it adds nothing.
package io.realm;

import io.realm.internal.RealmObjectProxy;

public class WebDictRealmProxy extends com.belvatix.koreandictionary.WebDict implements RealmObjectProxy {
    @Override
    public void realm$injectObjectContext() {
    }
}
