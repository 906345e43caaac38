// Replacement for Realm's library, whose engine runs only on Android's native libraries: a query's results.
package io.realm;

import java.util.ArrayList;

/**
 * A plain, writable list here; Realm's RealmResults cannot be added to and updates live.
 */
public class RealmResults<E> extends ArrayList<E> {
}
