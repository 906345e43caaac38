/*
 * Runs the activity in Robolectric from a main method and drives it from standard input, one
 * command per line. After each line it echoes the command, then prints the search box, every list
 * row numbered from 1, and whether the soft keyboard is showing. The single test, play, holds the
 * whole session; main runs it, prints any failure traces and sets the exit status.
 */
package com.quasavik.enkhdict;

import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host, and plays the user: each line of standard input is typed into
 * the search box; "!tap N" taps row N (1 = first), "!clear" presses the clear button, "!search" sends the
 * keyboard's Search action and "!info" picks Info in the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Makes Robolectric instrument the Android framework jar itself at run time instead of
        // using its preinstrumented copy.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Status 0 only when play passed; any failure or error gives 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText searchBox = activity.findViewById(R.id.searchbox);
        ListView list = activity.findViewById(android.R.id.list);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Runs until end of input, and an empty line is typed as an empty search rather than
        // ending the session.
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            if (line.startsWith("!tap ")) {
                // "!tap 3" clicks position 2, because commands count from 1 and the ListView
                // counts from 0; text that is not a number throws NumberFormatException and fails
                // the test.
                shadowOf(list).performItemClick(Integer.parseInt(line.substring(5)) - 1);
                System.out.println("title: " + activity.getActionBar().getTitle());
                System.out.println("detail: " + shadowOf((WebView) activity.findViewById(R.id.detail)).getLastLoadDataWithBaseURL().data);
            } else if (line.equals("!clear")) {
                activity.findViewById(R.id.searchboxcross).performClick();
            } else if (line.equals("!search")) {
                searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            } else if (line.equals("!info")) {
                shadowOf(activity).clickMenuItem(R.id.menu_info);
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            } else {
                // Any other line, including an unknown "!" command, replaces the box text.
                searchBox.setText(line);
            }
            System.out.println("search box: " + searchBox.getText());
            ListAdapter rows = list.getAdapter();
            // A null adapter, as after "!clear", prints no rows.
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                // Passing no convertView builds a fresh row, so the text is read from the adapter
                // and not from the visible list.
                System.out.println((i + 1) + ". " + ((TextView) rows.getView(i, null, list)).getText());
            }
            System.out.println("keyboard shown: " + shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        }
    }
}
