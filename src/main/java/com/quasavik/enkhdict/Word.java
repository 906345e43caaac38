/*
 * Holds one dictionary row behind read-only getters; the Realm stub fills the fields by
 * reflection, using the names in the file's header line.
 */
package com.quasavik.enkhdict;

import io.realm.RealmObject;

/**
 * A dictionary entry: its index (the word) and its content (HTML).
 */
public class Word extends RealmObject {
    private String index;
    private String content;

    public String getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }
}
