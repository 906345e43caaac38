// Replacement for Realm's library, whose engine runs only on Android's native libraries: the base of model classes.
package io.realm;

/**
 * Empty here; Realm's RealmObject has methods such as isValid.
 */
public abstract class RealmObject {
}
