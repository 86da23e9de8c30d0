/*
 * Holds typed references to the views of the fragment_first layout, so callers read fields instead
 * of searching the view tree by id each time. Both inflate overloads build the tree from that
 * layout and pass its root to bind. bind can also be called on a tree that was inflated elsewhere.
 * bind looks up each required id under the root in a fixed order and passes the views to the
 * private constructor only when every one was found; otherwise it throws, naming the first id it
 * could not find. The fields are final, so a binding always points at the tree it was built from,
 * and a new tree needs a new binding.
 */
package net.lorravik.chess960.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import net.lorravik.chess960.ChessBoardView;
import net.lorravik.chess960.R;

/**
 * Instances come only from bind, which passes nothing to the constructor that it has not already
 * checked for null, so every field of an existing binding is set.
 */
public final class FragmentFirstBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot, unlike the child views, which are public
   * fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView boardCard;

  @NonNull
  public final LinearLayout bottomControlsRow;

  @NonNull
  public final TextView capturedByBlack;

  @NonNull
  public final TextView capturedByWhite;

  /**
   * The view under chess_board_view must be a ChessBoardView or a subclass of it. The assignment
   * in bind checks the type, so any other class throws ClassCastException there instead of being
   * reported as missing.
   */
  @NonNull
  public final ChessBoardView chessBoardView;

  @NonNull
  public final ProgressBar engineProgress;

  /**
   * evalBarBlack and evalBarWhite are typed as plain View, so only the View API is available on
   * them without a cast.
   */
  @NonNull
  public final View evalBarBlack;

  @NonNull
  public final MaterialCardView evalBarCard;

  @NonNull
  public final View evalBarWhite;

  @NonNull
  public final NestedScrollView movesScroll;

  @NonNull
  public final TextView movesText;

  @NonNull
  public final MaterialButton overlayShareButton;

  @NonNull
  public final MaterialButton redoButton;

  @NonNull
  public final MaterialButton resetButton;

  @NonNull
  public final MaterialButton resignButton;

  /**
   * resultOverlay, resultText and overlayShareButton are each found by their own id anywhere below
   * the root, so bind requires no particular nesting among them.
   */
  @NonNull
  public final MaterialCardView resultOverlay;

  @NonNull
  public final TextView resultText;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final TextView timerBlack;

  @NonNull
  public final MaterialCardView timerBlackCard;

  @NonNull
  public final TextView timerWhite;

  @NonNull
  public final MaterialCardView timerWhiteCard;

  @NonNull
  public final TextView topLeftText;

  @NonNull
  public final TextView topRightText;

  @NonNull
  public final LinearLayout topRowContainer;

  @NonNull
  public final MaterialButton undoButton;

  @NonNull
  public final LinearLayout whiteInfoRow;

  /**
   * Private, so bind is the only caller. It stores the same view objects that live in the tree, so
   * changes made through a field show on screen.
   */
  private FragmentFirstBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView boardCard, @NonNull LinearLayout bottomControlsRow,
      @NonNull TextView capturedByBlack, @NonNull TextView capturedByWhite,
      @NonNull ChessBoardView chessBoardView, @NonNull ProgressBar engineProgress,
      @NonNull View evalBarBlack, @NonNull MaterialCardView evalBarCard, @NonNull View evalBarWhite,
      @NonNull NestedScrollView movesScroll, @NonNull TextView movesText,
      @NonNull MaterialButton overlayShareButton, @NonNull MaterialButton redoButton,
      @NonNull MaterialButton resetButton, @NonNull MaterialButton resignButton,
      @NonNull MaterialCardView resultOverlay, @NonNull TextView resultText,
      @NonNull TextView scoreText, @NonNull TextView timerBlack,
      @NonNull MaterialCardView timerBlackCard, @NonNull TextView timerWhite,
      @NonNull MaterialCardView timerWhiteCard, @NonNull TextView topLeftText,
      @NonNull TextView topRightText, @NonNull LinearLayout topRowContainer,
      @NonNull MaterialButton undoButton, @NonNull LinearLayout whiteInfoRow) {
    this.rootView = rootView;
    this.boardCard = boardCard;
    this.bottomControlsRow = bottomControlsRow;
    this.capturedByBlack = capturedByBlack;
    this.capturedByWhite = capturedByWhite;
    this.chessBoardView = chessBoardView;
    this.engineProgress = engineProgress;
    this.evalBarBlack = evalBarBlack;
    this.evalBarCard = evalBarCard;
    this.evalBarWhite = evalBarWhite;
    this.movesScroll = movesScroll;
    this.movesText = movesText;
    this.overlayShareButton = overlayShareButton;
    this.redoButton = redoButton;
    this.resetButton = resetButton;
    this.resignButton = resignButton;
    this.resultOverlay = resultOverlay;
    this.resultText = resultText;
    this.scoreText = scoreText;
    this.timerBlack = timerBlack;
    this.timerBlackCard = timerBlackCard;
    this.timerWhite = timerWhite;
    this.timerWhiteCard = timerWhiteCard;
    this.topLeftText = topLeftText;
    this.topRightText = topRightText;
    this.topRowContainer = topRowContainer;
    this.undoButton = undoButton;
    this.whiteInfoRow = whiteInfoRow;
  }

  /**
   * Returns the exact object bind received, already cast to ConstraintLayout; unless inflate
   * attached it, the caller must still place it in a container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container; the caller must
   * add it somewhere before it is shown.
   */
  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because the root is added to it directly.
   */
  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false. With true, inflate would return the parent instead
    // of the layout's own root, and bind needs that root. Passing parent still lets matching
    // LayoutParams be built for the root.
    View root = inflater.inflate(R.layout.fragment_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was attached, so the same lookups and
    // failures apply to both paths.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout whose descendants carry all the required
   * ids, as a fragment_first tree does. Calling bind on an unrelated tree fails here instead of
   * producing a partial binding.
   */
  @NonNull
  public static FragmentFirstBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Apart from the return at its end, the only way out of this block is a break. So the code
    // after it runs only when a lookup failed, and id then holds that failed id.
    missingId: {
      // Lookups run in field-name order and stop at the first null. For example, if both
      // board_card and undo_button are absent, only board_card is reported.
      id = R.id.board_card;
      MaterialCardView boardCard = ViewBindings.findChildViewById(rootView, id);
      if (boardCard == null) {
        break missingId;
      }

      id = R.id.bottom_controls_row;
      LinearLayout bottomControlsRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsRow == null) {
        break missingId;
      }

      id = R.id.captured_by_black;
      TextView capturedByBlack = ViewBindings.findChildViewById(rootView, id);
      if (capturedByBlack == null) {
        break missingId;
      }

      id = R.id.captured_by_white;
      TextView capturedByWhite = ViewBindings.findChildViewById(rootView, id);
      if (capturedByWhite == null) {
        break missingId;
      }

      id = R.id.chess_board_view;
      ChessBoardView chessBoardView = ViewBindings.findChildViewById(rootView, id);
      if (chessBoardView == null) {
        break missingId;
      }

      id = R.id.engine_progress;
      ProgressBar engineProgress = ViewBindings.findChildViewById(rootView, id);
      if (engineProgress == null) {
        break missingId;
      }

      id = R.id.eval_bar_black;
      View evalBarBlack = ViewBindings.findChildViewById(rootView, id);
      if (evalBarBlack == null) {
        break missingId;
      }

      id = R.id.eval_bar_card;
      MaterialCardView evalBarCard = ViewBindings.findChildViewById(rootView, id);
      if (evalBarCard == null) {
        break missingId;
      }

      id = R.id.eval_bar_white;
      View evalBarWhite = ViewBindings.findChildViewById(rootView, id);
      if (evalBarWhite == null) {
        break missingId;
      }

      id = R.id.moves_scroll;
      NestedScrollView movesScroll = ViewBindings.findChildViewById(rootView, id);
      if (movesScroll == null) {
        break missingId;
      }

      id = R.id.moves_text;
      TextView movesText = ViewBindings.findChildViewById(rootView, id);
      if (movesText == null) {
        break missingId;
      }

      id = R.id.overlay_share_button;
      MaterialButton overlayShareButton = ViewBindings.findChildViewById(rootView, id);
      if (overlayShareButton == null) {
        break missingId;
      }

      id = R.id.redo_button;
      MaterialButton redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.reset_button;
      MaterialButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.resign_button;
      MaterialButton resignButton = ViewBindings.findChildViewById(rootView, id);
      if (resignButton == null) {
        break missingId;
      }

      id = R.id.result_overlay;
      MaterialCardView resultOverlay = ViewBindings.findChildViewById(rootView, id);
      if (resultOverlay == null) {
        break missingId;
      }

      id = R.id.result_text;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.score_text;
      TextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = R.id.timer_black;
      TextView timerBlack = ViewBindings.findChildViewById(rootView, id);
      if (timerBlack == null) {
        break missingId;
      }

      id = R.id.timer_black_card;
      MaterialCardView timerBlackCard = ViewBindings.findChildViewById(rootView, id);
      if (timerBlackCard == null) {
        break missingId;
      }

      id = R.id.timer_white;
      TextView timerWhite = ViewBindings.findChildViewById(rootView, id);
      if (timerWhite == null) {
        break missingId;
      }

      id = R.id.timer_white_card;
      MaterialCardView timerWhiteCard = ViewBindings.findChildViewById(rootView, id);
      if (timerWhiteCard == null) {
        break missingId;
      }

      id = R.id.top_left_text;
      TextView topLeftText = ViewBindings.findChildViewById(rootView, id);
      if (topLeftText == null) {
        break missingId;
      }

      id = R.id.top_right_text;
      TextView topRightText = ViewBindings.findChildViewById(rootView, id);
      if (topRightText == null) {
        break missingId;
      }

      id = R.id.top_row_container;
      LinearLayout topRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (topRowContainer == null) {
        break missingId;
      }

      id = R.id.undo_button;
      MaterialButton undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // This is the last lookup; only when it also succeeds does control reach the constructor
      // call.
      id = R.id.white_info_row;
      LinearLayout whiteInfoRow = ViewBindings.findChildViewById(rootView, id);
      if (whiteInfoRow == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The cast still throws ClassCastException
      // if rootView is not a ConstraintLayout, even when all children were found.
      return new FragmentFirstBinding((ConstraintLayout) rootView, boardCard, bottomControlsRow,
          capturedByBlack, capturedByWhite, chessBoardView, engineProgress, evalBarBlack,
          evalBarCard, evalBarWhite, movesScroll, movesText, overlayShareButton, redoButton,
          resetButton, resignButton, resultOverlay, resultText, scoreText, timerBlack,
          timerBlackCard, timerWhite, timerWhiteCard, topLeftText, topRightText, topRowContainer,
          undoButton, whiteInfoRow);
    }
    // getResourceName returns the full "package:type/entry" form. For example, an absent board
    // card gives "Missing required view with ID: net.lorravik.chess960:id/board_card".
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName reads from rootView's resources; if those do not define the id, it throws
    // Resources.NotFoundException before this message is built.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
