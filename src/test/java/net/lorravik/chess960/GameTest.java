/*
 * Plays games on MainActivity through AppTestBase's helpers, with the engine run as an external
 * program; some tests replace ChessEngine.command to get an engine that cannot start or never
 * answers. Each test starts the app with stored settings and taps squares. It then waits for the
 * engine by polling the status text before checking the board, the moves list, the status, the
 * timers, the result overlay and the score. Private state (the board, isThinking, isBookMove and
 * the opening book data) is read or replaced by reflection, to set up positions and to observe
 * searches and posted moves that the screen does not show.
 */
package net.lorravik.chess960;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.Side;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.game.GameContext;
import com.github.bhlangonijr.chesslib.game.GameMode;
import com.github.bhlangonijr.chesslib.game.VariationType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.lorravik.chess960.engine.OpeningBook;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game screen, played by tapping the board against the real engine. */
public class GameTest extends AppTestBase {

    private String fen() throws Exception {
        return board().getFen();
    }

    /**
     * Parses an "mm:ss" timer text into seconds; "03:03" gives 3*60+3 = 183.
     */
    private int seconds(int timer) {
        String[] time = text(timer).split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private String moves() {
        return text(R.id.moves_text);
    }

    @Test
    public void aTapTapMoveIsPlayedAndTheBookAnswers() throws Exception {
        startApp();
        // The player's move is on the board when the taps return, so it is checked before waiting
        // for the reply.
        play("e2", "e4");
        assertEquals(Piece.WHITE_PAWN, board().getPiece(Square.E4));
        awaitEngine();
        assertTrue(status(), status().endsWith("Ana to move (Book)"));
        // The book may answer with any of several moves, so every accepted list text is spelled
        // out.
        assertTrue(moves(), List.of("1. e4     e5", "1. e4     c5", "1. e4     e6", "1. e4     c6").contains(moves()));
    }

    @Test
    public void badMovesAndTheOpponentsPiecesAreRefused() throws Exception {
        startApp();
        String start = fen();
        // The pawn cannot go three squares. After that refusal nothing is selected, so tapping a
        // black piece while White is to move selects nothing, and e5 is empty. The knight cannot
        // reach g3.
        play("e2", "e5");
        tap("e7");
        tap("e5");
        play("g1", "g3");
        // An unchanged FEN shows that none of the refused attempts changed the board or the side
        // to move.
        assertEquals(start, fen());
        assertTrue(status().endsWith("Ana to move"));
    }

    @Test
    public void withBlackTheEngineOpensFromTheBookAndTheBoardIsTurned() throws Exception {
        startApp("player_color", "Black");
        // With Black, the engine plays White's first move before the player can.
        awaitEngine();
        assertTrue(status(), status().endsWith("Ana to move (Book)"));
        assertEquals(Side.BLACK, board().getSideToMove());
        play("e7", "e6");
        assertEquals(Piece.BLACK_PAWN, board().getPiece(Square.E6));
        awaitEngine();
        // Three plies: the engine's opening, the player's e6 and the engine's reply.
        assertEquals(3, board().getBackup().size());
        // A book castle is written king onto rook (e1h1), and the king goes to g1.
        String castleFen = "r3k2r/pppppppp/8/8/8/8/PPPPPPPP/R3K2R w KQkq - 0 1";
        // The key for the replacement book entry is computed by the book's own private hashing
        // method on this position.
        GameContext context = new GameContext(GameMode.HUMAN_VS_MACHINE, VariationType.NORMAL);
        context.setStartFEN(castleFen);
        Method key = OpeningBook.class.getDeclaredMethod("getPolyglotKey", Board.class);
        key.setAccessible(true);
        Field book = OpeningBook.class.getDeclaredField("polyglotData");
        book.setAccessible(true);
        // The replacement book holds one 16-byte entry: the 8-byte key, the move (7 | 4 << 6 puts
        // to-file 7 and from-file 4 on rank index 0, e1h1), a weight of 1, and four zero bytes.
        book.set(null, ByteBuffer.allocate(16).putLong((long) key.invoke(null, new Board(context, true)))
                .putShort((short) (7 | 4 << 6)).putShort((short) 1).array());
        // White is to move and the player is Black, so the engine answers from the one-entry book.
        setupBoard(castleFen, "Standard");
        awaitEngine();
        assertEquals(Piece.WHITE_KING, board().getPiece(Square.G1));
        assertEquals(Piece.WHITE_ROOK, board().getPiece(Square.F1));
        assertEquals("1. O-O", moves());
    }

    @Test
    public void leavingTheGameBeforeTheBookMoveIsShownIsSafe() throws Exception {
        startApp("player_color", "Black");
        awaitEngine();
        FirstFragment game = game();
        Field bookMove = FirstFragment.class.getDeclaredField("isBookMove");
        bookMove.setAccessible(true);
        // Reset starts over with the engine to move. The test thread then polls isBookMove for up
        // to 250 × 20 ms without idling the looper, so the posted book move stays queued.
        activity.findViewById(R.id.reset_button).performClick();
        // The book move is posted but not yet run when the screen is left.
        for (int i = 0; i < 250 && !bookMove.getBoolean(game); i++) Thread.sleep(20);
        Thread.sleep(200);
        // The settings screen is opened while the book move is still queued.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The navigation finishes before idle runs the queued book move, so that move arrives
        // while the game screen is away.
        game.getParentFragmentManager().executePendingTransactions();
        idle();
        // Saving returns to the game screen, which then opens again from the book.
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
        awaitEngine();
        assertTrue(status(), status().endsWith("Ana to move (Book)"));
        // One ply: the board holds a single engine opening after the return.
        assertEquals(1, board().getBackup().size());
    }

    @Test
    public void aChess960GameFollowsTheSettingsAndTheEngineOpensFromTheFallbackTable() throws Exception {
        // 900000 ms is fifteen minutes, shown in the status as "15 min + 3 sec".
        startApp("player_color", "Black", "position", "Giliw Caballus", "engine", "Giliw Level 7", "time_control", "900000");
        awaitEngine();
        assertEquals("Giliw Caballus\nAAV Engine 2.0", text(R.id.top_left_text));
        assertTrue(status(), status().startsWith("15 min + 3 sec\n") && status().endsWith("(Book)"));
        String opening = board().getBackup().getFirst().getMove().toString();
        // The first ply is the engine's opening, which here is one of these three moves.
        assertTrue(opening, List.of("c2c4", "f2f4", "e2e4").contains(opening));
        // Only ranks 8 to 5 are checked, since none of the three white openings reaches them.
        assertTrue(fen().startsWith("bbrqkrnn/pppppppp/8/8/"));
    }

    @Test
    public void theEngineRepliesPastTheBookAndPondersAfterwards() throws Exception {
        startApp("position", "Giliw Cathedral", "engine", "AAV Engine 2.0");
        play("e2", "e4");
        awaitEngine();
        // Two plies: the player's e4 and the engine's searched reply.
        assertEquals(2, board().getBackup().size());
        // Past the book, the status shows the pondering depth and no book marker.
        assertTrue(status(), status().contains("\nAna to move | Pondering (Depth ") && !status().contains("Book"));
        // A weight other than 50 shows that an evaluation from the engine reached the bar.
        float white = ((android.widget.LinearLayout.LayoutParams) activity.findViewById(R.id.eval_bar_white).getLayoutParams()).weight;
        assertNotEquals(50f, white, 0.01f);
    }

    @Test
    public void withoutTheEngineProgramTheBoardShowsTheFailure() throws Exception {
        // A path that cannot start makes the process start throw, so the search returns null and
        // the move callback receives no move.
        ChessEngine.command = "/nonexistent/stockfish";
        startApp("position", "Giliw Cathedral");
        play("e2", "e4");
        awaitEngine();
        Field message = ChessBoardView.class.getDeclaredField("errorMessage");
        message.setAccessible(true);
        assertEquals("Local Stockfish execution failed.\nCheck Android 10+ restrictions.",
                message.get(activity.findViewById(R.id.chess_board_view)));
        // Only the player's move is on the board.
        assertEquals(1, board().getBackup().size());
    }

    @Test
    public void leavingTheGameWhileTheEngineThinksOrPondersIsSafe() throws Exception {
        startApp("position", "Giliw Cathedral");
        play("e2", "e4");
        assertTrue(status().contains("Engine is thinking"));
        FirstFragment game = game();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        // Waits for the fragment's private isThinking flag to clear after the screen is left;
        // waitFor keeps idling the looper meanwhile.
        Field thinking = FirstFragment.class.getDeclaredField("isThinking");
        thinking.setAccessible(true);
        waitFor("the stopped search", () -> {
            try {
                return !thinking.getBoolean(game);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        activity.findViewById(R.id.buttonSave).performClick();
        idle();
        assertTrue(status().endsWith("Ana to move"));
        // The board has no plies after the return, and the player is to move again.
        assertEquals(0, board().getBackup().size());
        // Pondering updates the screen from the engine's thread up to the moment it is left.
        play("e2", "e4");
        awaitEngine();
        // Lets pondering run and send updates before the screen is left again.
        Thread.sleep(300);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        idle();
        // The settings screen is shown, so the updates sent from the engine thread did not stop
        // the screen from being left.
        assertTrue(activity.findViewById(R.id.buttonSave).isShown());
    }

    @Test
    public void aPromotionAsksForThePieceAndPlaysIt() throws Exception {
        startApp();
        setupBoard("7k/P7/8/8/8/8/8/K7 w - - 0 1", "Standard");
        // The move waits for a piece choice, so the pawn is still on a7.
        play("a7", "a8");
        assertEquals(Piece.WHITE_PAWN, board().getPiece(Square.A7));
        // Item 3 of the promotion dialog gives a knight, as the next check shows.
        shadowOf((android.app.AlertDialog) latestDialog()).clickOnItem(3);
        idle();
        assertEquals(Piece.WHITE_KNIGHT, board().getPiece(Square.A8));
        assertEquals("1. a8=N", moves());
        awaitEngine();
    }

    @Test
    public void castlingByKingOntoItsRookInStandardChess() throws Exception {
        startApp();
        // f1 is attacked: no castling through it.
        setupBoard("4k3/8/8/8/8/8/5r2/4K2R w K - 0 1", "Standard");
        // The king onto its rook is tried as castling through an attacked square and refused, so
        // the king stays on e1.
        play("e1", "h1");
        assertEquals(Piece.WHITE_KING, board().getPiece(Square.E1));
        // With f1 and g1 empty and unattacked, the same gesture castles: king to g1, rook to f1.
        setupBoard("r3k2r/pppppppp/8/8/8/8/PPPPPPPP/R3K2R w KQkq - 0 1", "Standard");
        play("e1", "h1");
        assertEquals(Piece.WHITE_KING, board().getPiece(Square.G1));
        assertEquals(Piece.WHITE_ROOK, board().getPiece(Square.F1));
        assertEquals("1. O-O", moves());
        awaitEngine();
    }

    @Test
    public void castlingByKingOntoItsRookInChess960() throws Exception {
        startApp("position", "Giliw Cathedral");
        // The king stands between rooks on c1 and f1. King onto c1 castles long, ending king c1
        // and rook d1; king onto f1 castles short, ending king g1 and rook f1.
        setupBoard("nnr1kr2/pppppppp/8/8/8/8/PPPPPPPP/NNR1KR2 w KQkq - 0 1", "Giliw Cathedral");
        play("e1", "c1");
        assertEquals(Piece.WHITE_KING, board().getPiece(Square.C1));
        assertEquals(Piece.WHITE_ROOK, board().getPiece(Square.D1));
        assertEquals("1. O-O-O", moves());
        awaitEngine();
        // Undo takes back both plies, so the other castle is tried from the starting position.
        activity.findViewById(R.id.undo_button).performClick();
        play("e1", "f1");
        assertEquals(Piece.WHITE_KING, board().getPiece(Square.G1));
        assertEquals(Piece.WHITE_ROOK, board().getPiece(Square.F1));
        assertEquals("1. O-O", moves());
        awaitEngine();
    }

    @Test
    public void undoAndRedoTakeBackAndReplayTwoPlies() throws Exception {
        startApp();
        play("e2", "e4");
        awaitEngine();
        String firstMove = moves();
        play("g1", "f3");
        awaitEngine();
        String twoMoves = moves();
        View undo = activity.findViewById(R.id.undo_button), redo = activity.findViewById(R.id.redo_button);
        // One undo removes the engine's reply and the player's move together.
        undo.performClick();
        assertEquals(firstMove, moves());
        redo.performClick();
        assertEquals(twoMoves, moves());
        // Four plies after redo: two moves by each side.
        assertEquals(4, board().getBackup().size());
        // Three undos from four plies: the first two clear both pairs, and the third finds
        // nothing, leaving an empty list.
        undo.performClick();
        undo.performClick();
        undo.performClick();
        assertEquals("", moves());
        assertTrue(status().endsWith("Ana to move"));
        // After the player's mating move, undo takes back that move alone.
        setupBoard("k7/8/1K6/8/8/8/8/7R w - - 0 1", "Standard");
        // Rh7 leaves Black only Kb8, after which Rh8 mates.
        play("h1", "h7");
        awaitEngine();
        play("h7", "h8");
        assertEquals("CHECKMATE! WHITE WINS.", text(R.id.result_text));
        undo.performClick();
        assertEquals(Piece.WHITE_ROOK, board().getPiece(Square.H7));
        assertTrue(status(), status().endsWith("Ana to move"));
        // Replaying the mating move ends the game with the same result again.
        play("h7", "h8");
        assertEquals("CHECKMATE! WHITE WINS.", text(R.id.result_text));
    }

    @Test
    public void resigningNeedsAYesAndEndsTheGame() throws Exception {
        startApp();
        activity.findViewById(R.id.resign_button).performClick();
        // Declining keeps the game running, with the result overlay still hidden.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.result_overlay).getVisibility());
        activity.findViewById(R.id.resign_button).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.result_overlay).getVisibility());
        assertEquals("WHITE RESIGNED.", text(R.id.result_text));
        // The score reads White:Black, so White's resignation gives 0:1.
        assertEquals("0:1", text(R.id.score_text));
        play("e2", "e4");
        // Taps are ignored after the game has ended, so the pawn stays on e2.
        assertEquals(Piece.WHITE_PAWN, board().getPiece(Square.E2));
    }

    @Test
    public void checkmateShowsTheResultAndShareSendsTheGame() throws Exception {
        startApp();
        // Ra8 mates on the back rank, because the pawns on f7, g7 and h7 block the black king's
        // escape.
        setupBoard("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1", "Standard");
        play("a1", "a8");
        assertEquals("CHECKMATE! WHITE WINS.", text(R.id.result_text));
        assertEquals("1:0", text(R.id.score_text));
        activity.findViewById(R.id.overlay_share_button).performClick();
        // Sharing opens a chooser that wraps the plain-text send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text ends with the FEN after the mate, with Black to move.
        assertEquals("Check out my chess game on Bag-iw Chess!\nAna vs Bag-iw 1.0 (Beginner)\n"
                + "\nResult: Checkmate (1-0)\n\nMoves:\n1. Ra8#\n\nFinal Position (FEN):\nR5k1/5ppp/8/8/8/8/8/6K1 b - - 1 1",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stalemateAndBareKingsEndInADraw() throws Exception {
        startApp();
        // Qb6 leaves the black king on a8 with no legal move and not in check.
        setupBoard("k7/8/2Q5/8/8/8/8/7K w - - 0 1", "Standard");
        play("c6", "b6");
        assertEquals("STALEMATE!", text(R.id.result_text));
        assertEquals("0.5:0.5", text(R.id.score_text));
        // Setting up a new position clears the previous result.
        setupBoard("7k/8/8/8/8/8/p7/1K6 w - - 0 1", "Standard");
        assertEquals(View.GONE, activity.findViewById(R.id.result_overlay).getVisibility());
        // Kxa2 leaves only the two kings, a draw for lack of material.
        play("b1", "a2");
        assertEquals("DRAW!", text(R.id.result_text));
        assertEquals("0.5:0.5", text(R.id.score_text));
    }

    @Test
    public void theMovesListShowsSanAndTheCapturedPieces() throws Exception {
        startApp();
        setupBoard("3k4/8/8/R2p4/8/8/8/3R2K1 w - - 0 1", "Standard");
        // Rxd5 takes the pawn and checks along the d-file, so both the capture sign and the check
        // sign appear.
        play("a5", "d5");
        assertEquals("1. Raxd5+", moves());
        assertEquals("\u265F", text(R.id.captured_by_white));
        awaitEngine();
    }

    @Test
    @Config(instrumentedPackages = "net.lorravik.chess960")
    public void theClockGivesThreeSecondsAMoveAndLosesOnTime() throws Exception {
        // 180000 ms is a three-minute clock.
        startApp("time_control", "180000");
        assertTrue(status().startsWith("3 min + 3 sec\n"));
        play("e2", "e4");
        awaitEngine();
        // The engine's side got its 3 s; the player's first move started the clock without them.
        assertEquals(183, seconds(R.id.timer_black), 1);
        play("d2", "d4");
        awaitEngine();
        // White's second move earns its first 3 s, so with no fake time passed its clock is again
        // about 183.
        assertEquals(183, seconds(R.id.timer_white), 1);
        // Ten seconds of looper time take ten seconds off White's clock, within a one-second
        // tolerance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(173, seconds(R.id.timer_white), 1);
        // Two hundred more seconds exceed what is left, so White loses on time and the clock shows
        // zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals("00:00", text(R.id.timer_white));
        assertEquals("BLACK WINS ON TIME!", text(R.id.result_text));
        assertEquals("0:1", text(R.id.score_text));
        // Pondering no longer shows once the game has ended on time.
        assertFalse(status().contains("Pondering"));
        // The engine's clock runs out during its search (cat never answers): the buttons come back.
        ChessEngine.command = "cat";
        setupBoard("4k3/8/8/8/8/8/4P3/4K3 w - - 0 1", "Standard");
        play("e2", "e4");
        // Real sleeps let the engine thread start its process and send commands; the fake-clock
        // advance then runs Black's clock out during the search.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        Thread.sleep(500);
        idle();
        assertEquals("WHITE WINS ON TIME!", text(R.id.result_text));
        assertEquals(View.GONE, activity.findViewById(R.id.engine_progress).getVisibility());
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachPieceDesignDrawsTheBoardItsOwnWay() {
        startApp();
        // Each design's board bitmap is hashed, and five distinct hashes show five different
        // drawings.
        Set<Integer> drawings = new HashSet<>();
        for (String design : List.of("Pro", "Alpha", "Classic", "Lichess", "Simple")) {
            prefs().edit().putString("piece_design", design).commit();
            // Reset makes the game screen pick up the newly stored design.
            activity.findViewById(R.id.reset_button).performClick();
            View board = activity.findViewById(R.id.chess_board_view);
            Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
            board.draw(new Canvas(bitmap));
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawings.add(Arrays.hashCode(pixels));
        }
        assertEquals(5, drawings.size());
    }
}
