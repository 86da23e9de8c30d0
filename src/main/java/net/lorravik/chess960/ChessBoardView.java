/*
 * Draws an 8×8 board with square highlights, pieces and an optional error banner, and turns finger
 * lifts into squares and then into moves reported to an OnMoveListener. Each setter stores its
 * state and calls invalidate, so onDraw always paints from the current fields. squareAt is the one
 * mapping between view pixels and squares, and both drawing and taps use it. onTap keeps the
 * selected square between taps and clears it once a move is reported, leaving legality checks to
 * the listener.
 */
package net.lorravik.chess960;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.PieceType;
import com.github.bhlangonijr.chesslib.Side;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.move.Move;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the board from one side's perspective and turns taps into moves. It only reports moves;
 * the listener decides whether they are played.
 */
public class ChessBoardView extends View {

    /**
     * Receives what a second tap produces: onMove for plain moves and king-onto-rook moves, or
     * onPromotionRequired when a pawn reaches its last rank, together with a callback that builds
     * the promotion move once a type is chosen.
     */
    public interface OnMoveListener {
        void onMove(Move move);
        void onPromotionRequired(Square from, Square to, OnPromotionSelectedListener listener);
    }

    public interface OnPromotionSelectedListener {
        void onPromotionSelected(PieceType type);
    }

    // Pieces are indexed white pawn..king, then black pawn..king, in PieceType order.
    private static final String SYMBOLS = "\u2659\u2658\u2657\u2656\u2655\u2654\u265F\u265E\u265D\u265C\u265B\u265A";
    /**
     * Each design array is indexed like SYMBOLS (side offset 0 or 6 plus the PieceType ordinal),
     * so every array must keep twelve entries in that order.
     */
    private static final int[] PRO = {R.drawable.wp, R.drawable.wn, R.drawable.wb, R.drawable.wr, R.drawable.wq, R.drawable.wk,
            R.drawable.bp, R.drawable.bn, R.drawable.bb, R.drawable.br, R.drawable.bq, R.drawable.bk};
    private static final int[] FLAT = {R.drawable.fwp, R.drawable.fwn, R.drawable.fwb, R.drawable.fwr, R.drawable.fwq, R.drawable.fwk,
            R.drawable.fbp, R.drawable.fbn, R.drawable.fbb, R.drawable.fbr, R.drawable.fbq, R.drawable.fbk};
    private static final int[] CLASSIC = {R.drawable.lwp, R.drawable.fwn, R.drawable.fwb, R.drawable.fwr, R.drawable.fwq, R.drawable.fwk,
            R.drawable.lbp, R.drawable.fbn, R.drawable.fbb, R.drawable.fbr, R.drawable.fbq, R.drawable.fbk};
    private static final int[] LICHESS = {R.drawable.lwp, R.drawable.wn, R.drawable.wb, R.drawable.wr, R.drawable.wq, R.drawable.wk,
            R.drawable.lbp, R.drawable.bn, R.drawable.bb, R.drawable.br, R.drawable.bq, R.drawable.bk};
    // The stored design names; a null set draws the chess symbols as text, and any other name draws Pro.
    private static final Map<String, int[]> DESIGNS = new HashMap<>();

    static {
        DESIGNS.put("Alpha", FLAT);
        DESIGNS.put("Chess.com", FLAT);
        DESIGNS.put("Classic", CLASSIC);
        DESIGNS.put("Lichess", LICHESS);
        // These names map to null, so setPieceDesign must test containsKey rather than rely on get
        // returning null to tell them from unknown names.
        DESIGNS.put("Android 9 and below Style", null);
        DESIGNS.put("Simple", null);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Caches loaded drawables by resource id, so each image is fetched from resources once per
     * view, even across design changes.
     */
    private final Map<Integer, Drawable> drawables = new HashMap<>();
    private Board board;
    private Side perspective = Side.WHITE;
    /**
     * Null selects the text symbols; the PRO set is used until setPieceDesign is called.
     */
    private int[] pieceSet = PRO;
    /**
     * Square.NONE marks no selection or no last move; setBoard clears all three.
     */
    private Square selected = Square.NONE, lastFrom = Square.NONE, lastTo = Square.NONE;
    private String errorMessage;
    private boolean gameOver;
    private OnMoveListener listener;

    public ChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBoard(Board board) {
        this.board = board;
        selected = lastFrom = lastTo = Square.NONE;
        errorMessage = null;
        invalidate();
    }

    public void setPerspective(Side side) {
        perspective = side;
        invalidate();
    }

    public void setPieceDesign(String design) {
        // Example: "Simple" is a key holding null, which gives text symbols, while "Pro" is not a
        // key and falls back to PRO.
        pieceSet = DESIGNS.containsKey(design) ? DESIGNS.get(design) : PRO;
        invalidate();
    }

    public void setLastMove(Square from, Square to) {
        lastFrom = from;
        lastTo = to;
        invalidate();
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
        invalidate();
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
        // The selection is dropped so that no highlight stays on a board whose taps are now
        // ignored.
        if (gameOver) selected = Square.NONE;
        invalidate();
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the width, or the smaller of width and height unless the height is unconstrained,
        // so the view is always square; a 400-wide slot only 300 high measures 300×300.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(size, size);
    }

    /** The square under a view position, seen from the perspective side. */
    private Square squareAt(float x, float y) {
        // The cell size comes from the width alone, which equals the height because onMeasure made
        // the view square. Example: width 800 gives a cell of 100, and a tap at (250, 30) is col
        // 2, row 0. From White that is index 7*8+2 = 58, c8; from Black it is 0*8+7-2 = 5, f1.
        float cell = getWidth() / 8f;
        int col = (int) (x / cell), row = (int) (y / cell);
        if (col < 0 || col > 7 || row < 0 || row > 7) return Square.NONE;
        return perspective == Side.WHITE ? Square.values()[(7 - row) * 8 + col] : Square.values()[row * 8 + 7 - col];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 8f;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // One pixel inside the cell's top-left corner is mapped back through squareAt, so
                // drawing and tapping share the same orientation.
                Square sq = squareAt(col * cell + 1, row * cell + 1);
                float left = col * cell, top = row * cell;
                // With file and rank ordinals counted from zero, a1 sums to 0 and is dark, while
                // b1 sums to 1 and is light.
                boolean light = (sq.getFile().ordinal() + sq.getRank().ordinal()) % 2 == 1;
                paint.setColor(light ? 0xFFEEEED2 : 0xFF769656);
                canvas.drawRect(left, top, left + cell, top + cell, paint);
                // When a square is both selected and part of the last move, the selection tint is
                // used.
                if (sq == selected || sq == lastFrom || sq == lastTo) {
                    paint.setColor(sq == selected ? 0x9900A0FF : 0x80F6F669);
                    canvas.drawRect(left, top, left + cell, top + cell, paint);
                }
                // Without a board, only the empty squares are drawn.
                Piece piece = board == null ? Piece.NONE : board.getPiece(sq);
                if (piece != Piece.NONE) drawPiece(canvas, piece, left, top, cell);
            }
        }
        if (errorMessage != null) {
            paint.setColor(0xCC000000);
            // The banner covers the middle third of the view's height.
            canvas.drawRect(0, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(cell / 3);
            String[] lines = errorMessage.split("\n");
            for (int i = 0; i < lines.length; i++) {
                // Lines are centred around the middle, half a cell apart; with two lines the
                // offsets are (0-0.5)*cell/2 and (1-0.5)*cell/2, that is -0.25 and +0.25 cell.
                canvas.drawText(lines[i], getWidth() / 2f, getHeight() / 2f + (i - (lines.length - 1) / 2f) * cell / 2, paint);
            }
        }
    }

    private void drawPiece(Canvas canvas, Piece piece, float left, float top, float cell) {
        // Example: a black knight gives 6 + 1 = 7, the eighth entry of SYMBOLS and of each
        // drawable array.
        int index = (piece.getPieceSide() == Side.WHITE ? 0 : 6) + piece.getPieceType().ordinal();
        if (pieceSet == null) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(cell * 0.8f);
            // drawText places text by its baseline, so the baseline is set at 0.8 of the cell,
            // below the cell's centre.
            canvas.drawText(SYMBOLS.substring(index, index + 1), left + cell / 2, top + cell * 0.8f, paint);
            return;
        }
        Drawable d = drawables.computeIfAbsent(pieceSet[index], id -> getContext().getDrawable(id));
        // Bounds are set on every draw because one cached drawable is shared by every square
        // holding that piece.
        d.setBounds((int) left, (int) top, (int) (left + cell), (int) (top + cell));
        d.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift acts, so one touch is never counted twice. Returning true for every event,
        // ACTION_DOWN included, keeps the view receiving the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            onTap(squareAt(event.getX(), event.getY()));
        }
        return true;
    }

    /**
     * The first tap selects a piece of the side to move. The second plays it, unless it lands on
     * another piece of the same side, which is selected instead; the king onto its own rook is
     * reported as a move, the castling gesture.
     */
    private void onTap(Square sq) {
        // Taps are ignored after the game ends, before a board or listener is set, and off the
        // board.
        if (gameOver || board == null || listener == null || sq == Square.NONE) return;
        Piece piece = board.getPiece(sq);
        // Tapping the selected square again clears it; with nothing selected, only a piece of the
        // side to move becomes selected, and an empty or enemy square leaves the selection empty.
        if (selected == Square.NONE || sq == selected) {
            boolean own = piece != Piece.NONE && piece.getPieceSide() == board.getSideToMove();
            // When sq equals the current selection, the condition fails and the result is NONE,
            // which deselects.
            selected = own && sq != selected ? sq : Square.NONE;
            invalidate();
            return;
        }
        Piece moving = board.getPiece(selected);
        boolean ownTarget = piece != Piece.NONE && piece.getPieceSide() == moving.getPieceSide();
        // Any other piece of the same side replaces the selection instead of producing a move.
        if (ownTarget && !(moving.getPieceType() == PieceType.KING && piece.getPieceType() == PieceType.ROOK)) {
            selected = sq;
            invalidate();
            return;
        }
        Square from = selected;
        // The selection is cleared before the listener runs, so a refused move also leaves nothing
        // selected.
        selected = Square.NONE;
        invalidate();
        // Rank ordinals run from 0 for rank 1 to 7 for rank 8, so a white pawn tapped onto a8
        // reaches ordinal 7 and needs a promotion choice.
        int lastRank = moving.getPieceSide() == Side.WHITE ? 7 : 0;
        if (moving.getPieceType() == PieceType.PAWN && sq.getRank().ordinal() == lastRank) {
            // Nothing is reported until the promotion callback runs with a type; Piece.make then
            // joins the mover's side with it, so WHITE and KNIGHT give the white knight.
            listener.onPromotionRequired(from, sq,
                    type -> listener.onMove(new Move(from, sq, Piece.make(moving.getPieceSide(), type))));
        } else {
            // Captures and king-onto-rook moves alike are reported as a plain from-to Move.
            listener.onMove(new Move(from, sq));
        }
    }
}
