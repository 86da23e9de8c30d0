/*
 * Runs the app's main screen. It inflates the layout through view binding, pads the root by the
 * system-bar insets, ties the toolbar and drawer to the navigation controller, then asks for a
 * player name if none is stored. A drawer tap on one of the three online sections first passes an
 * offline check, while other items go straight to navigation. The toolbar menu opens the profile
 * dialog, two full-screen text dialogs or the settings destination. appBarConfiguration is built
 * in onCreate and read again by onSupportNavigateUp.
 */
package net.lorravik.chess960;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import net.lorravik.chess960.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only when the nav host fragment is found in onCreate. Its destinations count as top
     * level, so the up button shows the drawer icon there instead of a back arrow.
     */
    private AppBarConfiguration appBarConfiguration;
    /**
     * Kept as a field because the drawer and menu listeners read drawerLayout after onCreate
     * returns.
     */
    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edge-to-edge is enabled before the content is set, so the layout draws behind the system
        // bars. The insets listener then pads binding.main by the bar sizes so nothing sits under
        // them. The insets are returned unconsumed so child views still receive them.
        EdgeToEdge.enable(this);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        setSupportActionBar(binding.toolbar);

        // Get the NavController from the Fragment Container
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);

        // If the container holds no NavHostFragment, the drawer gets no listener and the app bar
        // is not configured, but the first-run check below still runs.
        if (navHostFragment != null) {
            // The four ids given to the builder are the top-level destinations. The builder is
            // handed the drawer layout so the up button can open it.
            NavController navController = navHostFragment.getNavController();

            // Configure Menu
            appBarConfiguration = new AppBarConfiguration.Builder(
                    R.id.FirstFragment, R.id.nav_tournaments, R.id.nav_announcement, R.id.nav_sponsors)
                    .setOpenableLayout(binding.drawerLayout)
                    .build();

            // Link the Navigation Drawer and Hamburger Icon
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

            // Setup the Drawer Menu Clicks
            binding.navView.setNavigationItemSelectedListener(item -> {
                // Only the tournaments, announcement and sponsors items go through the
                // connectivity check. Home and any other item navigate directly.
                int id = item.getItemId();

                // Check if the item requires internet access.
                boolean requiresInternet = (id == R.id.nav_tournaments ||
                        id == R.id.nav_announcement ||
                        id == R.id.nav_sponsors);

                // When offline, returning true marks the tap as handled even though no navigation
                // happens. The drawer is closed so the alert is not hidden behind it.
                if (requiresInternet && !isOnline()) {
                    // Show an alert if the device is offline
                    new AlertDialog.Builder(this)
                            .setMessage("You must be online to view messages. Please connect to the Internet.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    binding.drawerLayout.closeDrawers();
                    return true;
                }

                // This is false when the item's id matches no destination in the graph. In that
                // case the drawer stays open and the click is reported as unhandled.
                boolean handled = NavigationUI.onNavDestinationSelected(item, navController);

                if (handled) {
                    binding.drawerLayout.closeDrawers();
                }
                return handled;
            });
        }

        // Handle the first-run profile dialog
        checkFirstRun();
    }

    /**
     * First run is detected by whether the name key exists, not by its value. Only a non-empty
     * name is ever saved, so the dialog reappears on every launch until one is.
     */
    private void checkFirstRun() {
        SharedPreferences prefs = getSharedPreferences(SettingsFragment.PREFS_NAME, MODE_PRIVATE);
        if (!prefs.contains(SettingsFragment.KEY_PLAYER_NAME)) {
            showProfileDialog(true);
        }
    }

    /**
     * isFirstRun chooses an empty or prefilled field, the message, whether the dialog can be
     * cancelled, and whether a Cancel button exists.
     */
    private void showProfileDialog(boolean isFirstRun) {
        SharedPreferences prefs = getSharedPreferences(SettingsFragment.PREFS_NAME, MODE_PRIVATE);
        // The default name only appears when the dialog is opened from the menu before any name
        // was saved.
        String currentName = prefs.getString(SettingsFragment.KEY_PLAYER_NAME, "Player 1");

        final EditText input = new EditText(this);
        input.setText(isFirstRun ? "" : currentName);
        input.setHint("Enter your name");
        // Places the cursor at the end of the prefilled name.
        input.setSelection(input.getText().length());
        // These padding values are raw pixels, so the spacing changes with screen density.
        input.setPadding(64, 32, 64, 32);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("User Profile")
                .setMessage(isFirstRun ? "Welcome! Please enter your name to continue:" : "Enter your name:")
                .setView(input)
                .setCancelable(!isFirstRun); // Make it modal (non-cancelable) on first run to force a name

        // The dialog closes on any button press. On first run a blank entry therefore opens a
        // fresh dialog through showProfileDialog(true). Outside first run, a blank entry does
        // nothing and the stored name stays unchanged.
        builder.setPositiveButton("Save", (dialog, which) -> {
            String newName = input.getText().toString().trim();
            if (!newName.isEmpty()) {
                // Save name to SharedPreferences
                prefs.edit().putString(SettingsFragment.KEY_PLAYER_NAME, newName).apply();
                Toast.makeText(this, "Welcome, " + newName + "!", Toast.LENGTH_SHORT).show();
            } else if (isFirstRun) {
                // If they are forced to enter a name but leave it blank, show it again
                Toast.makeText(this, "Name is required to proceed.", Toast.LENGTH_SHORT).show();
                showProfileDialog(true);
            }
        });

        // On first run there is no Cancel button and cancelling is turned off, so Save is the only
        // way to close the dialog.
        if (!isFirstRun) {
            builder.setNegativeButton("Cancel", null);
        }

        builder.show();
    }

    /**
     * Only the active network's transport type is checked, not whether it actually reaches the
     * internet. Networks using other transports, such as Ethernet, report offline here.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu_main items show in the toolbar.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each id handled here returns true, so the superclass only sees ids not matched below.
        if (id == R.id.action_profile) {
            showProfileDialog(false);
            return true;
        }
        if (id == R.id.action_about) {
            TextView tv = new TextView(this);
            tv.setText("""
                    Pinecrest Games Society, Inc.
                    Founded 2025.
                    SEC Registration No. 2025000000000-00,
                    16 November 2025
                    
                    Baguio City Acceditation,\s
                    DILG Memorandum Circular No. 2025-060,\s
                    dated 23 June 2025,\s
                    Accreditation Signed: May 7, 2026.
                    
                    Founders:
                    Jane Doe
                    John Roe
                    Mary Major
                    Richard Miles
                    Sam Poe
                    Kim Low
                    Dan Moe
                    Eve Noe""");
            // The text size is in scaled pixels, while the padding is in raw pixels.
            tv.setTextSize(24);
            tv.setPadding(64, 64, 64, 64);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);

            ScrollView sv = new ScrollView(this);
            sv.addView(tv);

            // The full-screen light theme makes the dialog fill the screen. The ScrollView lets
            // the long text scroll inside it.
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)
                    .setTitle(R.string.action_about)
                    .setView(sv)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return true;
        } else if (id == R.id.action_rules) {
            TextView tv = new TextView(this);
            tv.setText(
                    "Chess 960 (Fischer Random) Rules:\n\n" +
                            "1. Starting Position: Pieces are randomized on the first and eighth ranks. The King must be between the Rooks, and Bishops must be on opposite colors.\n\n" +
                            "2. Castling Rules:\n" +
                            "• After castling, the King and Rook end up in the same positions as in standard chess.\n" +
                            "• Kingside (a-side/h-side): King ends on g1/g8, Rook on f1/f8.\n" +
                            "• Queenside (a-side/h-side): King ends on c1/c8, Rook on d1/d8.\n" +
                            "• All squares between the King's start and end squares, and the Rook's start and end squares, must be empty.\n" +
                            "• Standard castling restrictions apply (no moving into, out of, or through check)."
            );
            tv.setTextSize(24);
            tv.setPadding(64, 64, 64, 64);

            ScrollView sv = new ScrollView(this);
            sv.addView(tv);

            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)
                    .setTitle(R.string.action_rules)
                    .setView(sv)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            return true;
        } else if (id == R.id.action_settings) {
            // Settings is opened as a navigation destination rather than a dialog. Its controller
            // is looked up from the same container as in onCreate.
            Navigation.findNavController(this, R.id.nav_host_fragment_content_main).navigate(R.id.nav_settings);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp opens the drawer at top-level destinations and pops the back stack elsewhere.
        // When it cannot navigate, the superclass handles the up action.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
        return NavigationUI.navigateUp(navController, appBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
