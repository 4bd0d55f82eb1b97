// Stand-in for Realm's exception for a stored schema older than the code's (see io/realm/Realm.java);
// this store has one schema, so it is never thrown.
package io.realm.exceptions;

/**
 * Unlike Realm's exception, this carries no path or message.
 */
public class RealmMigrationNeededException extends RuntimeException {
}
