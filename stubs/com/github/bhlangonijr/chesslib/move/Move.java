// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib.move;

import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.Square;

import java.util.Objects;

public class Move {
    private final Square from;
    private final Square to;
    private final Piece promotion;

    public Move(Square from, Square to) {
        this(from, to, Piece.NONE);
    }

    /**
     * A null promotion is turned into Piece.NONE here, whereas chesslib's Move keeps the argument
     * as given.
     */
    public Move(Square from, Square to, Piece promotion) {
        this.from = from;
        this.to = to;
        this.promotion = promotion == null ? Piece.NONE : promotion;
    }

    public Square getFrom() { return from; }
    public Square getTo() { return to; }
    public Piece getPromotion() { return promotion; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Move)) return false;
        Move m = (Move) o;
        return from == m.from && to == m.to && promotion == m.promotion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, promotion);
    }

    /** UCI text, e.g. e2e4 or e7e8q. */
    @Override
    public String toString() {
        String s = (from.name() + to.name()).toLowerCase();
        return promotion == Piece.NONE ? s : s + "pnbrqk".charAt(promotion.getPieceType().ordinal());
    }
}
