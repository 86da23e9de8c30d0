/*
 * Drives the launcher path end to end under Robolectric. It builds SplashActivity from the
 * package's launch intent, advances the main looper's clock to check the countdown text and that
 * the activity finishes, then builds MainActivity from the intent the splash started. It answers
 * the first-start name dialog and checks the texts on the game screen and the board's height.
 * Finally it renders the window into a PNG under target/screenshots. The controller and activity
 * fields come from AppTestBase, whose @After closes them.
 */
package net.lorravik.chess960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from its launcher: the README's start command runs this test. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsTheSplashCountdownThenTheGameScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent next;
        try (ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup()) {
            TextView countdown = splash.get().findViewById(R.id.countdownText);
            System.out.println("Splash screen: " + texts(splash.get().getWindow().getDecorView()));
            assertEquals("Starting in 3...", countdown.getText().toString());
            // idleFor advances the looper's fake clock by one second and runs the tick due then,
            // so the text goes from 3 to 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Starting in 2...", countdown.getText().toString());
            // Advancing to four seconds runs the ticks at two and three seconds; the later one
            // starts MainActivity and finishes the splash.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(splash.get().isFinishing());
            // Read inside the try because the controller is closed at the end of the block.
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Stored in the base class fields so that closeApp closes this activity after the test.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // The first start asks for the player's name.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("Ana");
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        View screen = activity.getWindow().getDecorView();
        String shown = texts(screen);
        System.out.println("Game screen: " + shown);
        assertTrue(shown, shown.contains("[Standard | Bag-iw 1.0 (Beginner)] [5 min + 3 sec | Ana to move]"));
        assertTrue(shown, shown.contains("[05:00]") && shown.contains("[Reset] [Undo] [Redo] [Resign]"));
        // A height above 300 pixels shows that the square board got a real size from the layout on
        // the configured screen.
        assertTrue(activity.findViewById(R.id.chess_board_view).getHeight() > 300);

        // Under the NATIVE graphics mode this draw produces real pixels, which are then written
        // out as the screenshot.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
