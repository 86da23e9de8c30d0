// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib;

public enum CastleRight {
    KING_AND_QUEEN_SIDE, KING_SIDE, QUEEN_SIDE, NONE
}
