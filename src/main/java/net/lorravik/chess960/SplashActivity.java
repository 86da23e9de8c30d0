/*
 * Shows a countdown text that a main-thread Handler updates, then starts MainActivity and
 * finishes. The tick Runnable reposts itself a second later while secondsLeft is positive. With
 * three seconds, the text reads 3, 2 and 1 at zero, one and two seconds, and the switch comes at
 * three.
 */
package net.lorravik.chess960;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import net.lorravik.chess960.databinding.ActivitySplashBinding;

/**
 * The launcher screen. It counts down one second a tick, then opens MainActivity and finishes so
 * that Back does not return here.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int COUNTDOWN_SECONDS = 3;

    private ActivitySplashBinding binding;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft = COUNTDOWN_SECONDS;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                binding.countdownText.setText("Starting in " + secondsLeft + "...");
                secondsLeft--;
                handler.postDelayed(this, 1000);
            } else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        handler.post(tick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick, so a screen closed early starts nothing.
        handler.removeCallbacks(tick);
    }
}
