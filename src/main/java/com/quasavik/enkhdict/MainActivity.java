/*
 * Sets up the default Realm as the plain file cache.realm before super.onCreate, inflates the
 * screen and turns on item-click activation in the word list fragment. The fragment calls
 * onItemSelected with a word's index and its HTML entry; the index becomes the title and the entry
 * is rendered in the detail WebView. The Info menu item passes the about string to the fragment's
 * toastText.
 */
package com.quasavik.enkhdict;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Hosts the search screen and shows the selected word's entry in the detail view beside it.
 */
public class MainActivity extends FragmentActivity implements WordListFragment.Callbacks {
    private WordListFragment wordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment opens the default Realm in its onCreate, which runs inside super.onCreate
        // when Android recreates the activity.
        Realm.init(this);
        // No encryption key is set, so the cache file is read as plain data.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("cache.realm").build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        wordList = (WordListFragment) getSupportFragmentManager().findFragmentById(R.id.word_list);
        wordList.setActivateOnItemClick(true);
    }

    @Override
    public void onItemSelected(String id, String entry) {
        setTitle(id);
        WebView detail = findViewById(R.id.detail);
        // With no base URL or history URL, the entry's HTML is shown as given, and UTF-8 lets
        // non-ASCII text such as Khmer decode correctly.
        detail.loadDataWithBaseURL(null, entry, "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_info) {
            wordList.toastText(getString(R.string.about));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
