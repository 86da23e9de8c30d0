// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib;

import com.github.bhlangonijr.chesslib.move.Move;

/** One played move plus what Board.undoMove needs to take it back. */
public class MoveBackup {
    final Move move;
    final int castle, ep, halfMove, fullMove;
    Piece moved = Piece.NONE, captured = Piece.NONE;
    int capturedSquare = -1, rookFrom = -1, rookTo = -1;
    String key; // position (placement, side, castling, en passant) before the move

    MoveBackup(Move move, int castle, int ep, int halfMove, int fullMove) {
        this.move = move;
        this.castle = castle;
        this.ep = ep;
        this.halfMove = halfMove;
        this.fullMove = fullMove;
    }

    public Move getMove() { return move; }
    public Piece getCapturedPiece() { return captured; }
}
