/*
 * Holds typed references to the main activity layout's views: a DrawerLayout root, a
 * CoordinatorLayout with id main, a NavigationView and a MaterialToolbar. Both inflate overloads
 * expand the layout and hand the result to bind. bind looks each child up by id and builds the
 * object only when all are present. The constructor is private, so bind is the only way to obtain
 * an instance. If the layout lacks one of the ids, bind throws a NullPointerException naming that
 * resource.
 */
package net.lorravik.chess960.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

import net.lorravik.chess960.R;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final CoordinatorLayout main;

    @NonNull
    public final NavigationView navView;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
            @NonNull CoordinatorLayout main, @NonNull NavigationView navView,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.drawerLayout = drawerLayout;
        this.main = main;
        this.navView = navView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attach false, because inflating with attach true returns the parent
        // rather than the new view. The root is then added by hand when asked, while a given
        // parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets each failed lookup jump straight to the throw below, with id
        // still holding the identifier that was missing. Lookups run in the order main, nav_view,
        // toolbar, so only the first missing one is reported.
        missingId: {
            // The root itself is the drawer, so rootView and the drawerLayout field are the same
            // object. This cast runs before any lookup, so a root of another type fails with
            // ClassCastException instead of the missing-id error.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;
            id = R.id.main;
            CoordinatorLayout main = ViewBindings.findChildViewById(rootView, id);
            if (main == null) {
                break missingId;
            }

            id = R.id.nav_view;
            NavigationView navView = ViewBindings.findChildViewById(rootView, id);
            if (navView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, main, navView,
                    toolbar);
        }
        // getResourceName turns the integer id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
