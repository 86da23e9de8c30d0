/*
 * Engine contract: findBestMove and the optional ponder take a board and depth and report results
 * through MoveCallback's hooks.
 */
package net.lorravik.chess960.engine;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.move.Move;

public interface ChessEngineInterface {
    interface MoveCallback {
        void onMoveFound(Move move);
        /**
         * By default the ponder move is dropped and the one-argument hook runs.
         */
        default void onMoveFound(Move move, Move ponder) {
            onMoveFound(move);
        }
        default void onDepthReached(int depth) {}
        default void onEvaluationUpdated(int score) {}
    }

    void findBestMove(Board board, int depth, MoveCallback callback);
    default void ponder(Board board, int depth, MoveCallback callback) {}
    void stop();
}
