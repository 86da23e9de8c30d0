// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib.game;

public enum VariationType {
    NORMAL, CHESS960
}
