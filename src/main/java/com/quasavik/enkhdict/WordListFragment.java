/*
 * Runs the word list of a dictionary screen: it copies two bundled Realm database files out of raw
 * resources once, opens the default Realm and an encrypted "store.realm", then re-queries on every
 * keystroke in the search box. Each query keeps the words whose index begins with the lowercased
 * text and shows them through a SimpleAdapter. Tapping a row looks up the same index in the store,
 * turns its markup into styled HTML, and hands the word's content plus that HTML to the hosting
 * activity through Callbacks. Both Realms are opened in onCreate and closed in onDestroy, so
 * queries and clicks are only valid between those two calls.
 */
package com.quasavik.enkhdict;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WordListFragment extends ListFragment implements AbsListView.OnScrollListener {
    private ListView listWord;
    private EditText     searchBox;
    /**
     * Bundle key under which the activated row position is saved and later restored in
     * onCreateView.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * INVALID_POSITION means no row is activated, and onSaveInstanceState then writes nothing.
     */
    private int    mActivatedPosition = ListView.INVALID_POSITION;
    public  String DEBUG_TAG          = "DEBUG_TAG";
    private Realm realm;
    private Realm storeRealm;
    /**
     * Holds the latest search results; onListItemClick reads rows from it by position, so it must
     * stay the same results the current adapter was built from.
     */
    private RealmResults<Word> resultQuery;
    private RealmResults<Word> storeResultQuery;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * The id is the word's index; entry is the word's content followed by the store HTML,
         * which is empty when the store has no match.
         */
        void onItemSelected(String id, String entry);
    }

    /**
     * Set in onAttach, which throws unless the activity implements Callbacks, so clicks can call
     * it without a null check.
     */
    private Callbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        //==================================================
        //READ CACHE REALM
        InputStream fileCache = getActivity().getResources().openRawResource(R.raw.cache);
        // Copies the file on the first launch only; later launches reuse it, and the copy method
        // closes the stream in every case.
        copyBundledRealmFile(fileCache, "cache.realm");
        byte[] aesKey = getEncryptionKey();
        realm = Realm.getDefaultInstance();
        //==================================================
        //READ ENCRYPTED STORE REALM
        InputStream fileStore = getActivity().getResources().openRawResource(R.raw.store);
        copyBundledRealmFile(fileStore, "store.realm");
        // The store can only be opened with the same 64-byte key it was encrypted with, so
        // getEncryptionKey must give the same bytes on every launch.
        storeRealm = Realm.getInstance(new RealmConfiguration.Builder().encryptionKey(aesKey).name("store.realm").build());
    }

    // Derives the 64-byte Realm encryption key via HMAC-SHA512
    public byte[] getEncryptionKey() {
        // HMAC-SHA512 outputs exactly 64 bytes, which is the key length Realm requires for
        // encryption.
        byte[] hmac = new byte[64];
        try {
            Mac           mac = Mac.getInstance("HmacSHA512");
            SecretKeySpec k   = new SecretKeySpec("HMAC_SECRET_PLACEHOLDER".getBytes(), "HmacSHA512");
            mac.init(k);
            // A fixed secret and a fixed message give the same bytes on every call, which is what
            // reopening the store relies on.
            hmac = mac.doFinal("enkhdict".getBytes());
            Base64.encodeToString(hmac, Base64.DEFAULT);
        } catch (Exception e) {
            System.out.println("Error");
        }
        return hmac;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment is its own scroll listener, but both scroll callbacks do nothing.
        getListView().setOnScrollListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master, container, false);
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/Content-Bold.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/Content-Regular.ttf");
        Button   btnClear = rootView.findViewById(R.id.searchboxcross);
        searchBox = rootView.findViewById(R.id.searchbox);
        //Admob
        //=====================================================================
        mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeEditTextKeyboard(searchBox);
                    handled = true;
                }
                return handled;
            }
        });

        listWord =rootView.findViewById(android.R.id.list);

        listWord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //hide keyboard when listview is touched
                closeEditTextKeyboard(searchBox);
                // Returning false lets the touch continue to the list, so scrolling and row clicks
                // still work after the keyboard is hidden.
                return false;
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each character typed or deleted runs a fresh query and replaces the adapter.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchBox != null) {
                    searchRealm(s.toString());
                }
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires onTextChanged, which runs a search and installs an adapter, so
                // the null adapter must be set afterwards to leave the list empty.
                WordListFragment.this.searchBox.setText("");
                setListAdapter(null);
                showEditTextKeyboard(searchBox);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Closing invalidates resultQuery and any adapter built on it, so this must stay in the
        // last lifecycle call that uses them.
        realm.close();
        storeRealm.close();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.master_menu, menu);
        menu.findItem(R.id.menu_info);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        String storeEntry;
        // The position indexes resultQuery directly because the adapter was built from that same
        // result set.
        Word word = resultQuery.get(position);
        // For example, a word with index "bank (2)" is looked up in the store as "bank".
        storeEntry = searchStoreRealm(word.getIndex());
        mCallbacks.onItemSelected(word.getIndex(), word.getContent() + storeEntry);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    /**
     * An invalid position unchecks the previously activated row before the field is overwritten.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        }
        else {
            getListView().setItemChecked(position, true);
        }

        mActivatedPosition = position;
    }


    /**
     * Returns the absolute path of the copy, or null if an IOException occurs; the
     * try-with-resources on the parameter closes the caller's stream on every path.
     */
    private String copyBundledRealmFile(InputStream inputStream, String outFileName) {
        try (inputStream) {
            File      file = new File(getActivity().getFilesDir(), outFileName);
            // Once the file exists it is kept as is, even if the bundled resource differs.
            if (file.exists()) {
                Log.i(DEBUG_TAG, "Load existing Realms: " + outFileName);
                return file.getAbsolutePath();
            } else {
                Log.i(DEBUG_TAG, "Copying Realms File to Data/Data: " + outFileName);
            }

            // The copy takes the final name only once it is whole, so a failed copy is redone.
            File part = new File(file.getPath() + ".part");
            try (FileOutputStream outputStream = new FileOutputStream(part)) {
                byte[] buf = new byte[1024];
                int   bytesRead;
                // read returns -1 at end of stream, which stops the loop.
                while ((bytesRead = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, bytesRead);
                }
            }
            part.renameTo(file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void searchRealm(String text) {
        // Lowercasing means typing "Apple" searches for indexes beginning with "apple".
        String query = text.toLowerCase();
        resultQuery = realm.where(Word.class).beginsWith("index", query).findAll();
        // The total count is only used for the log line below.
        long total = realm.where(Word.class).count();
        int  size  = resultQuery.size();
        Log.e(DEBUG_TAG, "SEARCHING:" + size + " All:" + total);
        Log.e(DEBUG_TAG, "SEARCHING:" + query);
        setListAdapter(new SimpleAdapter(getActivity(), resultQuery));
    }

    public String searchStoreRealm(String index) {
        // Strips numbered suffixes " (1)" through " (6)" so every numbered variant of a word maps
        // to the same store entry.
        String query = index.replace(" (1)", "");
        query = query.replace(" (2)", "");
        query = query.replace(" (3)", "");
        query = query.replace(" (4)", "");
        query = query.replace(" (5)", "");
        query = query.replace(" (6)", "");
        // findFirst returns null when no store entry has exactly this index, which leads to the
        // empty-string branch.
        final Word word = storeRealm.where(Word.class).equalTo("index", query).findFirst();
        if (word != null) {
            // The heading is a fixed text and the definition follows in its own div.
            String result = "<div id='titleCenterEN'>" + "ការពន្យល់ជាអង់គ្លេស" + "</div>";
            result += "<div id='definitionEN'>" + word.getContent();
            result = result.replace("<blockquote>", "<div id='quote'>");
            result = result.replace("</blockquote>", "</div>");

            // Custom c tags become spans, and the c="..." attributes below become inline colors;
            // for example, <c c="teal">x</c> becomes <span style='color:#1ABC9C'>x</span>.
            result = result.replace("<c", "<span");
            result = result.replace("</c>", "</span>");
            result = result.replace("c=\"green\"", "style='color:#9E1E1E'");
            result = result.replace("c=\"darkslategray\"", "style='color:#BDC3C7'");
            result = result.replace("c=\"darkmagenta\"", "style='color:#9B59B6'");
            result = result.replace("c=\"teal\"", "style='color:#1ABC9C'");
            result = result.replace("c=\"slateblue\"", "style='color:#3498DB'");
            result = result.replace("c=\"peru\"", "style='color:#E67E22'");
            result = result.replace("》", ".");
            result = result.replace("■ ", "");
            return result;
        }
        else {
            // An empty string lets onListItemClick append the result unconditionally.
            return "";
        }
    }

    public void toastText(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }

    public void closeEditTextKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showEditTextKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the system would not show it on its own, so
        // the user can type again right after clearing.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Assigned in onCreateView, where the ad request is loaded as soon as the view is inflated.
     */
    private AdView mAdView;

}
