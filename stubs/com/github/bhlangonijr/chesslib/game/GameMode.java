// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib.game;

public enum GameMode {
    HUMAN_VS_HUMAN, HUMAN_VS_MACHINE
}
