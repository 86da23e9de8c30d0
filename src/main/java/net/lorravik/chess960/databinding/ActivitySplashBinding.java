/*
 * Binds the splash activity layout: a ConstraintLayout root holding a LinearLayout bullet
 * container, a countdown TextView, a logo ImageView and a title TextView. Callers get an instance
 * only from bind, either directly or through the inflate overloads. bind succeeds only if all four
 * children are found by id; otherwise it throws a NullPointerException naming the first missing
 * resource. The fields are final and set once in the constructor, so they keep pointing at the
 * same views for the binding's whole life.
 */
package net.lorravik.chess960.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.lorravik.chess960.R;

public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout bulletContainer;

    @NonNull
    public final TextView countdownText;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView titleText;

    private ActivitySplashBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout bulletContainer, @NonNull TextView countdownText,
            @NonNull ImageView logoImage, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.bulletContainer = bulletContainer;
        this.countdownText = countdownText;
        this.logoImage = logoImage;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets layout parameters only once something else
     * attaches it.
     */
    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false so that the inflated view itself, not the parent, comes back to be
        // bound. Adding it to the parent by hand when asked keeps both cases on one path.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        int id;
        // id is updated before each lookup, so when the block is left by break it names the child
        // that was not found. The order is bulletContainer, countdownText, logoImage, titleText.
        missingId: {
            id = R.id.bulletContainer;
            LinearLayout bulletContainer = ViewBindings.findChildViewById(rootView, id);
            if (bulletContainer == null) {
                break missingId;
            }

            id = R.id.countdownText;
            TextView countdownText = ViewBindings.findChildViewById(rootView, id);
            if (countdownText == null) {
                break missingId;
            }

            id = R.id.logoImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only after all four children are found, so a
            // wrong root type surfaces here as ClassCastException.
            return new ActivitySplashBinding((ConstraintLayout) rootView, bulletContainer,
                    countdownText, logoImage, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
