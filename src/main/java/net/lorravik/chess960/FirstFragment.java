/*
 * Runs one chess game between the user and an engine on a single screen, with clocks, move list,
 * captured pieces, an evaluation bar and a result overlay. The user's moves come from the board
 * view's listener into handleMove, which plays them on the shared Board and queues makeEngineMove
 * on a one-thread executor. Engine and book results are posted back to the main looper, and only
 * there is the board changed. A repeating runnable on the same looper charges elapsed time to the
 * side to move, and updateUI redraws every widget from the current fields after each change.
 * loadDefaults reads the settings and calls setupBoard, so it needs the binding that onCreateView
 * builds.
 */
package net.lorravik.chess960;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.github.bhlangonijr.chesslib.Board;
import com.github.bhlangonijr.chesslib.MoveBackup;
import com.github.bhlangonijr.chesslib.Piece;
import com.github.bhlangonijr.chesslib.PieceType;
import com.github.bhlangonijr.chesslib.Side;
import com.github.bhlangonijr.chesslib.Square;
import com.github.bhlangonijr.chesslib.game.GameContext;
import com.github.bhlangonijr.chesslib.game.GameMode;
import com.github.bhlangonijr.chesslib.game.VariationType;
import com.github.bhlangonijr.chesslib.move.Move;
import com.github.bhlangonijr.chesslib.move.MoveList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lorravik.chess960.databinding.FragmentFirstBinding;
import net.lorravik.chess960.engine.ChessEngineInterface;
import net.lorravik.chess960.engine.OpeningBook;

public class FirstFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView; posted callbacks check it for null so a
     * result that arrives after the view is gone is dropped.
     */
    private FragmentFirstBinding binding;
    /**
     * Replaced by each setupBoard; the executor thread reads it during a search, while moves are
     * applied to it only on the main thread.
     */
    private Board board;
    private ChessEngineInterface engine;
    /**
     * One thread, so engine tasks run one after another; it is shut down in onDestroyView and
     * created again with the next view.
     */
    private ExecutorService executor;
    /**
     * Plies taken back by Undo, with index 0 the next one to replay; cleared whenever a new move
     * is played or a new game is set up.
     */
    private final List<Move> redoStack = new ArrayList<>();
    
    private String currentPositionName = "Standard";
    private String currentDifficultyName = "Stockfish";
    private String playerName = "Player 1";
    /**
     * Search depth handed to both findBestMove and ponder; nothing here changes it.
     */
    private int currentDepth = 3;
    /**
     * Last depth the engine reported, shown in the status text; reset to 0 when a search or ponder
     * starts.
     */
    private int currentSearchDepth = 0;
    private Side playerSide = Side.WHITE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment an engine reply is queued until its result is applied on the main
     * thread; while set, player moves, Undo and Redo are refused and the buttons are disabled.
     */
    private boolean isThinking = false;
    /**
     * Only changes the status text.
     */
    private boolean isPondering = false;
    /**
     * Adds the "(Book)" label to the status after an opening-book reply, until the next player
     * move or search result.
     */
    private boolean isBookMove = false;
    private boolean hasResigned = false;
    
    /**
     * Remaining time per side in milliseconds; 300000 ms is 5 minutes, and loadDefaults overwrites
     * both from the settings.
     */
    private long whiteTimeMs = 300000, blackTimeMs = 300000;
    private long initialTimeMs = 300000;
    /**
     * Added to the mover's clock after each move, but only while the clocks are running.
     */
    private long incrementMs = 3000;
    private boolean isTimerRunning = false;
    /**
     * Wall-clock time of the previous tick, so each tick charges only the time since then.
     */
    private long lastTickTime = 0;

    // The menu's Profile changes the name while this screen shows; the status line follows it.
    private final SharedPreferences.OnSharedPreferenceChangeListener nameListener = (prefs, key) -> {
        if (SettingsFragment.KEY_PLAYER_NAME.equals(key)) updateUI();
    };

    /**
     * Each run charges the wall time since the previous tick to the side to move and reschedules
     * itself 100 ms later. For example, ticks at 1000 and 1105 take 105 ms off that clock.
     * Clearing isTimerRunning stops it at its next run because it then stops posting itself. The
     * engine's thinking time counts against its own clock, because the side to move during a
     * search is the engine's side.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTimerRunning) {
                long now = System.currentTimeMillis();
                long dt = now - lastTickTime;
                lastTickTime = now;

                if (board.getSideToMove() == Side.WHITE) whiteTimeMs -= dt;
                else blackTimeMs -= dt;

                // A clock at or below zero ends the game: both values are clamped so no negative
                // time is shown, any search is stopped, and updateUI shows the loss on time.
                if (whiteTimeMs <= 0 || blackTimeMs <= 0) {
                    isTimerRunning = false;
                    whiteTimeMs = Math.max(0, whiteTimeMs);
                    blackTimeMs = Math.max(0, blackTimeMs);
                    if (engine != null) engine.stop();
                    updateUI();
                } else {
                    updateTimerDisplay();
                    handler.postDelayed(this, 100);
                }
            }
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Paired with shutdownNow in onDestroyView, so each view gets its own executor.
        executor = Executors.newSingleThreadExecutor();
        binding = FragmentFirstBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * True with no board, checkmate, a draw, either flag down or a resignation; an exception from
     * the board checks counts as not over.
     */
    private boolean isGameOver() {
        try {
            return board == null || board.isMated() || board.isDraw() || whiteTimeMs <= 0 || blackTimeMs <= 0 || hasResigned;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called with the user's gesture from the board view. Pondering is stopped first, even when
     * the move is then refused because the game is over, the engine is thinking or it is not the
     * player's turn. A king dropped on its own rook is translated into the library's castling move
     * before it is played.
     */
    private void handleMove(Move move) {
        if (isGameOver()) return;
        if (engine != null) {
            engine.stop();
            isPondering = false;
        }
        if (isThinking || board.getSideToMove() != playerSide) return;
        
        Move actualMove;
        if (board.getContext().getVariationType() == VariationType.CHESS960) {
            actualMove = mapChess960CastleMove(move);
        } else {
            actualMove = mapStandardCastleMove(move);
        }
        
        // Only a move the board accepts changes any state. The player's first accepted move starts
        // the clocks if the player still has time; after that each move earns the increment
        // instead.
        if (board.doMove(actualMove)) {
            isBookMove = false;
            if (isTimerRunning) {
                if (playerSide == Side.WHITE) whiteTimeMs += incrementMs;
                else blackTimeMs += incrementMs;
            } else {
                if ((playerSide == Side.WHITE && whiteTimeMs > 0) || (playerSide == Side.BLACK && blackTimeMs > 0)) {
                    isTimerRunning = true;
                    lastTickTime = System.currentTimeMillis();
                    handler.post(timerRunnable);
                }
            }
            
            // A new move makes the taken-back plies unreachable.
            redoStack.clear();
            binding.chessBoardView.setLastMove(actualMove.getFrom(), actualMove.getTo());
            updateUI();

            // isThinking is set on the main thread before the task is queued, so a second gesture
            // is refused until the reply is applied; no reply is asked for after mate or a draw.
            if (!board.isMated() && !board.isDraw()) {
                isThinking = true;
                updateUI();
                executor.execute(this::makeEngineMove);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TooltipCompat.setTooltipText(binding.resetButton, "Reset Game");
        TooltipCompat.setTooltipText(binding.undoButton, "Undo Move");
        TooltipCompat.setTooltipText(binding.redoButton, "Redo Move");
        TooltipCompat.setTooltipText(binding.resignButton, "Resign");
        TooltipCompat.setTooltipText(binding.overlayShareButton, "Share Result");

        // The book is set up before loadDefaults because setupBoard may queue an engine move at
        // once, which consults the book first.
        OpeningBook.init(requireContext());
        loadDefaults();
        // Unregistered in onDestroyView; the field is final, so the same listener instance is
        // removed.
        requireContext().getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(nameListener);

        binding.chessBoardView.setOnMoveListener(new ChessBoardView.OnMoveListener() {
            @Override
            public void onMove(Move move) {
                handleMove(move);
            }

            @Override
            public void onPromotionRequired(Square from, Square to, ChessBoardView.OnPromotionSelectedListener listener) {
                // The two arrays are index-aligned: tapping item 2, "Bishop", passes
                // PieceType.BISHOP. The dialog cannot be cancelled, so the view always receives a
                // choice.
                String[] options = {"Queen", "Rook", "Bishop", "Knight"};
                PieceType[] pieceTypes = {PieceType.QUEEN, PieceType.ROOK, PieceType.BISHOP, PieceType.KNIGHT};
                
                new AlertDialog.Builder(requireContext())
                    .setTitle("Choose Promotion Piece")
                    .setItems(options, (dialog, which) -> {
                        listener.onPromotionSelected(pieceTypes[which]);
                    })
                    .setCancelable(false)
                    .show();
            }
        });

        // Rereads all settings, so a change of colour, engine, time or start position takes effect
        // here or when the view is created.
        binding.resetButton.setOnClickListener(v -> {
            if (engine != null) {
                engine.stop();
                isPondering = false;
            }
            loadDefaults();
        });
        
        binding.undoButton.setOnClickListener(v -> {
            // Ignored while a reply is queued or being computed.
            if (isThinking) return;
            if (engine != null) {
                engine.stop();
                isPondering = false;
            }
            
            // Two plies are taken back, the engine reply and the player's move, so it is the
            // player's turn again; a player's move that ended the game had no reply and is taken
            // back alone. With fewer than two plies in the backup nothing happens. Clocks are not
            // restored.
            if (board.getBackup().size() >= 2) {
                // undoMove() removes the move from the backup and returns the corresponding Move object.
                redoStack.add(0, board.undoMove());
                if (board.getSideToMove() != playerSide) redoStack.add(0, board.undoMove());
                updateLastMoveFromBoard();
                updateUI();
            }
        });
        
        binding.redoButton.setOnClickListener(v -> {
            if (isThinking) return;
            if (engine != null) {
                engine.stop();
                isPondering = false;
            }
            
            // Always replays a pair; with a single stored ply nothing happens. Clocks are not
            // changed and no engine reply is queued.
            if (redoStack.size() >= 2) {
                // Re-apply moves from our manual redoStack
                board.doMove(redoStack.remove(0));
                board.doMove(redoStack.remove(0));
                updateLastMoveFromBoard();
                updateUI();
            }
        });

        binding.resignButton.setOnClickListener(v -> {
            // Resignation always counts against the player's side, and it is offered only while
            // the game is still running.
            if (isGameOver()) return;
            new AlertDialog.Builder(requireContext())
                .setTitle("Resign")
                .setMessage("Are you sure you want to resign?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    hasResigned = true;
                    isTimerRunning = false;
                    if (engine != null) engine.stop();
                    updateUI();
                })
                .setNegativeButton("No", null)
                .show();
        });

        binding.overlayShareButton.setOnClickListener(v -> shareGame());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a name changed on another screen while this one was paused.
        SharedPreferences prefs = requireContext().getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE);
        playerName = prefs.getString(SettingsFragment.KEY_PLAYER_NAME, "Player 1");
        updateUI();
    }

    private void updateMovesList() {
        binding.movesText.setText(getMovesAsSan());
        // The scroll view is held here: binding may be cleared before the posted scroll runs.
        NestedScrollView movesScroll = binding.movesScroll;
        movesScroll.post(() -> movesScroll.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Replays the stored history on a new board built from the same context, so each move is
     * written for the position it was played in. Plies are numbered as if White moved first, and
     * two full moves share a line. Any exception yields placeholder text instead of a partial
     * list.
     */
    private String getMovesAsSan() {
        if (board == null) return "";
        try {
            // A board built from the context starts at its start FEN, as in setupBoard.
            Board tempBoard = new Board(board.getContext(), true);
            StringBuilder sb = new StringBuilder();
            List<MoveBackup> history = board.getBackup();
            
            for (int i = 0; i < history.size(); i++) {
                MoveBackup mb = history.get(i);
                Move m = mb.getMove();
                
                Piece piece = tempBoard.getPiece(m.getFrom());
                Piece target = tempBoard.getPiece(m.getTo());
                
                boolean isCastle = false;
                
                // A king move is castling if it lands on its own rook, which is the gesture form,
                // or if it moves two files, which is the library's form: e1 to g1 gives 6 − 4 = 2.
                if (piece.getPieceType() == PieceType.KING) {
                    if (target != Piece.NONE && target.getPieceType() == PieceType.ROOK && target.getPieceSide() == piece.getPieceSide()) {
                        isCastle = true;
                    } else {
                        int dFile = Math.abs(m.getTo().getFile().ordinal() - m.getFrom().getFile().ordinal());
                        if (dFile == 2) {
                            isCastle = true;
                        }
                    }
                }
                
                String moveSan;
                if (isCastle) {
                    // The direction comes from the files alone: e1 to g1 is 6 > 4, giving O-O, and
                    // a king dropped on the a1 rook is 0 < 4, giving O-O-O.
                    boolean isKingSide = m.getTo().getFile().ordinal() > m.getFrom().getFile().ordinal();
                    moveSan = isKingSide ? "O-O" : "O-O-O";
                } else {
                    try {
                        // A one-move list built from the position before the move, so toSanArray
                        // writes that move relative to this position; if that throws, the move's
                        // own toString is used.
                        MoveList tempList = new MoveList(tempBoard.getFen());
                        tempList.add(m);
                        moveSan = tempList.toSanArray()[0];
                    } catch (Exception e) {
                        moveSan = m.toString();
                    }
                }
                
                // Played only after its notation is built, so the check and mate tests below see
                // the position after the move and the next ply starts from it.
                tempBoard.doMove(m);
                
                if (tempBoard.isMated()) {
                    if (!moveSan.endsWith("#")) moveSan += "#";
                } else if (tempBoard.isKingAttacked()) {
                    if (!moveSan.endsWith("+") && !moveSan.endsWith("#")) moveSan += "+";
                }
                
                // Even plies start a numbered entry padded to 7 characters. After Black's reply,
                // four spaces separate the first and second move of a line and a newline ends the
                // second: ply 1 gives (1/2)%2 = 0, so spaces, and ply 3 gives 1, so a newline.
                if (i % 2 == 0) {
                    sb.append(String.format("%2d. %-7s", (i / 2) + 1, moveSan));
                } else {
                    sb.append(String.format("%-7s", moveSan));
                    if ((i / 2) % 2 == 0) {
                        sb.append("    ");
                    } else {
                        sb.append("\n");
                    }
                }
            }
            // trim drops the trailing newline or spacing after the last ply.
            return sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "History generating...";
        }
    }

    /**
     * Builds a plain-text summary of the players, the result, the moves and the final FEN, and
     * opens the system share chooser. The result line uses the same precedence as updateUI:
     * resignation, White's flag, Black's flag, mate, then draw; a running game has no result line.
     */
    private void shareGame() {
        if (board == null) return;

        SharedPreferences prefs = requireContext().getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE);
        playerName = prefs.getString(SettingsFragment.KEY_PLAYER_NAME, "Player 1");

        String fen = board.getFen();
        String moves = getMovesAsSan();

        String result = "";
        if (hasResigned) {
            result = "\nResult: " + (playerSide == Side.WHITE ? "White resigned (0-1)" : "Black resigned (1-0)");
        } else if (whiteTimeMs <= 0) {
            result = "\nResult: Black won on time (0-1)";
        } else if (blackTimeMs <= 0) {
            result = "\nResult: White won on time (1-0)";
        } else if (board.isMated()) {
            // The mated side is the one to move, so Black to move means 1-0.
            result = "\nResult: Checkmate (" + (board.getSideToMove() == Side.BLACK ? "1-0" : "0-1") + ")";
        } else if (board.isDraw()) {
            result = "\nResult: Draw (1/2-1/2)";
        }

        // The player's name goes on the player's colour and the engine's display name on the
        // other.
        String white = playerSide == Side.WHITE ? playerName : currentDifficultyName;
        String black = playerSide == Side.WHITE ? currentDifficultyName : playerName;
        String headers = white + " vs " + black + "\n";

        String shareText = "Check out my chess game on Bag-iw Chess!\n" +
                headers +
                result +
                "\n\nMoves:\n" + (moves.isEmpty() ? "No moves played" : moves) +
                "\n\nFinal Position (FEN):\n" + fen;

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent, "Share game via"));
    }

    /**
     * Reads every setting and starts a new game through setupBoard. Many stored engine names map
     * onto four strengths passed to ChessEngine, and the label shown is one per strength; any
     * unknown name falls back to strength 1. The increment is 3000 ms whatever time control is
     * chosen.
     */
    private void loadDefaults() {
        SharedPreferences prefs = requireContext().getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE);
        playerName = prefs.getString(SettingsFragment.KEY_PLAYER_NAME, "Player 1");
        String colorStr = prefs.getString(SettingsFragment.KEY_PLAYER_COLOR, "White");
        playerSide = colorStr.equals("White") ? Side.WHITE : Side.BLACK;
        // Orientation and piece set are applied before the board is built.
        binding.chessBoardView.setPerspective(playerSide);
        
        String pieceDesign = prefs.getString(SettingsFragment.KEY_PIECE_DESIGN, "Pro");
        binding.chessBoardView.setPieceDesign(pieceDesign);
        
        String engineName = prefs.getString(SettingsFragment.KEY_ENGINE, "Bag-iw 1.0 (Beginner)");
        if (engineName.equals("Giliw Level 20") || engineName.equals("AAV Engine 2.0") || 
            engineName.equals("Giliw Level 19") || engineName.equals("Giliw Level 18") || engineName.equals("Giliw Level 17") || engineName.equals("Giliw Level 16") || engineName.equals("Giliw Level 15") ||
            engineName.equals("Giliw Level 14") || engineName.equals("Giliw Level 13") || engineName.equals("Giliw Level 12") || engineName.equals("Giliw Level 11") || engineName.equals("Giliw Level 10") ||
            engineName.equals("Giliw Level 9") || engineName.equals("Giliw Level 8") || engineName.equals("Giliw Level 7") || engineName.equals("Giliw Level 6") || engineName.equals("Giliw Level 5") ||
            engineName.equals("Giliw Level 4")) {
            engine = new ChessEngine(20);
            currentDifficultyName = "AAV Engine 2.0";
        } else if (engineName.equals("Giliw Level 3") || engineName.equals("Bag-iw 3.0 (Expert)")) {
            engine = new ChessEngine(3);
            currentDifficultyName = "Bag-iw 3.0 (Expert)";
        } else if (engineName.equals("Level 2") || engineName.equals("Bag-iw 2.0 (Intermediate)")) {
            engine = new ChessEngine(2);
            currentDifficultyName = "Bag-iw 2.0 (Intermediate)";
        } else {
            engine = new ChessEngine(1);
            currentDifficultyName = "Bag-iw 1.0 (Beginner)";
        }
        
        initialTimeMs = prefs.getLong(SettingsFragment.KEY_TIME_CONTROL, 300000);
        whiteTimeMs = initialTimeMs;
        blackTimeMs = initialTimeMs;
        incrementMs = 3000;
        isTimerRunning = false;
        
        String posName = prefs.getString(SettingsFragment.KEY_POSITION, "Standard");
        // The standard start FEN is used for any position name not matched below; all three named
        // positions have the king on e and rooks on c and f, the squares that
        // configureChess960Castling sets.
        String fen = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        if (posName.equals("Giliw Cathedral")) fen = "nnrqkrbb/pppppppp/8/8/8/8/PPPPPPPP/NNRQKRBB w KQkq - 0 1";
        else if (posName.equals("Giliw Caballus")) fen = "bbrqkrnn/pppppppp/8/8/8/8/PPPPPPPP/BBRQKRNN w KQkq - 0 1";
        else if (posName.equals("Bag-iw Pioneer")) fen = "nbrqkrbn/pppppppp/8/8/8/8/PPPPPPPP/NBRQKRBN w KQkq - 0 1";
        
        setupBoard(fen, posName);
    }

    /**
     * Resets the per-game state and clocks, builds a game context for the start FEN and installs a
     * fresh board. When the side to move in the FEN is not the player's, as with the player on
     * Black, the clocks start at once and an engine reply is queued.
     */
    private void setupBoard(String fen, String posName) {
        currentPositionName = posName;
        redoStack.clear();
        isBookMove = false;
        hasResigned = false;
        whiteTimeMs = initialTimeMs;
        blackTimeMs = initialTimeMs;
        isTimerRunning = false;
        
        // Only the name "Standard" gives normal rules; every other name is played as Chess960,
        // even with the standard FEN.
        VariationType vt = posName.equals("Standard") ? VariationType.NORMAL : VariationType.CHESS960;
        GameContext gameContext = new GameContext(GameMode.HUMAN_VS_MACHINE, vt);
        gameContext.setStartFEN(fen);
        
        if (vt == VariationType.CHESS960) {
            configureChess960Castling(gameContext);
        }
        
        // Built only after the context holds the start FEN and castling data, because the board is
        // created from that context.
        board = new Board(gameContext, true);
        binding.chessBoardView.setBoard(board);
        // A score of 0 centres the bar at 50/50.
        updateEvalBar(0);
        updateUI();
        
        if (board.getSideToMove() != playerSide) {
            isThinking = true;
            if (!isTimerRunning) {
                isTimerRunning = true;
                lastTickTime = System.currentTimeMillis();
                handler.post(timerRunnable);
            }
            updateUI();
            executor.execute(this::makeEngineMove);
        }
    }

    /**
     * Replaces a king dropped on its own rook with the context's castling move for that side and
     * direction; with the setup below, the white king e1 onto the f1 rook becomes E1 to G1. Any
     * other move is returned unchanged.
     */
    private Move mapChess960CastleMove(Move move) {
        Piece piece = board.getPiece(move.getFrom());
        if (piece.getPieceType() == PieceType.KING) {
            Piece target = board.getPiece(move.getTo());
            if (target != Piece.NONE && target.getPieceType() == PieceType.ROOK && target.getPieceSide() == piece.getPieceSide()) {
                boolean isKingSide = move.getTo().getFile().ordinal() > move.getFrom().getFile().ordinal();
                return isKingSide ? board.getContext().getoo(piece.getPieceSide()) : board.getContext().getooo(piece.getPieceSide());
            }
        }
        return move;
    }

    /**
     * Turns a king dropped on its own rook into the two-square king step: the white king e1 onto
     * h1 gives E1 to G1, and onto a1 gives E1 to C1. A move from an empty square is returned
     * unchanged.
     */
    private Move mapStandardCastleMove(Move move) {
        Piece piece = board.getPiece(move.getFrom());
        if (piece == Piece.NONE) return move;
        
        if (piece.getPieceType() == PieceType.KING) {
            Piece target = board.getPiece(move.getTo());
            if (target != Piece.NONE && target.getPieceType() == PieceType.ROOK && target.getPieceSide() == piece.getPieceSide()) {
                boolean isKingSide = move.getTo().getFile().ordinal() > move.getFrom().getFile().ordinal();
                if (isKingSide) {
                    return new Move(move.getFrom(), piece.getPieceSide() == Side.WHITE ? Square.G1 : Square.G8);
                } else {
                    return new Move(move.getFrom(), piece.getPieceSide() == Side.WHITE ? Square.C1 : Square.C8);
                }
            }
        }
        return move;
    }

    /**
     * Sets fixed castling data for a king on e and rooks on c and f: kingside moves the king e to
     * g with the f rook staying on f, and queenside moves the king e to c and the rook c to d, for
     * both colours.
     */
    private void configureChess960Castling(GameContext context) {
        context.setWhiteoo(new Move(Square.E1, Square.G1));
        context.setWhiteooo(new Move(Square.E1, Square.C1));
        context.setBlackoo(new Move(Square.E8, Square.G8));
        context.setBlackooo(new Move(Square.E8, Square.C8));

        context.setWhiteRookoo(new Move(Square.F1, Square.F1));
        context.setWhiteRookooo(new Move(Square.C1, Square.D1));
        context.setBlackRookoo(new Move(Square.F8, Square.F8));
        context.setBlackRookooo(new Move(Square.C8, Square.D8));

        context.setWhiteooSquares(Arrays.asList(Square.F1, Square.G1));
        context.setWhiteoooSquares(Arrays.asList(Square.D1, Square.C1));
        context.setBlackooSquares(Arrays.asList(Square.F8, Square.G8));
        context.setBlackoooSquares(Arrays.asList(Square.D8, Square.C8));

        context.setWhiteooAllSquaresBb(Square.G1.getBitboard());
        context.setWhiteoooAllSquaresBb(Square.D1.getBitboard());
        context.setBlackooAllSquaresBb(Square.G8.getBitboard());
        context.setBlackoooAllSquaresBb(Square.D8.getBitboard());
    }

    /**
     * Highlights the last ply in the history, or clears the highlight when no ply is left.
     */
    private void updateLastMoveFromBoard() {
        if (!board.getBackup().isEmpty()) {
            Move last = board.getBackup().getLast().getMove();
            binding.chessBoardView.setLastMove(last.getFrom(), last.getTo());
        } else {
            binding.chessBoardView.setLastMove(Square.NONE, Square.NONE);
        }
    }

    /**
     * Runs on the executor thread. It either takes a book move or starts an engine search, and
     * every board change and widget update is posted to the main thread. A result that arrives
     * after the view is gone only clears isThinking.
     */
    private void makeEngineMove() {
        currentSearchDepth = 0;
        
        // Check Opening Book first
        Move bookMove = OpeningBook.getMove(board);
        if (bookMove != null) {
            isBookMove = true;
            handler.post(() -> {
                if (binding == null) {
                    isThinking = false;
                    return;
                }
                Side side = board.getSideToMove();
                board.doMove(bookMove);
                
                // The side is read before doMove, so the increment goes to the side that just
                // moved.
                if (isTimerRunning) {
                    if (side == Side.WHITE) whiteTimeMs += incrementMs;
                    else blackTimeMs += incrementMs;
                }
                
                redoStack.clear();
                binding.chessBoardView.setLastMove(bookMove.getFrom(), bookMove.getTo());
                isThinking = false;
                updateUI();
            });
            return;
        }

        // The single-argument onMoveFound only clears the book flag; the board is changed only
        // from the two-argument callback.
        engine.findBestMove(board, currentDepth, new ChessEngineInterface.MoveCallback() {
            @Override
            public void onMoveFound(Move move) {
                isBookMove = false;
            }

            @Override
            public void onDepthReached(int depth) {
                handler.post(() -> {
                    currentSearchDepth = depth;
                    updateUI();
                });
            }

            @Override
            public void onEvaluationUpdated(int evaluation) {
                handler.post(() -> updateEvalBar(evaluation));
            }

            @Override
            public void onMoveFound(Move bestMove, Move ponderMove) {
                isBookMove = false;
                handler.post(() -> {
                    // The player may have resigned, a clock may have run out or the screen may have
                    // been left during the search. In that case the result is dropped and the board
                    // is left as it is.
                    if (binding == null || isGameOver()) {
                        isThinking = false;
                        updateUI();
                        return;
                    }
                    if (bestMove != null) {
                        Side side = board.getSideToMove();
                        board.doMove(bestMove);

                        if (isTimerRunning) {
                            if (side == Side.WHITE) whiteTimeMs += incrementMs;
                            else blackTimeMs += incrementMs;
                        }

                        redoStack.clear();
                        binding.chessBoardView.setLastMove(bestMove.getFrom(), bestMove.getTo());

                        // When the engine predicts a reply, pondering runs on a clone with that
                        // reply played, so the real board stays untouched; its result applies no
                        // move and only clears isPondering.
                        if (ponderMove != null && !isGameOver()) {
                            Board pb = board.clone();
                            pb.doMove(ponderMove);
                            isPondering = true;
                            currentSearchDepth = 0;
                            engine.ponder(pb, currentDepth, new ChessEngineInterface.MoveCallback() {
                                @Override
                                public void onMoveFound(Move m) {
                                    isPondering = false;
                                }

                                @Override
                                public void onDepthReached(int depth) {
                                    handler.post(() -> {
                                        currentSearchDepth = depth;
                                        updateUI();
                                    });
                                }

                                @Override
                                public void onEvaluationUpdated(int evaluation) {
                                    handler.post(() -> updateEvalBar(evaluation));
                                }
                            });
                        }
                    } else if (isThinking) {
                        if (!board.isMated() && !board.isDraw()) {
                              binding.chessBoardView.setErrorMessage("Local Stockfish execution failed.\nCheck Android 10+ restrictions.");
                        }
                    }
                    // Cleared on every path that reaches here, so the buttons are re-enabled.
                    isThinking = false;
                    updateUI();
                });
            }
        });
    }

    /**
     * Maps the score to White's share of the bar, clamped to 5–95%. For example, 0 gives 0.5 and
     * weights 50/50; 300 gives 900/1200 = 0.75 and weights 75/25; 1000 gives 1.33, clamped to
     * 0.95. The two weights always sum to 100.
     */
    private void updateEvalBar(int score) {
        if (binding == null) return;
        float progress = (score + 600) / 1200.0f;
        if (progress < 0.05f) progress = 0.05f;
        if (progress > 0.95f) progress = 0.95f;

        LinearLayout.LayoutParams wparams = (LinearLayout.LayoutParams) binding.evalBarWhite.getLayoutParams();
        LinearLayout.LayoutParams bparams = (LinearLayout.LayoutParams) binding.evalBarBlack.getLayoutParams();

        wparams.weight = progress * 100;
        bparams.weight = (1.0f - progress) * 100;

        binding.evalBarWhite.setLayoutParams(wparams);
        binding.evalBarBlack.setLayoutParams(bparams);
    }

    /**
     * The timerWhite slot always shows the player's clock and timerBlack the engine's, whatever
     * the colours. Each card's colours follow the side it shows, and the card of the side to move
     * is highlighted.
     */
    private void updateTimerDisplay() {
        if (board == null) return;
        Side opponentSide = (playerSide == Side.WHITE) ? Side.BLACK : Side.WHITE;

        long playerTime = (playerSide == Side.WHITE) ? whiteTimeMs : blackTimeMs;
        long opponentTime = (playerSide == Side.WHITE) ? blackTimeMs : whiteTimeMs;

        binding.timerWhite.setText(formatTime(playerTime));
        int pBg = (playerSide == Side.WHITE) ? 0xFFEEEEEE : 0xFF333333;
        int pTextColor = (playerSide == Side.WHITE) ? 0xFF000000 : 0xFFFFFFFF;
        
        if (board.getSideToMove() == playerSide) {
            binding.timerWhiteCard.setStrokeWidth(4);
            binding.timerWhiteCard.setStrokeColor(0xFFFFFF00); // Bright yellow border
            binding.timerWhite.setBackgroundColor(0xFFFFFF00); // Card highlight
            binding.timerWhite.setTextColor(0xFF000000);
        } else {
            binding.timerWhiteCard.setStrokeWidth(0);
            binding.timerWhite.setBackgroundColor(pBg);
            binding.timerWhite.setTextColor(pTextColor);
        }

        binding.timerBlack.setText(formatTime(opponentTime));
        int oBg = (opponentSide == Side.WHITE) ? 0xFFEEEEEE : 0xFF333333;
        int oTextColor = (opponentSide == Side.WHITE) ? 0xFF000000 : 0xFFFFFFFF;

        if (board.getSideToMove() == opponentSide) {
            binding.timerBlackCard.setStrokeWidth(4);
            binding.timerBlackCard.setStrokeColor(0xFFFFFF00);
            binding.timerBlack.setBackgroundColor(0xFFFFFF00);
            binding.timerBlack.setTextColor(0xFF000000);
        } else {
            binding.timerBlackCard.setStrokeWidth(0);
            binding.timerBlack.setBackgroundColor(oBg);
            binding.timerBlack.setTextColor(oTextColor);
        }
    }

    /**
     * Minutes are not wrapped, so 185000 ms gives 03:05 and 900000 ms gives 15:00; anything under
     * one second shows 00:00.
     */
    private String formatTime(long ms) {
        return String.format("%02d:%02d", (ms / 60000), (ms / 1000) % 60);
    }

    /**
     * Redraws every widget from the current fields and does nothing once the view is gone. Game
     * end is checked in fixed precedence: resignation, White's flag, Black's flag, mate,
     * stalemate, then other draws. Each ending clears isTimerRunning, which stops the clock
     * runnable at its next tick.
     */
    private void updateUI() {
        if (binding == null) return;
        SharedPreferences prefs = requireContext().getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE);
        playerName = prefs.getString(SettingsFragment.KEY_PLAYER_NAME, "Player 1");

        binding.chessBoardView.invalidate();
        updateTimerDisplay();
        binding.undoButton.setEnabled(!isThinking);
        binding.redoButton.setEnabled(!isThinking);
        binding.resetButton.setEnabled(!isThinking);
        binding.resignButton.setEnabled(!isThinking && !isGameOver());
        
        String status;
        String resultScore = null;
        boolean gameOver = false;

        if (hasResigned) {
            status = (playerSide == Side.WHITE ? "White" : "Black") + " resigned.";
            resultScore = (playerSide == Side.WHITE) ? "0:1" : "1:0";
            gameOver = true;
            isTimerRunning = false;
        } else if (whiteTimeMs <= 0) { 
            status = "Black wins on time!"; 
            resultScore = "0:1";
            gameOver = true;
            isTimerRunning = false;
        } else if (blackTimeMs <= 0) { 
            status = "White wins on time!"; 
            resultScore = "1:0";
            gameOver = true;
            isTimerRunning = false;
        } else if (board.isMated()) { 
            // The mated side is the one to move: Black to move and mated gives "White wins" and
            // 1:0.
            status = "Checkmate! " + (board.getSideToMove() == Side.BLACK ? "White" : "Black") + " wins.";
            resultScore = (board.getSideToMove() == Side.BLACK) ? "1:0" : "0:1";
            gameOver = true;
            isTimerRunning = false;
        } else if (board.isStaleMate()) { 
            status = "Stalemate!"; 
            resultScore = "0.5:0.5";
            gameOver = true;
            isTimerRunning = false;
        } else if (board.isDraw()) {
            status = "Draw!";
            resultScore = "0.5:0.5";
            gameOver = true;
            isTimerRunning = false;
        } else if (isThinking) {
            status = "Engine is thinking... (Depth " + currentSearchDepth + ")";
        } else { 
            String turn = board.getSideToMove() == playerSide ? playerName : currentDifficultyName; 
            status = turn + " to move"; 
            if (isPondering) status += " | Pondering (Depth " + currentSearchDepth + ")";
        }
        
        if (gameOver) {
            binding.resultText.setText(status.toUpperCase());
            binding.scoreText.setText(resultScore);
            binding.resultOverlay.setVisibility(View.VISIBLE);
        } else {
            binding.resultOverlay.setVisibility(View.GONE);
        }
        
        updateMovesList();
        updateCapturedPieces();
        String bookLabel = isBookMove ? " (Book)" : "";
        binding.topLeftText.setText(currentPositionName + "\n" + currentDifficultyName);
        binding.topRightText.setText(getTimeLabel() + "\n" + status + bookLabel);
        binding.engineProgress.setVisibility(isThinking ? View.VISIBLE : View.GONE);
        
        binding.chessBoardView.setGameOver(gameOver);
    }

    /**
     * Collects captures from the move history, so a capture taken back by Undo disappears from the
     * lists; a captured black piece goes to White's list.
     */
    private void updateCapturedPieces() {
        if (board == null) return;
        List<Piece> whiteCaptured = new ArrayList<>();
        List<Piece> blackCaptured = new ArrayList<>();
        
        for (MoveBackup mb : board.getBackup()) {
            Piece p = mb.getCapturedPiece();
            if (p != Piece.NONE) {
                if (p.getPieceSide() == Side.BLACK) whiteCaptured.add(p);
                else blackCaptured.add(p);
            }
        }
        
        binding.capturedByWhite.setText(getPieceListString(whiteCaptured));
        binding.capturedByBlack.setText(getPieceListString(blackCaptured));
    }

    /**
     * Sorts the list in place from cheapest to dearest; the sort is stable, so knights and
     * bishops, both worth 3, keep the order in which they were captured.
     */
    private String getPieceListString(List<Piece> pieces) {
        pieces.sort((p1, p2) -> Integer.compare(getPieceValue(p1), getPieceValue(p2)));
        StringBuilder sb = new StringBuilder();
        for (Piece p : pieces) {
            sb.append(getPieceSymbol(p));
        }
        return sb.toString();
    }

    /**
     * Kings and any other type count 0.
     */
    private int getPieceValue(Piece p) {
        switch (p.getPieceType()) {
            case PAWN: return 1;
            case KNIGHT: return 3;
            case BISHOP: return 3;
            case ROOK: return 5;
            case QUEEN: return 9;
            default: return 0;
        }
    }

    /**
     * White pieces get the white symbols and all others the black ones; kings and any other type
     * get an empty string.
     */
    private String getPieceSymbol(Piece p) {
        if (p.getPieceSide() == Side.WHITE) {
            switch (p.getPieceType()) {
                case PAWN: return "\u2659";
                case KNIGHT: return "\u2658";
                case BISHOP: return "\u2657";
                case ROOK: return "\u2656";
                case QUEEN: return "\u2655";
            }
        } else {
            switch (p.getPieceType()) {
                case PAWN: return "\u265F";
                case KNIGHT: return "\u265E";
                case BISHOP: return "\u265D";
                case ROOK: return "\u265C";
                case QUEEN: return "\u265B";
            }
        }
        return "";
    }

    /**
     * Matches the initial time exactly; any other value shows the 5-minute label. The "+ 3 sec"
     * part matches the fixed increment set in loadDefaults.
     */
    private String getTimeLabel() {
        if (initialTimeMs == 180000) return "3 min + 3 sec";
        if (initialTimeMs == 900000) return "15 min + 3 sec";
        return "5 min + 3 sec";
    }

    /**
     * The clock is stopped and its runnable removed, the executor is shut down and the engine
     * stopped, and the listener is unregistered. binding is cleared last, so any posted callback
     * that runs later finds it null and returns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isTimerRunning = false;
        handler.removeCallbacks(timerRunnable);
        if (executor != null) {
            executor.shutdownNow();
        }
        if (engine != null) {
            engine.stop();
        }
        requireContext().getSharedPreferences(SettingsFragment.PREFS_NAME, Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(nameListener);
        binding = null;
    }
}
