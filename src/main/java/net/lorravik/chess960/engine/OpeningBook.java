/*
 * Picks an opening move for a chesslib Board, first from a Polyglot book that init loads into
 * memory and otherwise from a small table of fixed Chess960 start positions. getMove hashes the
 * board with getPolyglotKey, binary-searches the sorted book entries for that key, draws a
 * matching move at random by weight, and decodes it with decodeMove. All state is static and
 * shared, and init must run before book lookups can succeed.
 */
package net.lorravik.chess960.engine;

import android.content.Context;
import android.util.Log;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.CastleRight;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.PieceType;
import com.github.bhlangonijr.chesslib.Side;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.move.Move;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OpeningBook {
    private static final String TAG = "OpeningBook";
    /**
     * Whole book file held in memory; while it is null, getMove goes straight to the fallback
     * table.
     */
    private static byte[] polyglotData;
    /**
     * Each FEN key maps to candidate moves in coordinate notation such as b1c3, which parseMove
     * reads.
     */
    private static final Map<String, String[]> fallbackBook = new HashMap<>();
    private static final Random random = new Random();

    static {
        // Fallback moves for some Chess960 starting positions
        // Format: Starting FEN -> possible moves
        fallbackBook.put("nnrqkrbb/pppppppp/8/8/8/8/PPPPPPPP/NNRQKRBB w KQkq - 0 1", new String[]{"b1c3", "g1f3", "d2d4"});
        fallbackBook.put("bbrqkrnn/pppppppp/8/8/8/8/PPPPPPPP/BBRQKRNN w KQkq - 0 1", new String[]{"c2c4", "f2f4", "e2e4"});
        fallbackBook.put("nbrqkrbn/pppppppp/8/8/8/8/PPPPPPPP/NBRQKRBN w KQkq - 0 1", new String[]{"d2d4", "e2e4", "g1f3"});
    }

    /**
     * Reads the asset into polyglotData, then logs diagnostic values and compares the key of a
     * fresh Board with expectedHash; a mismatch is only logged, and the loaded data is kept either
     * way.
     */
    public static void init(Context context) {
        Log.d(TAG, "Opening book initializing");
        try (InputStream is = context.getAssets().open("gm2001.bin")) {
            int size = is.available();
            polyglotData = new byte[size];
            new DataInputStream(is).readFully(polyglotData);
            Log.d(TAG, "Loaded gm2001.bin, size: " + size + " bytes");
            
            // Validate Polyglot constants
            long expectedHash = 5060803636482931868L;
            long actualHash = PolyglotConstants.ZOBRIST_64[0]; 
            Log.d(TAG, "ZOBRIST_64[0]: " + Long.toHexString(actualHash));
            Log.d(TAG, "ZOBRIST_64[780]: " + Long.toHexString(PolyglotConstants.ZOBRIST_64[780]));
            
            int whitePawnIndex = getPolyglotPieceIndex(Piece.WHITE_PAWN);
            Log.d(TAG, "White Pawn Piece Index: " + whitePawnIndex);
            
            int a1 = Square.A1.getRank().ordinal() * 8 + Square.A1.getFile().ordinal();
            int e2 = Square.E2.getRank().ordinal() * 8 + Square.E2.getFile().ordinal();
            Log.d(TAG, "A1 Square Index: " + a1);
            Log.d(TAG, "E2 Square Index: " + e2);

            // Known Polyglot key of the standard starting position
            Board board = new Board();
            long currentHash = getPolyglotKey(board);
            if (currentHash == expectedHash) {
                Log.d(TAG, "Starting position hash is CORRECT: " + Long.toHexString(currentHash));
            } else {
                Log.e(TAG, "Starting position hash is INCORRECT! Got: " + Long.toHexString(currentHash) + ", Expected: " + Long.toHexString(expectedHash));
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to load gm2001.bin", e);
        }
    }

    /**
     * Returns a book move if the key is found, else a random move from the fallback entry whose
     * first four FEN fields match the board, else null; fallback moves never carry a promotion
     * piece.
     */
    public static Move getMove(Board board) {
        if (polyglotData != null) {
            Move move = getPolyglotMove(board);
            if (move != null) {
                Log.d(TAG, "Book move found: " + move);
                return move;
            } else {
                Log.d(TAG, "No book move found for key: " + Long.toHexString(getPolyglotKey(board)));
            }
        }

        // Fallback to hardcoded
        String lookupFen = stripFen(board.getFen());
        for (Map.Entry<String, String[]> entry : fallbackBook.entrySet()) {
            if (stripFen(entry.getKey()).equals(lookupFen)) {
                String[] moves = entry.getValue();
                String moveStr = moves[random.nextInt(moves.length)];
                return parseMove(moveStr);
            }
        }
        
        return null;
    }

    /**
     * Returns null when no entry has the key; the search only works if the book is sorted by
     * unsigned key.
     */
    private static Move getPolyglotMove(Board board) {
        long key = getPolyglotKey(board);
        // Each entry is 16 bytes, with the key at offset 0, the move code at 8 and the weight at
        // 10. An empty file gives zero entries, so the loop never runs.
        int entryCount = polyglotData.length / 16;

        // Binary search
        int low = 0;
        int high = entryCount - 1;
        int index = -1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midKey = getLong(mid * 16);
            // Polyglot books sort keys as unsigned 64-bit values, so a signed compare would
            // misplace keys with the top bit set.
            if (unsignedLessThan(midKey, key)) {
                low = mid + 1;
            } else if (unsignedGreaterThan(midKey, key)) {
                high = mid - 1;
            } else {
                index = mid;
                high = mid - 1; // Keep looking for the first match
            }
        }

        if (index == -1) return null;

        List<PolyglotEntry> entries = new ArrayList<>();
        // Scans forward from the first match while the keys stay equal, collecting every entry for
        // the position.
        for (int i = index; i < entryCount; i++) {
            if (getLong(i * 16) == key) {
                // Masking with 0xFFFF turns the signed short into a weight from 0 to 65535.
                entries.add(new PolyglotEntry(getShort(i * 16 + 8), getShort(i * 16 + 10) & 0xFFFF));
            } else {
                break;
            }
        }

        if (entries.isEmpty()) return null;

        int totalWeight = 0;
        // Zero weights count as 1, so every book move stays drawable and totalWeight is never zero
        // for a non-empty list.
        for (PolyglotEntry e : entries) totalWeight += Math.max(1, e.weight);
        
        // Example: weights 3, 1, 0 become 3, 1, 1, for a total of 5; r of 0 to 2 picks the first
        // move, 3 the second and 4 the third.
        int r = random.nextInt(totalWeight);
        int currentWeight = 0;
        for (PolyglotEntry e : entries) {
            currentWeight += Math.max(1, e.weight);
            if (r < currentWeight) {
                return decodeMove(e.moveCode, board);
            }
        }

        return null;
    }

    /**
     * XORs one Zobrist value per piece on its square, then values for castling rights, a
     * capturable en-passant file and white to move, at offsets 768, 772 and 780 of the Polyglot
     * table.
     */
    private static long getPolyglotKey(Board board) {
        long key = 0;

        // 1. Pieces
        for (Square s : Square.values()) {
            if (s == Square.NONE) continue;
            Piece p = board.getPiece(s);
            if (p != Piece.NONE) {
                int pieceIdx = getPolyglotPieceIndex(p);
                int rank = s.getRank().ordinal();
                int file = s.getFile().ordinal();
                // Square index runs a1 = 0, b1 = 1 up to h8 = 63, so e2 is 1 * 8 + 4 = 12; the
                // piece index then picks one of twelve 64-entry blocks.
                int squareIdx = rank * 8 + file;
                key ^= PolyglotConstants.ZOBRIST_64[pieceIdx * 64 + squareIdx];
            }
        }

        // 2. Castling rights
        CastleRight whiteCR = board.getCastleRight(Side.WHITE);
        if (whiteCR == CastleRight.KING_SIDE || whiteCR == CastleRight.KING_AND_QUEEN_SIDE) {
            key ^= PolyglotConstants.ZOBRIST_64[768];
        }
        if (whiteCR == CastleRight.QUEEN_SIDE || whiteCR == CastleRight.KING_AND_QUEEN_SIDE) {
            key ^= PolyglotConstants.ZOBRIST_64[769];
        }

        CastleRight blackCR = board.getCastleRight(Side.BLACK);
        if (blackCR == CastleRight.KING_SIDE || blackCR == CastleRight.KING_AND_QUEEN_SIDE) {
            key ^= PolyglotConstants.ZOBRIST_64[770];
        }
        if (blackCR == CastleRight.QUEEN_SIDE || blackCR == CastleRight.KING_AND_QUEEN_SIDE) {
            key ^= PolyglotConstants.ZOBRIST_64[771];
        }

        // 3. En Passant (Only XOR if enpassant is possible)
        Square ep = board.getEnPassant();
        if (ep != Square.NONE) {
            // Check if enPassant capture is actually possible for the side to move
            if (canCaptureEnPassant(board, ep)) {
                key ^= PolyglotConstants.ZOBRIST_64[772 + ep.getFile().ordinal()];
            }
        }

        // 4. Side to move
        if (board.getSideToMove() == Side.WHITE) {
            key ^= PolyglotConstants.ZOBRIST_64[780];
        }

        // Logs on every call; getMove's no-match branch recomputes the key, so a miss logs it
        // twice.
        Log.d(TAG, "getPolyglotKey: FEN=" + board.getFen() + " -> Key=" + Long.toHexString(key));
        return key;
    }

    /**
     * Maps chesslib pieces to the Polyglot order: black pawn 0, white pawn 1, and so on up to
     * white king 11.
     */
    private static int getPolyglotPieceIndex(Piece p) {
        boolean isWhite = p.getPieceSide() == Side.WHITE;
        switch (p.getPieceType()) {
            case PAWN: return isWhite ? 1 : 0;
            case KNIGHT: return isWhite ? 3 : 2;
            case BISHOP: return isWhite ? 5 : 4;
            case ROOK: return isWhite ? 7 : 6;
            case QUEEN: return isWhite ? 9 : 8;
            case KING: return isWhite ? 11 : 10;
            default: return 0;
        }
    }

    /**
     * Returns true only when a pawn of the side to move stands on a file next to ep on pawnRank,
     * one rank below ep for white and one above for black.
     */
    private static boolean canCaptureEnPassant(Board board, Square ep) {
        Side side = board.getSideToMove();
        int file = ep.getFile().ordinal();
        int rank = ep.getRank().ordinal();
        int pawnRank = (side == Side.WHITE) ? rank - 1 : rank + 1;
        
        // Check pawn to the left
        if (file > 0) {
            // The index rank * 8 + file relies on chesslib listing squares a1, b1, ... h8 before
            // NONE.
            Square left = Square.values()[pawnRank * 8 + (file - 1)];
            Piece pL = board.getPiece(left);
            if (pL != null && pL.getPieceType() == PieceType.PAWN && pL.getPieceSide() == side) return true;
        }
        // Check pawn to the right
        if (file < 7) {
            Square right = Square.values()[pawnRank * 8 + (file + 1)];
            Piece pR = board.getPiece(right);
            if (pR != null && pR.getPieceType() == PieceType.PAWN && pR.getPieceSide() == side) return true;
        }
        return false;
    }

    private static long getLong(int offset) {
        return ByteBuffer.wrap(polyglotData, offset, 8).order(ByteOrder.BIG_ENDIAN).getLong();
    }

    private static short getShort(int offset) {
        return ByteBuffer.wrap(polyglotData, offset, 2).order(ByteOrder.BIG_ENDIAN).getShort();
    }

    /**
     * Flipping the signed result when exactly one sign bit is set gives unsigned order: for a = -1
     * (all bits set) and b = 1, true ^ true ^ false is false, since a is the larger unsigned
     * value.
     */
    private static boolean unsignedLessThan(long a, long b) {
        return (a < b) ^ (a < 0) ^ (b < 0);
    }

    private static boolean unsignedGreaterThan(long a, long b) {
        return (a > b) ^ (a < 0) ^ (b < 0);
    }

    /**
     * Move code bits: 0-2 to-file, 3-5 to-row, 6-8 from-file, 9-11 from-row, 12-14 promotion.
     * Example: e2e4 is 1 << 9 | 4 << 6 | 3 << 3 | 4 = 796.
     */
    private static Move decodeMove(int m, Board board) {
        int toFile = m & 7;
        int toRow = (m >> 3) & 7;
        int fromFile = (m >> 6) & 7;
        int fromRow = (m >> 9) & 7;
        int promotion = (m >> 12) & 7;

        Square from = Square.values()[fromRow * 8 + fromFile];
        Square to = Square.values()[toRow * 8 + toFile];

        Move move = new Move(from, to);
        // Polyglot writes castling as the king onto its own rook; the board takes the king's
        // move to the g- or c-file.
        Piece king = board.getPiece(from), rook = board.getPiece(to);
        if (king.getPieceType() == PieceType.KING && rook.getPieceType() == PieceType.ROOK && rook.getPieceSide() == king.getPieceSide()) {
            // The king keeps its row; a rook on a higher file sends it to the g-file and otherwise
            // to the c-file, so e1 taking h1 becomes e1g1.
            move = new Move(from, Square.values()[fromRow * 8 + (toFile > fromFile ? 6 : 2)]);
        }
        
        // Promotion codes 1 to 4 give a knight, bishop, rook or queen for the side to move; any
        // other value leaves the move unchanged.
        if (promotion > 0) {
            Piece promoPiece = null;
            switch (promotion) {
                case 1: promoPiece = Piece.make(board.getSideToMove(), PieceType.KNIGHT); break;
                case 2: promoPiece = Piece.make(board.getSideToMove(), PieceType.BISHOP); break;
                case 3: promoPiece = Piece.make(board.getSideToMove(), PieceType.ROOK); break;
                case 4: promoPiece = Piece.make(board.getSideToMove(), PieceType.QUEEN); break;
            }
            if (promoPiece != null) {
                move = new Move(from, to, promoPiece);
            }
        }
        
        return move;
    }

    /**
     * Keeps the board, side, castling and en-passant fields; a FEN with fewer than four fields is
     * returned whole.
     */
    private static String stripFen(String fen) {
        String[] parts = fen.split(" ");
        if (parts.length < 4) return fen;
        return parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3];
    }

    private static Move parseMove(String m) {
        Square from = Square.fromValue(m.substring(0, 2).toUpperCase());
        Square to = Square.fromValue(m.substring(2, 4).toUpperCase());
        return new Move(from, to);
    }

    private static class PolyglotEntry {
        int moveCode;
        int weight;
        PolyglotEntry(int moveCode, int weight) {
            this.moveCode = moveCode;
            this.weight = weight;
        }
    }
}
