// Stand-in for the chesslib library (com.github.bhlangonijr:chesslib), which no registry here serves: only what this app calls.
package com.github.bhlangonijr.chesslib;

import com.github.bhlangonijr.chesslib.game.GameContext;
import com.github.bhlangonijr.chesslib.game.GameMode;
import com.github.bhlangonijr.chesslib.game.VariationType;
import com.github.bhlangonijr.chesslib.move.Move;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** Array-of-64 board (index = rank * 8 + file, as Square.ordinal()); legality by make + king-attacked test. */
public class Board implements Cloneable {
    private static final Square[] SQ = Square.values();
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    private static final int[][] KING = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    private static final int[][] ROOK = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
    private static final int[][] BISHOP = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
    private static final PieceType[] PROMOTIONS = {PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT};

    private final GameContext context;
    private Piece[] board = new Piece[64];
    private Side side = Side.WHITE;
    private int castle; // bits: 1 white oo, 2 white ooo, 4 black oo, 8 black ooo
    private int ep = -1;
    private int halfMove, fullMove = 1;
    private LinkedList<MoveBackup> backup = new LinkedList<>();

    public Board() {
        this(new GameContext(GameMode.HUMAN_VS_HUMAN, VariationType.NORMAL), false);
    }

    /**
     * The handleEvents flag is ignored and this stub keeps no event listeners, unlike chesslib,
     * whose Board notifies registered listeners of moves when events are enabled.
     */
    public Board(GameContext context, boolean handleEvents) {
        this.context = context;
        loadFen(context.getStartFEN());
    }

    private void loadFen(String fen) {
        String[] f = fen.trim().split("\\s+");
        Arrays.fill(board, Piece.NONE);
        int r = 7, c = 0;
        for (char ch : f[0].toCharArray()) {
            if (ch == '/') {
                r--;
                c = 0;
            } else if (Character.isDigit(ch)) {
                c += ch - '0';
            } else {
                Side s = Character.isUpperCase(ch) ? Side.WHITE : Side.BLACK;
                board[r * 8 + c++] = Piece.make(s, PieceType.values()["PNBRQK".indexOf(Character.toUpperCase(ch))]);
            }
        }
        side = f.length > 1 && f[1].equals("b") ? Side.BLACK : Side.WHITE;
        if (f.length > 2) {
            for (char ch : f[2].toCharArray()) {
                Side s = Character.isUpperCase(ch) ? Side.WHITE : Side.BLACK;
                char u = Character.toUpperCase(ch);
                int king = kingSquare(s);
                if (u == 'K') castle |= bit(s, true);
                else if (u == 'Q') castle |= bit(s, false);
                else if (u >= 'A' && u <= 'H' && king >= 0) castle |= bit(s, u - 'A' > king % 8);
            }
        }
        ep = f.length > 3 && !f[3].equals("-") ? Square.fromValue(f[3]).ordinal() : -1;
        halfMove = f.length > 4 ? Integer.parseInt(f[4]) : 0;
        fullMove = f.length > 5 ? Integer.parseInt(f[5]) : 1;
    }

    private static int bit(Side s, boolean kingSide) {
        return (kingSide ? 1 : 2) << (s == Side.WHITE ? 0 : 2);
    }

    public String getFen() {
        return key() + " " + halfMove + " " + fullMove;
    }

    /** FEN without the clocks: what threefold repetition compares. */
    private String key() {
        StringBuilder sb = new StringBuilder();
        for (int r = 7; r >= 0; r--) {
            int empty = 0;
            for (int c = 0; c < 8; c++) {
                Piece p = board[r * 8 + c];
                if (p == Piece.NONE) {
                    empty++;
                    continue;
                }
                if (empty > 0) sb.append(empty);
                empty = 0;
                char ch = "PNBRQK".charAt(p.getPieceType().ordinal());
                sb.append(p.getPieceSide() == Side.WHITE ? ch : Character.toLowerCase(ch));
            }
            if (empty > 0) sb.append(empty);
            if (r > 0) sb.append('/');
        }
        sb.append(side == Side.WHITE ? " w " : " b ");
        for (int i = 0; i < 4; i++) if ((castle & (1 << i)) != 0) sb.append("KQkq".charAt(i));
        if (castle == 0) sb.append('-');
        return sb.append(' ').append(ep < 0 ? "-" : SQ[ep].name().toLowerCase()).toString();
    }

    public Piece getPiece(Square sq) {
        return sq == null || sq == Square.NONE ? Piece.NONE : board[sq.ordinal()];
    }

    public Side getSideToMove() { return side; }
    public GameContext getContext() { return context; }
    public LinkedList<MoveBackup> getBackup() { return backup; }
    public Square getEnPassant() { return ep < 0 ? Square.NONE : SQ[ep]; }

    public CastleRight getCastleRight(Side s) {
        switch ((castle >> (s == Side.WHITE ? 0 : 2)) & 3) {
            case 3: return CastleRight.KING_AND_QUEEN_SIDE;
            case 1: return CastleRight.KING_SIDE;
            case 2: return CastleRight.QUEEN_SIDE;
            default: return CastleRight.NONE;
        }
    }

    private int kingSquare(Side s) {
        Piece k = Piece.make(s, PieceType.KING);
        for (int i = 0; i < 64; i++) if (board[i] == k) return i;
        return -1;
    }

    private boolean at(int f, int r, Piece p) {
        return f >= 0 && f < 8 && r >= 0 && r < 8 && board[r * 8 + f] == p;
    }

    private boolean attacked(int s, Side by) {
        if (s < 0) return false;
        int f = s % 8, r = s / 8, pr = by == Side.WHITE ? r - 1 : r + 1;
        Piece pawn = Piece.make(by, PieceType.PAWN), knight = Piece.make(by, PieceType.KNIGHT);
        Piece king = Piece.make(by, PieceType.KING), queen = Piece.make(by, PieceType.QUEEN);
        if (at(f - 1, pr, pawn) || at(f + 1, pr, pawn)) return true;
        for (int[] d : KNIGHT) if (at(f + d[0], r + d[1], knight)) return true;
        for (int[] d : KING) if (at(f + d[0], r + d[1], king)) return true;
        return slider(f, r, ROOK, Piece.make(by, PieceType.ROOK), queen)
                || slider(f, r, BISHOP, Piece.make(by, PieceType.BISHOP), queen);
    }

    private boolean slider(int f, int r, int[][] dirs, Piece a, Piece b) {
        for (int[] d : dirs) {
            for (int x = f + d[0], y = r + d[1]; x >= 0 && x < 8 && y >= 0 && y < 8; x += d[0], y += d[1]) {
                Piece p = board[y * 8 + x];
                if (p == a || p == b) return true;
                if (p != Piece.NONE) break;
            }
        }
        return false;
    }

    public boolean isKingAttacked() {
        return attacked(kingSquare(side), side.flip());
    }

    /** Pseudo-legal moves (no castling) of the piece on square s. */
    private void pseudo(int s, List<Move> out) {
        Piece p = board[s];
        Side me = p.getPieceSide();
        int f = s % 8, r = s / 8;
        switch (p.getPieceType()) {
            case PAWN: {
                int dir = me == Side.WHITE ? 1 : -1, y = r + dir;
                if (y < 0 || y > 7) return;
                if (board[y * 8 + f] == Piece.NONE) {
                    pawnTo(s, y * 8 + f, me, out);
                    if (r == (me == Side.WHITE ? 1 : 6) && board[(y + dir) * 8 + f] == Piece.NONE) {
                        out.add(new Move(SQ[s], SQ[(y + dir) * 8 + f]));
                    }
                }
                for (int x = f - 1; x <= f + 1; x += 2) {
                    if (x < 0 || x > 7) continue;
                    Piece t = board[y * 8 + x];
                    if (y * 8 + x == ep || t != Piece.NONE && t.getPieceSide() != me) pawnTo(s, y * 8 + x, me, out);
                }
                return;
            }
            case KNIGHT: steps(s, KNIGHT, false, me, out); return;
            case BISHOP: steps(s, BISHOP, true, me, out); return;
            case ROOK: steps(s, ROOK, true, me, out); return;
            case QUEEN: steps(s, KING, true, me, out); return;
            case KING: steps(s, KING, false, me, out); return;
            default:
        }
    }

    private void pawnTo(int from, int to, Side me, List<Move> out) {
        if (to / 8 == 0 || to / 8 == 7) {
            for (PieceType t : PROMOTIONS) out.add(new Move(SQ[from], SQ[to], Piece.make(me, t)));
        } else {
            out.add(new Move(SQ[from], SQ[to]));
        }
    }

    private void steps(int s, int[][] dirs, boolean slide, Side me, List<Move> out) {
        for (int[] d : dirs) {
            for (int x = s % 8 + d[0], y = s / 8 + d[1]; x >= 0 && x < 8 && y >= 0 && y < 8; x += d[0], y += d[1]) {
                Piece q = board[y * 8 + x];
                if (q == Piece.NONE || q.getPieceSide() != me) out.add(new Move(SQ[s], SQ[y * 8 + x]));
                if (q != Piece.NONE || !slide) break;
            }
        }
    }

    /** Castle preconditions from the context (the landing square is checked after the move is made). */
    private boolean canCastle(boolean kingSide) {
        if ((castle & bit(side, kingSide)) == 0) return false;
        Move k = kingSide ? context.getoo(side) : context.getooo(side);
        Move rk = kingSide ? context.getRookoo(side) : context.getRookooo(side);
        if (k == null || rk == null || board[k.getFrom().ordinal()] != Piece.make(side, PieceType.KING)
                || board[rk.getFrom().ordinal()] != Piece.make(side, PieceType.ROOK)) return false;
        long bb = kingSide ? context.getooAllSquaresBb(side) : context.getoooAllSquaresBb(side);
        for (int i = 0; i < 64; i++) if ((bb >>> i & 1) != 0 && board[i] != Piece.NONE) return false;
        Side opp = side.flip();
        if (attacked(k.getFrom().ordinal(), opp)) return false;
        for (Square q : kingSide ? context.getooSquares(side) : context.getoooSquares(side)) {
            if (attacked(q.ordinal(), opp)) return false;
        }
        return true;
    }

    /** 1 when m is the side to move's possible kingside castle, 2 queenside, else 0. */
    private int castleType(Move m) {
        if (m.equals(context.getoo(side)) && canCastle(true)) return 1;
        if (m.equals(context.getooo(side)) && canCastle(false)) return 2;
        return 0;
    }

    /** Plays a move already known to be pseudo-legal (castle: 1 kingside, 2 queenside). */
    private void play(Move m, int castleType) {
        MoveBackup b = new MoveBackup(m, castle, ep, halfMove, fullMove);
        int from = m.getFrom().ordinal(), to = m.getTo().ordinal();
        Piece p = board[from];
        Side me = side;
        b.moved = p;
        if (castleType != 0) {
            Move rk = castleType == 1 ? context.getRookoo(me) : context.getRookooo(me);
            b.rookFrom = rk.getFrom().ordinal();
            b.rookTo = rk.getTo().ordinal();
            board[from] = Piece.NONE;
            board[b.rookFrom] = Piece.NONE;
            board[to] = p;
            board[b.rookTo] = Piece.make(me, PieceType.ROOK);
            halfMove++;
        } else {
            int cap = p.getPieceType() == PieceType.PAWN && to == ep ? to + (me == Side.WHITE ? -8 : 8) : to;
            b.captured = board[cap];
            b.capturedSquare = cap;
            board[cap] = Piece.NONE;
            board[from] = Piece.NONE;
            PieceType promo = m.getPromotion().getPieceType();
            board[to] = promo == PieceType.NONE ? p : Piece.make(me, promo);
            halfMove = p.getPieceType() == PieceType.PAWN || b.captured != Piece.NONE ? 0 : halfMove + 1;
        }
        ep = p.getPieceType() == PieceType.PAWN && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        if (p.getPieceType() == PieceType.KING) castle &= ~(bit(me, true) | bit(me, false));
        for (Side s : Side.values()) {
            int a = context.getRookoo(s).getFrom().ordinal(), q = context.getRookooo(s).getFrom().ordinal();
            if (from == a || to == a) castle &= ~bit(s, true);
            if (from == q || to == q) castle &= ~bit(s, false);
        }
        if (me == Side.BLACK) fullMove++;
        side = me.flip();
        backup.add(b);
    }

    /** Plays m if it is legal for the side to move; otherwise returns false and changes nothing. */
    public boolean doMove(Move m) {
        if (m == null || m.getFrom() == null || m.getTo() == null
                || m.getFrom() == Square.NONE || m.getTo() == Square.NONE) return false;
        int from = m.getFrom().ordinal();
        Piece p = board[from];
        if (p == Piece.NONE || p.getPieceSide() != side) return false;
        int type = p.getPieceType() == PieceType.KING ? castleType(m) : 0;
        if (type == 0) {
            List<Move> ps = new ArrayList<>();
            pseudo(from, ps);
            // the promotion piece is matched by type, so a wrong-coloured piece still promotes correctly
            if (!ps.contains(new Move(m.getFrom(), m.getTo(), Piece.make(side, m.getPromotion().getPieceType())))) {
                return false;
            }
        }
        String key = key();
        Side me = side;
        play(m, type);
        if (attacked(kingSquare(me), side)) {
            undoMove();
            return false;
        }
        backup.getLast().key = key;
        return true;
    }

    /** Takes back the last move and returns it (null when there is none). */
    public Move undoMove() {
        if (backup.isEmpty()) return null;
        MoveBackup b = backup.removeLast();
        int from = b.move.getFrom().ordinal(), to = b.move.getTo().ordinal();
        Side me = b.moved.getPieceSide();
        if (b.rookFrom >= 0) {
            board[to] = Piece.NONE;
            board[b.rookTo] = Piece.NONE;
            board[from] = b.moved;
            board[b.rookFrom] = Piece.make(me, PieceType.ROOK);
        } else {
            board[to] = Piece.NONE;
            board[b.capturedSquare] = b.captured;
            board[from] = b.moved;
        }
        castle = b.castle;
        ep = b.ep;
        halfMove = b.halfMove;
        fullMove = b.fullMove;
        side = me;
        return b.move;
    }

    /** Legal moves of the side to move; castles appear as the context's king move. */
    public List<Move> legalMoves() {
        return copy(false).generate(false);
    }

    /** Makes and takes back moves, so it runs on a private copy: readers of this board never see them. */
    private List<Move> generate(boolean firstOnly) {
        List<Move> ps = new ArrayList<>(), out = new ArrayList<>();
        Side me = side;
        for (int s = 0; s < 64; s++) if (board[s] != Piece.NONE && board[s].getPieceSide() == me) pseudo(s, ps);
        for (int t = 1; t <= 2; t++) {
            if (canCastle(t == 1)) {
                Move m = t == 1 ? context.getoo(me) : context.getooo(me);
                play(m, t);
                boolean ok = !attacked(kingSquare(me), side);
                undoMove();
                if (ok) {
                    out.add(m);
                    ps.remove(m);
                    if (firstOnly) return out;
                }
            }
        }
        for (Move m : ps) {
            play(m, 0);
            boolean ok = !attacked(kingSquare(me), side);
            undoMove();
            if (ok) {
                out.add(m);
                if (firstOnly) return out;
            }
        }
        return out;
    }

    public boolean isMated() {
        return isKingAttacked() && copy(false).generate(true).isEmpty();
    }

    public boolean isStaleMate() {
        return !isKingAttacked() && copy(false).generate(true).isEmpty();
    }

    public boolean isDraw() {
        return halfMove >= 100 && !isMated() || isStaleMate() || isInsufficientMaterial() || isRepetition();
    }

    /** Bare kings, a single minor piece, or only bishops all on squares of one colour. */
    private boolean isInsufficientMaterial() {
        int minors = 0, knights = 0, colours = 0;
        for (int i = 0; i < 64; i++) {
            PieceType t = board[i].getPieceType();
            if (t == PieceType.PAWN || t == PieceType.ROOK || t == PieceType.QUEEN) return false;
            if (t == PieceType.KNIGHT) knights++;
            if (t == PieceType.BISHOP) colours |= 1 << ((i % 8 + i / 8) & 1);
            if (t == PieceType.KNIGHT || t == PieceType.BISHOP) minors++;
        }
        return minors <= 1 || knights == 0 && colours != 3;
    }

    /** The current position has occurred three times in this game, now included. */
    private boolean isRepetition() {
        String k = key();
        int n = 1;
        for (MoveBackup b : backup) if (k.equals(b.key)) n++;
        return n >= 3;
    }

    /** Independent board with the same position and history; the context is shared. */
    @Override
    public Board clone() {
        return copy(true);
    }

    private Board copy(boolean history) {
        try {
            Board b = (Board) super.clone();
            b.board = board.clone();
            b.backup = history ? new LinkedList<>(backup) : new LinkedList<>();
            return b;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
