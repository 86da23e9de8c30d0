/*
 * Base for Robolectric tests that run MainActivity on a fixed phone-sized screen configuration and
 * act through its real views. startApp stores preferences and builds the activity into the shared
 * controller and activity fields. closeApp closes them after each test and restores the engine
 * command that a test may replace. The helpers reach the game fragment by reflection and tap board
 * squares at the pixels the board view maps them to. They also drive dialogs and the main looper,
 * and waitFor polls while the engine answers from another thread.
 */
package net.lorravik.chess960;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.Square;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app's main screen and uses it as a player would: taps, menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @After
    public void closeApp() {
        if (controller != null) controller.close();
        // ChessEngine.command is static, so a test that points it elsewhere would otherwise affect
        // every later test.
        ChessEngine.command = "stockfish";
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Chess960Prefs", Context.MODE_PRIVATE);
    }

    /** Starts the main screen for a returning player named Ana, with settings stored first as key, value pairs. */
    protected void startApp(String... settings) {
        // A stored name skips the first-start name dialog that AppStartTest answers.
        SharedPreferences.Editor editor = prefs().edit().putString("player_name", "Ana");
        for (int i = 0; i < settings.length; i += 2) {
            // Arguments must come in key, value pairs. time_control is stored as a long, in
            // milliseconds as the tests use it, and every other key as a string;
            // startApp("time_control", "180000") stores 180000L.
            if (settings[i].equals("time_control")) editor.putLong(settings[i], Long.parseLong(settings[i + 1]));
            else editor.putString(settings[i], settings[i + 1]);
        }
        // commit writes synchronously, so the values are in place before setup creates the
        // activity.
        editor.commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        // Runs every main-looper task that is already due, without advancing the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the engine answers from its own thread. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds of real time. Each round sleeps 20 ms so the engine thread can
        // post its result, then idles the looper to run what was posted.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            idle();
        }
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    String status() {
        return text(R.id.top_right_text);
    }

    void awaitEngine() throws InterruptedException {
        // The status contains "thinking" while the engine searches, so this returns once that word
        // is gone.
        waitFor("the engine's move", () -> !status().contains("thinking"));
    }

    FirstFragment game() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        // The nav host's primary navigation fragment is the screen currently shown; the cast
        // expects it to be the game screen.
        return (FirstFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    Board board() throws Exception {
        // Returns the fragment's private board object itself, not a copy, so later reads see later
        // moves.
        Field field = FirstFragment.class.getDeclaredField("board");
        field.setAccessible(true);
        return (Board) field.get(game());
    }

    /** Starts a game from a given position through the game screen's own setup. */
    void setupBoard(String fen, String positionName) throws Exception {
        Method setup = FirstFragment.class.getDeclaredMethod("setupBoard", String.class, String.class);
        setup.setAccessible(true);
        setup.invoke(game(), fen, positionName);
        idle();
    }

    /** Taps a square ("e2") of the board where a finger would, on the board as it is turned. */
    void tap(String square) {
        ChessBoardView view = activity.findViewById(R.id.chess_board_view);
        Square sq = Square.fromValue(square.toUpperCase());
        // The orientation follows the stored player_color, which defaults to White, to match the
        // board's perspective.
        boolean white = prefs().getString("player_color", "White").equals("White");
        int file = sq.getFile().ordinal(), rank = sq.getRank().ordinal();
        float cell = view.getWidth() / 8f;
        // Aims at cell centres. With an 800-pixel view (cell 100), e2 seen from White is file 4,
        // rank 1, giving x 450 and y (7-1+0.5)*100 = 650. Seen from Black it is x (7-4+0.5)*100 =
        // 350 and y 150.
        float x = ((white ? file : 7 - file) + 0.5f) * cell, y = ((white ? 7 - rank : rank) + 0.5f) * cell;
        long now = SystemClock.uptimeMillis();
        // Both DOWN and UP are sent because the view acts only on UP; equal timestamps are enough,
        // since the view reads no timing.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void play(String from, String to) {
        tap(from);
        tap(to);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog. */
    static void clickDialog(int which) {
        Dialog dialog = latestDialog();
        // The latest dialog may be a platform or an AppCompat AlertDialog, and each type has its
        // own getButton.
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts a person sees on the screen, in layout order. */
    static String texts(View view) {
        // Views that are invisible or gone contribute nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text becomes "[text] ", with newlines written as " | "; the tests'
            // contains checks match against that form.
            sb.append("[").append(((TextView) view).getText().toString().replace("\n", " | ")).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
