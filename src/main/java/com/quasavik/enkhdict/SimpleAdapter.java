/*
 * Adapts Realm query results to activated list rows whose text is each word's index.
 */
package com.quasavik.enkhdict;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.realm.RealmResults;

/**
 * One row a word, showing its index, in the order of the results.
 */
public class SimpleAdapter extends ArrayAdapter<Word> {
    public SimpleAdapter(Context context, RealmResults<Word> words) {
        super(context, android.R.layout.simple_list_item_activated_1, words);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter fills a single TextView from simple_list_item_activated_1 using the item's
        // toString, so the cast holds and the text is then replaced with the index.
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getIndex());
        return row;
    }
}
