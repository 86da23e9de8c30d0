package net.lorravik.chess960;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.PieceType;
import com.github.bhlangonijr.chesslib.Side;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.game.VariationType;
import com.github.bhlangonijr.chesslib.move.Move;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import net.lorravik.chess960.engine.ChessEngineInterface;

// Runs a UCI engine program. Every search starts its own process and ends it afterwards, so the
// output of a stopped search can never reach a later one.
public class ChessEngine implements ChessEngineInterface {
    static String command = "stockfish";

    private final int level;
    private final Set<Process> running = new HashSet<>();
    // Raised by stop(); a search started under an older value is cancelled.
    private int generation;

    public ChessEngine(int level) {
        this.level = level;
    }

    @Override
    public void findBestMove(Board board, int depth, MoveCallback callback) {
        prepare(board, depth, callback).run();
    }

    @Override
    public void ponder(Board board, int depth, MoveCallback callback) {
        Thread thread = new Thread(prepare(board, depth, callback), "engine-ponder");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        generation++;
        for (Process p : running) p.destroy();
        running.clear();
    }

    // The board is copied on the caller's thread, since the caller changes it afterwards.
    private Runnable prepare(Board board, int depth, MoveCallback callback) {
        int gen;
        synchronized (this) {
            gen = generation;
        }
        String fen = board.getFen();
        boolean chess960 = board.getContext().getVariationType() == VariationType.CHESS960;
        Board copy = board.clone();
        return () -> {
            String[] result = search(fen, chess960, Math.max(1, depth), copy.getSideToMove() == Side.WHITE, callback, gen);
            Move best = null, ponder = null;
            synchronized (this) {
                if (gen != generation) result = null;
            }
            if (result != null) {
                best = toMove(copy, result[1]);
                if (best != null && result.length > 3 && result[2].equals("ponder")) {
                    Board after = copy.clone();
                    if (after.doMove(best)) ponder = toMove(after, result[3]);
                }
            }
            callback.onMoveFound(best, ponder);
        };
    }

    /** Returns the tokens of the bestmove line, or null on failure or stop. */
    private String[] search(String fen, boolean chess960, int depth, boolean whiteToMove, MoveCallback callback, int gen) {
        Process process = null;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            synchronized (this) {
                if (gen != generation) return null;
                running.add(process);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // A write to a dead process fails silently; the read then ends the search.
            PrintWriter out = new PrintWriter(process.getOutputStream(), true);
            out.println("uci");
            for (String line; (line = in.readLine()) != null; ) {
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("uciok")) {
                    out.println("setoption name Skill Level value " + level);
                    out.println("setoption name UCI_Chess960 value " + chess960);
                    out.println("isready");
                } else if (t[0].equals("readyok")) {
                    out.println("position fen " + fen);
                    out.println("go depth " + depth);
                } else if (t[0].equals("info")) {
                    report(t, whiteToMove, callback, gen);
                } else if (t[0].equals("bestmove")) {
                    out.println("quit");
                    return t.length > 1 && !t[1].equals("(none)") ? t : null;
                }
            }
            return null;
        } catch (IOException e) {
            return null; // not startable, died, or destroyed by stop()
        } finally {
            if (process != null) {
                synchronized (this) {
                    running.remove(process);
                }
                process.destroy();
            }
        }
    }

    // Reports "info ... depth N ... score cp X | mate M" lines, with the score from White's side.
    private void report(String[] t, boolean whiteToMove, MoveCallback callback, int gen) {
        if (t.length > 1 && t[1].equals("string")) return;
        int depth = -1;
        Integer score = null;
        try {
            for (int i = 1; i + 1 < t.length; i++) {
                if (t[i].equals("depth")) {
                    depth = Integer.parseInt(t[i + 1]);
                } else if (t[i].equals("score") && i + 2 < t.length) {
                    int v = Integer.parseInt(t[i + 2]);
                    // "mate 0" means the side to move is mated.
                    score = t[i + 1].equals("mate") ? (v > 0 ? 10000 : -10000) : v;
                }
            }
        } catch (NumberFormatException e) {
            return;
        }
        if (depth < 0 || score == null) return;
        // Held under the lock so that no callback follows a returned stop().
        synchronized (this) {
            if (gen != generation) return;
            callback.onDepthReached(depth);
            callback.onEvaluationUpdated(whiteToMove ? score : -score);
        }
    }

    /** Converts a UCI move to the form the board plays, or null if it does not fit the board. */
    static Move toMove(Board board, String uci) {
        if (uci == null || uci.length() < 4) return null;
        try {
            Square from = Square.fromValue(uci.substring(0, 2).toUpperCase());
            Square to = Square.fromValue(uci.substring(2, 4).toUpperCase());
            Side side = board.getSideToMove();
            if (uci.length() > 4) {
                PieceType[] types = {PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT};
                return new Move(from, to, Piece.make(side, types["qrbn".indexOf(uci.charAt(4))]));
            }
            // Chess960 castling comes as the king taking its own rook.
            Piece piece = board.getPiece(from);
            Piece target = board.getPiece(to);
            if (piece.getPieceType() == PieceType.KING && target.getPieceType() == PieceType.ROOK
                    && target.getPieceSide() == piece.getPieceSide()) {
                return to.getFile().ordinal() > from.getFile().ordinal()
                        ? board.getContext().getoo(side) : board.getContext().getooo(side);
            }
            return new Move(from, to);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
