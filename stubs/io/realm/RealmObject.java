// Stand-in for Realm's model base class (see Realm.java).
package io.realm;

/**
 * This stub has an empty body, unlike Realm's class, which has methods such as isValid and
 * deleteFromRealm.
 */
public abstract class RealmObject {
}
