// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib;

public enum File {
    FILE_A, FILE_B, FILE_C, FILE_D, FILE_E, FILE_F, FILE_G, FILE_H, NONE
}
