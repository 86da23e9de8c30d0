/*
 * Holds typed references to the views of the fragment_settings layout: a save button, a
 * factory-reset button, five radio groups and the radio buttons named for each setting. inflate
 * builds the tree from that layout and passes its ScrollView root to bind. bind looks up every
 * required id under that root in a fixed order. It either builds the binding through the private
 * constructor or throws, naming the first id it could not find. Groups and single buttons are
 * separate fields, so callers can reach either one without searching the tree.
 */
package net.lorravik.chess960.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import net.lorravik.chess960.R;

/**
 * Instances exist only after bind has found every view, so no field of a binding is null.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * The root is typed as ScrollView and exposed only through getRoot, not as a public field.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton buttonResetFactory;

  @NonNull
  public final MaterialButton buttonSave;

  @NonNull
  public final RadioButton radioBlack;

  @NonNull
  public final RadioButton radioEngineLevel1;

  @NonNull
  public final RadioButton radioEngineLevel2;

  @NonNull
  public final RadioButton radioEngineLevel3;

  @NonNull
  public final RadioButton radioEngineLevel4;

  /**
   * Each group and each button is bound by its own id. bind checks only that each id exists
   * somewhere below the root, not which group a button sits in.
   */
  @NonNull
  public final RadioGroup radioGroupColor;

  @NonNull
  public final RadioGroup radioGroupEngine;

  @NonNull
  public final RadioGroup radioGroupPiece;

  @NonNull
  public final RadioGroup radioGroupPosition;

  @NonNull
  public final RadioGroup radioGroupTime;

  @NonNull
  public final RadioButton radioPieceAlpha;

  @NonNull
  public final RadioButton radioPieceAndroid9;

  @NonNull
  public final RadioButton radioPieceChessDotCom;

  @NonNull
  public final RadioButton radioPieceClassic;

  @NonNull
  public final RadioButton radioPieceLichess;

  @NonNull
  public final RadioButton radioPiecePro;

  @NonNull
  public final RadioButton radioPieceSimple;

  @NonNull
  public final RadioButton radioPosCaballus;

  @NonNull
  public final RadioButton radioPosCathedral;

  @NonNull
  public final RadioButton radioPosPioneer;

  @NonNull
  public final RadioButton radioPosStandard;

  @NonNull
  public final RadioButton radioTime15;

  @NonNull
  public final RadioButton radioTime3;

  @NonNull
  public final RadioButton radioTime5;

  @NonNull
  public final RadioButton radioWhite;

  /**
   * Private and called only from bind. It stores the views found in the tree itself, so a button
   * checked through a field is the one on screen.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton buttonResetFactory, @NonNull MaterialButton buttonSave,
      @NonNull RadioButton radioBlack, @NonNull RadioButton radioEngineLevel1,
      @NonNull RadioButton radioEngineLevel2, @NonNull RadioButton radioEngineLevel3,
      @NonNull RadioButton radioEngineLevel4, @NonNull RadioGroup radioGroupColor,
      @NonNull RadioGroup radioGroupEngine, @NonNull RadioGroup radioGroupPiece,
      @NonNull RadioGroup radioGroupPosition, @NonNull RadioGroup radioGroupTime,
      @NonNull RadioButton radioPieceAlpha, @NonNull RadioButton radioPieceAndroid9,
      @NonNull RadioButton radioPieceChessDotCom, @NonNull RadioButton radioPieceClassic,
      @NonNull RadioButton radioPieceLichess, @NonNull RadioButton radioPiecePro,
      @NonNull RadioButton radioPieceSimple, @NonNull RadioButton radioPosCaballus,
      @NonNull RadioButton radioPosCathedral, @NonNull RadioButton radioPosPioneer,
      @NonNull RadioButton radioPosStandard, @NonNull RadioButton radioTime15,
      @NonNull RadioButton radioTime3, @NonNull RadioButton radioTime5,
      @NonNull RadioButton radioWhite) {
    this.rootView = rootView;
    this.buttonResetFactory = buttonResetFactory;
    this.buttonSave = buttonSave;
    this.radioBlack = radioBlack;
    this.radioEngineLevel1 = radioEngineLevel1;
    this.radioEngineLevel2 = radioEngineLevel2;
    this.radioEngineLevel3 = radioEngineLevel3;
    this.radioEngineLevel4 = radioEngineLevel4;
    this.radioGroupColor = radioGroupColor;
    this.radioGroupEngine = radioGroupEngine;
    this.radioGroupPiece = radioGroupPiece;
    this.radioGroupPosition = radioGroupPosition;
    this.radioGroupTime = radioGroupTime;
    this.radioPieceAlpha = radioPieceAlpha;
    this.radioPieceAndroid9 = radioPieceAndroid9;
    this.radioPieceChessDotCom = radioPieceChessDotCom;
    this.radioPieceClassic = radioPieceClassic;
    this.radioPieceLichess = radioPieceLichess;
    this.radioPiecePro = radioPiecePro;
    this.radioPieceSimple = radioPieceSimple;
    this.radioPosCaballus = radioPosCaballus;
    this.radioPosCathedral = radioPosCathedral;
    this.radioPosPioneer = radioPosPioneer;
    this.radioPosStandard = radioPosStandard;
    this.radioTime15 = radioTime15;
    this.radioTime3 = radioTime3;
    this.radioTime5 = radioTime5;
    this.radioWhite = radioWhite;
  }

  /**
   * Returns the ScrollView that bind was given; the binding does not attach it to any container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the ScrollView root has no container LayoutParams until the caller
   * adds it somewhere.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; if attachToParent is true with a null
   * parent, the addView call below fails.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true, because inflate with attach true
    // returns the parent rather than the layout's own root, which bind needs. The parent is still
    // passed so LayoutParams can be made for the root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both the attached and unattached paths end in the same bind call, so they succeed or fail on
    // the same ids.
    return bind(root);
  }

  /**
   * Precondition: rootView is a ScrollView whose descendants carry every id looked up below. A
   * view with the right id but the wrong class fails with ClassCastException at its assignment,
   * not with the missing-view message.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only a failed lookup leaves by break, and id is assigned before every lookup, so it is set
    // whenever the code after the block runs.
    missingId: {
      // Checks follow field-name order and stop at the first miss. For example, if both
      // buttonResetFactory and radioWhite are absent, only buttonResetFactory is named in the
      // message.
      id = R.id.buttonResetFactory;
      MaterialButton buttonResetFactory = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetFactory == null) {
        break missingId;
      }

      id = R.id.buttonSave;
      MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.radioBlack;
      RadioButton radioBlack = ViewBindings.findChildViewById(rootView, id);
      if (radioBlack == null) {
        break missingId;
      }

      id = R.id.radioEngineLevel1;
      RadioButton radioEngineLevel1 = ViewBindings.findChildViewById(rootView, id);
      if (radioEngineLevel1 == null) {
        break missingId;
      }

      id = R.id.radioEngineLevel2;
      RadioButton radioEngineLevel2 = ViewBindings.findChildViewById(rootView, id);
      if (radioEngineLevel2 == null) {
        break missingId;
      }

      id = R.id.radioEngineLevel3;
      RadioButton radioEngineLevel3 = ViewBindings.findChildViewById(rootView, id);
      if (radioEngineLevel3 == null) {
        break missingId;
      }

      id = R.id.radioEngineLevel4;
      RadioButton radioEngineLevel4 = ViewBindings.findChildViewById(rootView, id);
      if (radioEngineLevel4 == null) {
        break missingId;
      }

      // The five groups are checked after the engine-level buttons and before the piece buttons,
      // because "radioG" sorts between "radioE" and "radioP".
      id = R.id.radioGroupColor;
      RadioGroup radioGroupColor = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupColor == null) {
        break missingId;
      }

      id = R.id.radioGroupEngine;
      RadioGroup radioGroupEngine = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupEngine == null) {
        break missingId;
      }

      id = R.id.radioGroupPiece;
      RadioGroup radioGroupPiece = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPiece == null) {
        break missingId;
      }

      id = R.id.radioGroupPosition;
      RadioGroup radioGroupPosition = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPosition == null) {
        break missingId;
      }

      id = R.id.radioGroupTime;
      RadioGroup radioGroupTime = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupTime == null) {
        break missingId;
      }

      id = R.id.radioPieceAlpha;
      RadioButton radioPieceAlpha = ViewBindings.findChildViewById(rootView, id);
      if (radioPieceAlpha == null) {
        break missingId;
      }

      id = R.id.radioPieceAndroid9;
      RadioButton radioPieceAndroid9 = ViewBindings.findChildViewById(rootView, id);
      if (radioPieceAndroid9 == null) {
        break missingId;
      }

      id = R.id.radioPieceChessDotCom;
      RadioButton radioPieceChessDotCom = ViewBindings.findChildViewById(rootView, id);
      if (radioPieceChessDotCom == null) {
        break missingId;
      }

      id = R.id.radioPieceClassic;
      RadioButton radioPieceClassic = ViewBindings.findChildViewById(rootView, id);
      if (radioPieceClassic == null) {
        break missingId;
      }

      id = R.id.radioPieceLichess;
      RadioButton radioPieceLichess = ViewBindings.findChildViewById(rootView, id);
      if (radioPieceLichess == null) {
        break missingId;
      }

      id = R.id.radioPiecePro;
      RadioButton radioPiecePro = ViewBindings.findChildViewById(rootView, id);
      if (radioPiecePro == null) {
        break missingId;
      }

      id = R.id.radioPieceSimple;
      RadioButton radioPieceSimple = ViewBindings.findChildViewById(rootView, id);
      if (radioPieceSimple == null) {
        break missingId;
      }

      id = R.id.radioPosCaballus;
      RadioButton radioPosCaballus = ViewBindings.findChildViewById(rootView, id);
      if (radioPosCaballus == null) {
        break missingId;
      }

      id = R.id.radioPosCathedral;
      RadioButton radioPosCathedral = ViewBindings.findChildViewById(rootView, id);
      if (radioPosCathedral == null) {
        break missingId;
      }

      id = R.id.radioPosPioneer;
      RadioButton radioPosPioneer = ViewBindings.findChildViewById(rootView, id);
      if (radioPosPioneer == null) {
        break missingId;
      }

      id = R.id.radioPosStandard;
      RadioButton radioPosStandard = ViewBindings.findChildViewById(rootView, id);
      if (radioPosStandard == null) {
        break missingId;
      }

      // The order compares names character by character, so radioTime15 is checked before
      // radioTime3 and radioTime5, because '1' sorts before '3'.
      id = R.id.radioTime15;
      RadioButton radioTime15 = ViewBindings.findChildViewById(rootView, id);
      if (radioTime15 == null) {
        break missingId;
      }

      id = R.id.radioTime3;
      RadioButton radioTime3 = ViewBindings.findChildViewById(rootView, id);
      if (radioTime3 == null) {
        break missingId;
      }

      id = R.id.radioTime5;
      RadioButton radioTime5 = ViewBindings.findChildViewById(rootView, id);
      if (radioTime5 == null) {
        break missingId;
      }

      // This is the last lookup; only when it succeeds does control reach the constructor call.
      id = R.id.radioWhite;
      RadioButton radioWhite = ViewBindings.findChildViewById(rootView, id);
      if (radioWhite == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The ScrollView cast throws
      // ClassCastException if the root is a different kind of view, even though every child was
      // found.
      return new FragmentSettingsBinding((ScrollView) rootView, buttonResetFactory, buttonSave,
          radioBlack, radioEngineLevel1, radioEngineLevel2, radioEngineLevel3, radioEngineLevel4,
          radioGroupColor, radioGroupEngine, radioGroupPiece, radioGroupPosition, radioGroupTime,
          radioPieceAlpha, radioPieceAndroid9, radioPieceChessDotCom, radioPieceClassic,
          radioPieceLichess, radioPiecePro, radioPieceSimple, radioPosCaballus, radioPosCathedral,
          radioPosPioneer, radioPosStandard, radioTime15, radioTime3, radioTime5, radioWhite);
    }
    // For example, if the save button is absent, the message reads "Missing required view with ID:
    // net.lorravik.chess960:id/buttonSave".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with the resource name makes a missing view fail right away at bind
    // time, rather than later when code uses a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
