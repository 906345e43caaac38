/*
 * Checks the word list fragment through the activity as a user would. Startup copies and opens two
 * Realm files, typing filters rows by prefix, tapping loads HTML into the detail WebView and sets
 * the title, and the clear button and keyboard behave as expected. The field initializers build a
 * fresh activity for each test. The helpers search, tap and keyboardShown read the list's adapter,
 * the WebView's last load and the input manager's shadow.
 */
package com.quasavik.enkhdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordListFragmentTest {
    /**
     * JUnit creates a new instance for every test, and setup() drives each new activity through
     * creation to a visible, resumed state.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final EditText searchBox = activity.findViewById(R.id.searchbox);
    private final ListView list = activity.findViewById(android.R.id.list);

    /**
     * Rows are read right after setText, so this relies on the text change updating the list
     * synchronously.
     */
    private List<String> search(String text) {
        searchBox.setText(text);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private boolean keyboardShown() {
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    /**
     * The position counts from 0; the method returns the HTML most recently loaded into the detail
     * WebView.
     */
    private String tap(int position) {
        shadowOf(list).performItemClick(position);
        return shadowOf((WebView) activity.findViewById(R.id.detail)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void startsWithBothRealmsCopiedAndOpen() {
        // Both files exist only if startup placed them in the files dir.
        assertTrue(new File(activity.getFilesDir(), "cache.realm").exists());
        assertTrue(new File(activity.getFilesDir(), "store.realm").exists());
        assertTrue(searchBox.isShown());
    }

    @Test
    public void keepsAnExistingCopy() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cache.realm");
        // Writes a one-word cache in the stub's text format (header line, then one object per
        // line) before a second activity starts; if startup copied the bundled file over it, an
        // empty search would list the bundled words instead of the single word zebra.
        Files.write(cache.toPath(), "index\tcontent\nzebra\t<b>zebra</b>\n".getBytes());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.searchbox)).setText("");
        assertEquals(1, ((ListView) second.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void aCopyThatFailsMidwayLeavesNoFile() throws Exception {
        // Reflection reaches the private copy method by its (InputStream, String) signature.
        Method copy = WordListFragment.class.getDeclaredMethod("copyBundledRealmFile", InputStream.class, String.class);
        copy.setAccessible(true);
        copy.invoke(activity.getSupportFragmentManager().findFragmentById(R.id.word_list), new InputStream() {
            int written;

            public int read() throws IOException {
                // The stream yields 2000 "a" bytes and then fails, so the copy has already written
                // part of new.realm, which must then be gone.
                if (written++ >= 2000) throw new IOException("No space left on device");
                return 'a';
            }
        }, "new.realm");
        assertFalse(new File(activity.getFilesDir(), "new.realm").exists());
    }

    @Test
    public void listsTheWordsThatStartWithTheTypedText() {
        // Upper-case "BA" still lists lower-case words, and homographs appear as "bank (1)" and
        // "bank (2)" in stored order.
        assertEquals(Arrays.asList("ball", "bank (1)", "bank (2)"), search("BA"));
    }

    @Test
    public void searchRules() {
        assertEquals(Arrays.asList(), search("xyz"));
        assertEquals(Arrays.asList("book"), search("bo"));
        // An empty box lists every word, six in the bundled data.
        assertEquals(6, search("").size());
        activity.findViewById(R.id.searchboxcross).performClick();
        // The Search action, and later a touch on the list, must hide the keyboard that the clear
        // button showed.
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(keyboardShown());
        activity.findViewById(R.id.searchboxcross).performClick();
        // The arguments are downTime 0, eventTime 0, ACTION_DOWN, x 0, y 0 and metaState 0.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(keyboardShown());
    }

    @Test
    public void tapShowsTheWordWithItsEnglishExplanation() {
        search("bank");
        // Position 1 is "bank (2)"; its content is followed by an English explanation block, which
        // comes from the store Realm.
        assertEquals("<b>bank</b> <i>n.</i> ច្រាំងទន្លេ<div id='titleCenterEN'>ការពន្យល់ជាអង់គ្លេស</div>"
                + "<div id='definitionEN'><span style='color:#1ABC9C'>noun</span> . a place that keeps money"
                + "<div id='quote'><span style='color:#BDC3C7'>the land beside a river</span></div>", tap(1));
        assertEquals("bank (2)", activity.getActionBar().getTitle());
    }

    @Test
    public void wordWithNoStoreEntryShowsItsContentAlone() {
        search("ball");
        // "ball" has no store entry, so no explanation block is appended.
        assertEquals("<b>ball</b> <i>n.</i> បាល់", tap(0));
    }

    @Test
    public void clearEmptiesTheBoxAndTheListAndShowsTheKeyboard() {
        search("ba");
        activity.findViewById(R.id.searchboxcross).performClick();
        assertEquals("", searchBox.getText().toString());
        // Clearing removes the adapter entirely rather than leaving an empty one.
        assertNull(list.getAdapter());
        assertTrue(keyboardShown());
    }

    @Test
    public void infoTellsWhatTheAppIs() {
        assertEquals("Info", shadowOf(activity).getOptionsMenu().findItem(R.id.menu_info).getTitle());
        shadowOf(activity).clickMenuItem(R.id.menu_info);
        assertEquals(activity.getString(R.string.about), ShadowToast.getTextOfLatestToast());
    }
}
