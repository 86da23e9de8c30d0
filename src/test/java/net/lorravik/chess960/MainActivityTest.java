/*
 * Drives MainActivity under Robolectric the way a player would, by choosing toolbar and drawer
 * items, dialog buttons and radio buttons, then checking toasts, the toolbar title, stored
 * preferences, the status line and the board. Setup and lookups such as startApp, latestDialog,
 * clickDialog, prefs, status and idle, and the activity and controller fields, come from
 * AppTestBase. The private helpers here wrap lookups that several tests repeat. After startApp the
 * profile test expects the player name Ana, while the first-start test builds the activity itself
 * so that the name prompt appears. The online pages are checked by calling the WebView client's
 * callbacks directly.
 */
package net.lorravik.chess960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu, drawer, profile and settings, used as a player would. */
public class MainActivityTest extends AppTestBase {

    /**
     * Writes into the EditText that find locates in the newest dialog's view tree, so it only
     * works while a prompt or profile dialog is the latest one shown.
     */
    private void typeName(String name) {
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText(name);
    }

    /**
     * Fires the drawer menu action directly instead of opening the drawer. The idle() call lets
     * the resulting screen change run before the caller reads the title or views.
     */
    private void openDrawerItem(int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The toolbar title tells which screen is showing, such as "Home", "Settings" or a page name.
     */
    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private boolean checked(int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void theFirstStartAsksForANameUntilOneIsGivenAndOnlyOnce() {
        // Built directly rather than through startApp, so no name has been given yet and the
        // first-start prompt is the latest dialog.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Dialog prompt = latestDialog();
        // Three spaces count as no name: the app shows a toast, stores nothing and shows a new
        // prompt, which assertNotSame checks.
        typeName("   ");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Name is required to proceed.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("player_name"));
        Dialog again = latestDialog();
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        // The surrounding spaces are trimmed, so both the preference and the welcome toast hold
        // "Bea".
        typeName(" Bea ");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Welcome, Bea!", ShadowToast.getTextOfLatestToast());
        assertEquals("Bea", prefs().getString("player_name", null));
        assertTrue(status().endsWith("Bea to move"));
        controller.close();

        // On the second launch the latest dialog is still the earlier prompt object, which shows
        // that no new name prompt was opened once a name was stored.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertSame(again, latestDialog());
    }

    @Test
    public void profileChangesTheNameOnTheStatusLineAndCancelKeepsIt() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        assertEquals("Ana", find(latestDialog().getWindow().getDecorView(), EditText.class).getText().toString());
        typeName("Carl");
        // Cancel must discard the typed "Carl" and leave the status line on Ana. Only the later
        // positive click applies the new name.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(status().endsWith("Ana to move"));
        shadowOf(activity).clickMenuItem(R.id.action_profile);
        typeName("Carl");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(status().endsWith("Carl to move"));
    }

    @Test
    public void aboutAndRulesOpenFullScreenDialogs() {
        startApp();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = latestDialog();
        assertTrue(texts(about.getWindow().getDecorView()).contains("Founders:"));
        // Tests the FLAG_FULLSCREEN bit in the window's flags, not equality, because other flags
        // may be set as well.
        assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
        shadowOf(activity).clickMenuItem(R.id.action_rules);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("Chess 960 (Fischer Random) Rules:"));
    }

    @Test
    public void settingsShowTheStoredChoicesSaveEachChangeAndStartTheNextGameWithThem() throws Exception {
        // The time control is stored in milliseconds: 900000 / 60000 gives 15 minutes, which is
        // why radioTime15 must be checked. Likewise, 180000 after the reset means 3 minutes.
        startApp("player_color", "Black", "position", "Bag-iw Pioneer", "engine", "Giliw Level 3",
                "time_control", "900000", "piece_design", "Lichess");
        awaitEngine();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        assertEquals("Settings", title());
        assertTrue(checked(R.id.radioBlack) && checked(R.id.radioPosPioneer) && checked(R.id.radioEngineLevel3)
                && checked(R.id.radioTime15) && checked(R.id.radioPieceLichess));

        // A radio click saves at once, without Save. Level 4 maps to the stored engine name "AAV
        // Engine 2.0".
        activity.findViewById(R.id.radioEngineLevel4).performClick();
        assertEquals("Setting updated", ShadowToast.getTextOfLatestToast());
        assertEquals("AAV Engine 2.0", prefs().getString("engine", null));

        // Factory reset restores White, Standard, level 1, 3 minutes and the Pro pieces, both in
        // the radios and in the preferences.
        activity.findViewById(R.id.buttonResetFactory).performClick();
        assertEquals("Reset to Factory Settings!", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(R.id.radioWhite) && checked(R.id.radioPosStandard) && checked(R.id.radioEngineLevel1)
                && checked(R.id.radioTime3) && checked(R.id.radioPiecePro));
        assertEquals("Standard", prefs().getString("position", null));
        assertEquals(180000, prefs().getLong("time_control", 0));

        // Only the position is changed after the reset, so the new game combines Cathedral with
        // the reset defaults: the level 1 engine, 3 min + 3 sec and White, which puts Ana on move.
        // The FEN's first rank field is Black's back rank, "nnrqkrbb".
        activity.findViewById(R.id.radioPosCathedral).performClick();
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals("Defaults saved!", ShadowToast.getTextOfLatestToast());
        assertEquals("Home", title());
        assertEquals("Giliw Cathedral\nBag-iw 1.0 (Beginner)", text(R.id.top_left_text));
        assertTrue(status().startsWith("3 min + 3 sec\nAna to move"));
        assertTrue(board().getFen().startsWith("nnrqkrbb/"));
    }

    @Test
    public void theDrawerOpensEachOnlinePageAtItsAddressAndGoesHome() {
        startApp();
        int[] items = {R.id.nav_tournaments, R.id.nav_announcement, R.id.nav_sponsors};
        String[] titles = {"Tournaments", "Announcement", "Sponsors"};
        for (int i = 0; i < items.length; i++) {
            openDrawerItem(items[i]);
            assertEquals(titles[i], title());
            // The address comes from the title, for example "Sponsors" gives .../sponsors.html.
            String url = "https://chessdata.example/app/" + titles[i].toLowerCase() + ".html";
            WebView web = activity.findViewById(R.id.webView);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            View progress = activity.findViewById(R.id.progressBar);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // The test calls the client's onPageFinished itself to end the load, after which the
            // progress bar must be hidden.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals(View.GONE, progress.getVisibility());
        }
        openDrawerItem(R.id.FirstFragment);
        assertEquals("Home", title());
        // Going Home removes the page screen, so no WebView is left in the hierarchy.
        assertNull(activity.findViewById(R.id.webView));
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorText() {
        startApp();
        openDrawerItem(R.id.nav_announcement);
        WebView web = activity.findViewById(R.id.webView);
        // A minimal main-frame GET request, which is enough for the error callback to treat the
        // failure as the page itself failing.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://chessdata.example/app/announcement.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The error argument is null; only the request is needed for the app to hide the page and
        // the spinner and to show the error text.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, null);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewError).getVisibility());
        assertTrue(text(R.id.textViewError).startsWith("Could not load the page."));
    }

    @Test
    public void offlineTheOnlinePagesShowAnAlertInstead() {
        startApp();
        // Marks the default network inactive, so the app sees no connection: the drawer item shows
        // an alert and the app stays on Home without a WebView.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        openDrawerItem(R.id.nav_tournaments);
        assertTrue(texts(latestDialog().getWindow().getDecorView())
                .contains("You must be online to view messages. Please connect to the Internet."));
        assertEquals("Home", title());
        assertNull(activity.findViewById(R.id.webView));
    }
}
