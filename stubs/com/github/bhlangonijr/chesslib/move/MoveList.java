// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib.move;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.PieceType;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.game.GameContext;
import com.github.bhlangonijr.chesslib.game.GameMode;
import com.github.bhlangonijr.chesslib.game.VariationType;

import java.util.ArrayList;

/** Moves played from a start FEN (standard castling rules). */
public class MoveList extends ArrayList<Move> {
    private static final long serialVersionUID = 1L;
    private final String startFen;

    public MoveList(String startFen) {
        this.startFen = startFen;
    }

    /** SAN of each move, replayed from the start FEN; throws IllegalArgumentException on an illegal move. */
    public String[] toSanArray() {
        GameContext context = new GameContext(GameMode.HUMAN_VS_HUMAN, VariationType.NORMAL);
        context.setStartFEN(startFen);
        Board board = new Board(context, false);
        String[] out = new String[size()];
        for (int i = 0; i < size(); i++) {
            Move m = get(i);
            String san = san(board, m);
            if (!board.doMove(m)) throw new IllegalArgumentException("Illegal move " + m + " in " + board.getFen());
            out[i] = san + (board.isMated() ? "#" : board.isKingAttacked() ? "+" : "");
        }
        return out;
    }

    private static String san(Board board, Move m) {
        Piece p = board.getPiece(m.getFrom());
        PieceType type = p.getPieceType();
        Square from = m.getFrom(), to = m.getTo();
        int df = to.getFile().ordinal() - from.getFile().ordinal();
        String target = to.name().toLowerCase();
        if (type == PieceType.KING) {
            Piece onTo = board.getPiece(to);
            boolean ownRook = onTo.getPieceType() == PieceType.ROOK && onTo.getPieceSide() == p.getPieceSide();
            if (Math.abs(df) >= 2 || ownRook) return df > 0 ? "O-O" : "O-O-O";
        }
        if (type == PieceType.PAWN) {
            String s = (df != 0 ? from.name().substring(0, 1).toLowerCase() + "x" : "") + target;
            PieceType promo = m.getPromotion().getPieceType();
            return promo == PieceType.NONE ? s : s + "=" + "PNBRQK".charAt(promo.ordinal());
        }
        StringBuilder sb = new StringBuilder().append("PNBRQK".charAt(type.ordinal()));
        boolean other = false, sameFile = false, sameRank = false;
        for (Move o : board.legalMoves()) {
            if (o.getTo() == to && o.getFrom() != from && board.getPiece(o.getFrom()) == p) {
                other = true;
                sameFile |= o.getFrom().getFile() == from.getFile();
                sameRank |= o.getFrom().getRank() == from.getRank();
            }
        }
        String fromText = from.name().toLowerCase();
        if (other) sb.append(!sameFile ? fromText.substring(0, 1) : !sameRank ? fromText.substring(1) : fromText);
        if (board.getPiece(to) != Piece.NONE) sb.append('x');
        return sb.append(target).toString();
    }
}
