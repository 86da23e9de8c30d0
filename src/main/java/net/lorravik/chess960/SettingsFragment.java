/*
 * Shows a settings screen of five radio groups (player colour, starting position, engine, time
 * control, piece design) and keeps them in step with one private SharedPreferences file.
 * onViewCreated finds the groups and fills them from stored values through loadDefaults. It then
 * attaches one shared listener that writes every group back through saveDefaults on each user
 * change. The isUpdatingSilently flag is state shared between that listener and the code that sets
 * groups itself, so those programmatic changes cause no saves or toasts. Stored values are strings
 * and one long, translated to and from radio button ids by loadDefaults and saveDefaults.
 */
package net.lorravik.chess960;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

public class SettingsFragment extends Fragment {

    /**
     * Both loadDefaults and saveDefaults open this file in private mode, so any other reader of
     * these settings must use the same name and keys.
     */
    public static final String PREFS_NAME = "Chess960Prefs";
    
    /**
     * Colour, position, engine and piece design are stored as strings; the time control is stored
     * as a long.
     */
    public static final String KEY_PLAYER_COLOR = "player_color";
    public static final String KEY_POSITION = "position";
    public static final String KEY_ENGINE = "engine";
    public static final String KEY_TIME_CONTROL = "time_control";
    public static final String KEY_PIECE_DESIGN = "piece_design";
    public static final String KEY_PLAYER_NAME = "player_name";

    // Suppresses auto-save while the radio groups are set programmatically
    private boolean isUpdatingSilently = false;

    /**
     * Assigned in onViewCreated, and read by loadDefaults, saveDefaults and resetToFactory, so
     * none of those may run before the view exists.
     */
    private RadioGroup radioGroupColor, radioGroupPosition, radioGroupEngine, radioGroupTime, radioGroupPiece;
    private Button buttonSave;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attach is false because the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radioGroupColor = view.findViewById(R.id.radioGroupColor);
        radioGroupPosition = view.findViewById(R.id.radioGroupPosition);
        radioGroupEngine = view.findViewById(R.id.radioGroupEngine);
        radioGroupTime = view.findViewById(R.id.radioGroupTime);
        radioGroupPiece = view.findViewById(R.id.radioGroupPiece);
        buttonSave = view.findViewById(R.id.buttonSave);
        Button buttonResetFactory = view.findViewById(R.id.buttonResetFactory);

        // Runs before any listener is attached, so the checks it makes here cannot reach the
        // auto-save listener even apart from the flag.
        loadDefaults();

        // Shared by all five groups; each user change rewrites every setting from the groups'
        // current state, not just the one that changed.
        RadioGroup.OnCheckedChangeListener autoSaveListener = (group, checkedId) -> {
            if (!isUpdatingSilently) {
                saveDefaults();
                Toast.makeText(getContext(), "Setting updated", Toast.LENGTH_SHORT).show();
            }
        };

        radioGroupColor.setOnCheckedChangeListener(autoSaveListener);
        radioGroupPosition.setOnCheckedChangeListener(autoSaveListener);
        radioGroupEngine.setOnCheckedChangeListener(autoSaveListener);
        radioGroupTime.setOnCheckedChangeListener(autoSaveListener);
        radioGroupPiece.setOnCheckedChangeListener(autoSaveListener);

        // Writes all groups once more and then returns to the previous destination by popping the
        // navigation back stack.
        buttonSave.setOnClickListener(v -> {
            saveDefaults();
            Toast.makeText(getContext(), "Defaults saved!", Toast.LENGTH_SHORT).show();
            Navigation.findNavController(v).popBackStack();
        });

        buttonResetFactory.setOnClickListener(v -> {
            resetToFactory();
            Toast.makeText(getContext(), "Reset to Factory Settings!", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Sets each group to its factory choice with the flag raised, because RadioGroup.check fires
     * the change listener and would otherwise save and toast on each of the five calls with
     * half-updated state. It then lowers the flag and saves once, writing White, Standard, the
     * level-1 engine, 180000 and Pro. The 180000 it picks differs from the 300000 fallback
     * loadDefaults uses when the key is absent.
     */
    private void resetToFactory() {
        isUpdatingSilently = true;
        radioGroupColor.check(R.id.radioWhite);
        radioGroupPosition.check(R.id.radioPosStandard);
        radioGroupEngine.check(R.id.radioEngineLevel1);
        radioGroupTime.check(R.id.radioTime3);
        radioGroupPiece.check(R.id.radioPiecePro);
        // saveDefaults does not look at the flag; lowering it here is what lets later user taps
        // save again.
        isUpdatingSilently = false;
        saveDefaults();
    }

    /**
     * Reads each key with a fallback and checks the matching button. For colour, engine, time and
     * piece, any unrecognised value lands on a fixed button. For position, an unrecognised string
     * checks nothing, so the group keeps whatever the layout had checked.
     */
    private void loadDefaults() {
        isUpdatingSilently = true;
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
        String color = sharedPreferences.getString(KEY_PLAYER_COLOR, "White");
        // Any stored value other than exactly White, including one that differs only in case,
        // selects Black.
        if (color.equals("White")) radioGroupColor.check(R.id.radioWhite);
        else radioGroupColor.check(R.id.radioBlack);

        // Names are compared exactly and case-sensitively against the four strings saveDefaults
        // writes.
        String pos = sharedPreferences.getString(KEY_POSITION, "Standard");
        if (pos.equals("Standard")) radioGroupPosition.check(R.id.radioPosStandard);
        else if (pos.equals("Giliw Cathedral")) radioGroupPosition.check(R.id.radioPosCathedral);
        else if (pos.equals("Giliw Caballus")) radioGroupPosition.check(R.id.radioPosCaballus);
        else if (pos.equals("Bag-iw Pioneer")) radioGroupPosition.check(R.id.radioPosPioneer);

        // Legacy engine names are mapped onto the current four levels
        String engine = sharedPreferences.getString(KEY_ENGINE, "Bag-iw 1.0 (Beginner)");
        // Matching is by exact string only. The name saveDefaults writes for level 4 appears in
        // this list, so a level-4 save reloads as level 4, and the level-3 and level-2 strings it
        // writes hit the next two branches. A misspelt or unknown name falls through to level 1.
        if (engine.equals("Giliw Level 20") || engine.equals("AAV Engine 2.0") ||
            engine.equals("Giliw Level 19") || engine.equals("Giliw Level 18") ||
            engine.equals("Giliw Level 17") || engine.equals("Giliw Level 16") ||
            engine.equals("Giliw Level 15") || engine.equals("Giliw Level 14") ||
            engine.equals("Giliw Level 13") || engine.equals("Giliw Level 12") ||
            engine.equals("Giliw Level 11") || engine.equals("Giliw Level 10") ||
            engine.equals("Giliw Level 9") || engine.equals("Giliw Level 8") ||
            engine.equals("Giliw Level 7") || engine.equals("Giliw Level 6") ||
            engine.equals("Giliw Level 5") || engine.equals("Giliw Level 4")) {
            radioGroupEngine.check(R.id.radioEngineLevel4);
        }
        else if (engine.equals("Giliw Level 3") || engine.equals("Bag-iw 3.0 (Expert)")) radioGroupEngine.check(R.id.radioEngineLevel3);
        else if (engine.equals("Level 2") || engine.equals("Bag-iw 2.0 (Intermediate)")) radioGroupEngine.check(R.id.radioEngineLevel2);
        else radioGroupEngine.check(R.id.radioEngineLevel1);

        // Only 180000 and 900000 select their own buttons; the 300000 fallback and any other
        // value, such as 600000, select radioTime5.
        long time = sharedPreferences.getLong(KEY_TIME_CONTROL, 300000);
        if (time == 180000) radioGroupTime.check(R.id.radioTime3);
        else if (time == 900000) radioGroupTime.check(R.id.radioTime15);
        else radioGroupTime.check(R.id.radioTime5);

        // Any design string not listed below, including the Pro fallback itself, ends up on
        // radioPiecePro.
        String design = sharedPreferences.getString(KEY_PIECE_DESIGN, "Pro");
        if (design.equals("Alpha")) radioGroupPiece.check(R.id.radioPieceAlpha);
        else if (design.equals("Android 9 and below Style")) radioGroupPiece.check(R.id.radioPieceAndroid9);
        else if (design.equals("Classic")) radioGroupPiece.check(R.id.radioPieceClassic);
        else if (design.equals("Lichess")) radioGroupPiece.check(R.id.radioPieceLichess);
        else if (design.equals("Chess.com")) radioGroupPiece.check(R.id.radioPieceChessDotCom);
        else if (design.equals("Simple")) radioGroupPiece.check(R.id.radioPieceSimple);
        else radioGroupPiece.check(R.id.radioPiecePro);

        // Cleared at the end so later user taps are saved again.
        isUpdatingSilently = false;
    }

    /**
     * Builds all five values from the checked ids in one editor and writes them together. If a
     * group has nothing checked, getCheckedRadioButtonId returns -1, which matches no branch, so
     * each block keeps its starting value.
     */
    private void saveDefaults() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        int colorId = radioGroupColor.getCheckedRadioButtonId();
        // Any id other than radioWhite, including -1, is stored as Black.
        editor.putString(KEY_PLAYER_COLOR, (colorId == R.id.radioWhite) ? "White" : "Black");

        int posId = radioGroupPosition.getCheckedRadioButtonId();
        String posStr = "Standard";
        if (posId == R.id.radioPosCathedral) posStr = "Giliw Cathedral";
        else if (posId == R.id.radioPosCaballus) posStr = "Giliw Caballus";
        else if (posId == R.id.radioPosPioneer) posStr = "Bag-iw Pioneer";
        editor.putString(KEY_POSITION, posStr);

        int engineId = radioGroupEngine.getCheckedRadioButtonId();
        // Level 4 is written under a name that loadDefaults lists in its level-4 branch, so saving
        // and reloading lands on the same button.
        String engineStr = "Bag-iw 1.0 (Beginner)";
        if (engineId == R.id.radioEngineLevel2) engineStr = "Bag-iw 2.0 (Intermediate)";
        else if (engineId == R.id.radioEngineLevel3) engineStr = "Bag-iw 3.0 (Expert)";
        else if (engineId == R.id.radioEngineLevel4) engineStr = "AAV Engine 2.0";
        editor.putString(KEY_ENGINE, engineStr);

        int timeId = radioGroupTime.getCheckedRadioButtonId();
        // Mirrors loadDefaults: radioTime5 or any unmatched id gives 300000.
        long timeVal = 300000;
        if (timeId == R.id.radioTime3) timeVal = 180000;
        else if (timeId == R.id.radioTime15) timeVal = 900000;
        editor.putLong(KEY_TIME_CONTROL, timeVal);

        int pieceId = radioGroupPiece.getCheckedRadioButtonId();
        String pieceStr = "Pro";
        if (pieceId == R.id.radioPieceAlpha) pieceStr = "Alpha";
        else if (pieceId == R.id.radioPieceAndroid9) pieceStr = "Android 9 and below Style";
        else if (pieceId == R.id.radioPieceClassic) pieceStr = "Classic";
        else if (pieceId == R.id.radioPieceLichess) pieceStr = "Lichess";
        else if (pieceId == R.id.radioPieceChessDotCom) pieceStr = "Chess.com";
        else if (pieceId == R.id.radioPieceSimple) pieceStr = "Simple";
        editor.putString(KEY_PIECE_DESIGN, pieceStr);

        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        editor.apply();
    }
}
