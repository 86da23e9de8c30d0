// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib;

public enum Piece {
    WHITE_PAWN(Side.WHITE, PieceType.PAWN), WHITE_KNIGHT(Side.WHITE, PieceType.KNIGHT),
    WHITE_BISHOP(Side.WHITE, PieceType.BISHOP), WHITE_ROOK(Side.WHITE, PieceType.ROOK),
    WHITE_QUEEN(Side.WHITE, PieceType.QUEEN), WHITE_KING(Side.WHITE, PieceType.KING),
    BLACK_PAWN(Side.BLACK, PieceType.PAWN), BLACK_KNIGHT(Side.BLACK, PieceType.KNIGHT),
    BLACK_BISHOP(Side.BLACK, PieceType.BISHOP), BLACK_ROOK(Side.BLACK, PieceType.ROOK),
    BLACK_QUEEN(Side.BLACK, PieceType.QUEEN), BLACK_KING(Side.BLACK, PieceType.KING),
    NONE(null, PieceType.NONE);

    private final Side side;
    private final PieceType type;

    Piece(Side side, PieceType type) {
        this.side = side;
        this.type = type;
    }

    public PieceType getPieceType() {
        return type;
    }

    public Side getPieceSide() {
        return side;
    }

    public static Piece make(Side side, PieceType type) {
        if (side == null || type == null || type == PieceType.NONE) return NONE;
        return values()[side.ordinal() * 6 + type.ordinal()];
    }
}
