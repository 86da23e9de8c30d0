// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib.game;

import static com.github.bhlangonijr.chesslib.Square.*;

import com.github.bhlangonijr.chesslib.Side;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.move.Move;

import java.util.ArrayList;
import java.util.List;

/** Start position and per-side castle data (index 0 white, 1 black); standard chess until set. */
public class GameContext {
    private final VariationType variationType;
    private String startFEN = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    private final Move[] oo = {new Move(E1, G1), new Move(E8, G8)};
    private final Move[] ooo = {new Move(E1, C1), new Move(E8, C8)};
    private final Move[] rookOo = {new Move(H1, F1), new Move(H8, F8)};
    private final Move[] rookOoo = {new Move(A1, D1), new Move(A8, D8)};
    private final List<List<Square>> ooSquares = new ArrayList<>(List.of(List.of(F1, G1), List.of(F8, G8)));
    private final List<List<Square>> oooSquares = new ArrayList<>(List.of(List.of(D1, C1), List.of(D8, C8)));
    private final long[] ooBb = {F1.getBitboard() | G1.getBitboard(), F8.getBitboard() | G8.getBitboard()};
    private final long[] oooBb = {B1.getBitboard() | C1.getBitboard() | D1.getBitboard(),
            B8.getBitboard() | C8.getBitboard() | D8.getBitboard()};

    /**
     * The game mode argument is ignored and no getter for it exists here, whereas chesslib's
     * GameContext keeps the mode it is given.
     */
    public GameContext(GameMode gameMode, VariationType variationType) {
        this.variationType = variationType;
    }

    public VariationType getVariationType() { return variationType; }
    public String getStartFEN() { return startFEN; }
    public void setStartFEN(String startFEN) { this.startFEN = startFEN; }

    public Move getoo(Side side) { return oo[side.ordinal()]; }
    public Move getooo(Side side) { return ooo[side.ordinal()]; }
    public Move getRookoo(Side side) { return rookOo[side.ordinal()]; }
    public Move getRookooo(Side side) { return rookOoo[side.ordinal()]; }
    public List<Square> getooSquares(Side side) { return ooSquares.get(side.ordinal()); }
    public List<Square> getoooSquares(Side side) { return oooSquares.get(side.ordinal()); }
    public long getooAllSquaresBb(Side side) { return ooBb[side.ordinal()]; }
    public long getoooAllSquaresBb(Side side) { return oooBb[side.ordinal()]; }

    public void setWhiteoo(Move m) { oo[0] = m; }
    public void setWhiteooo(Move m) { ooo[0] = m; }
    public void setBlackoo(Move m) { oo[1] = m; }
    public void setBlackooo(Move m) { ooo[1] = m; }
    public void setWhiteRookoo(Move m) { rookOo[0] = m; }
    public void setWhiteRookooo(Move m) { rookOoo[0] = m; }
    public void setBlackRookoo(Move m) { rookOo[1] = m; }
    public void setBlackRookooo(Move m) { rookOoo[1] = m; }
    public void setWhiteooSquares(List<Square> squares) { ooSquares.set(0, squares); }
    public void setWhiteoooSquares(List<Square> squares) { oooSquares.set(0, squares); }
    public void setBlackooSquares(List<Square> squares) { ooSquares.set(1, squares); }
    public void setBlackoooSquares(List<Square> squares) { oooSquares.set(1, squares); }
    public void setWhiteooAllSquaresBb(long bb) { ooBb[0] = bb; }
    public void setWhiteoooAllSquaresBb(long bb) { oooBb[0] = bb; }
    public void setBlackooAllSquaresBb(long bb) { ooBb[1] = bb; }
    public void setBlackoooAllSquaresBb(long bb) { oooBb[1] = bb; }
}
