/*
 * Runs one side of a two-player, turn-based online match over Google Play Games real-time
 * multiplayer, from the moment the room fills until the score is pushed to the leaderboard. The
 * room listener callbacks keep `room` and `participants` current. `prepareGame` uses them to pick
 * the opponent and who moves first, and `setScreen` creates the first stage's controller. After
 * that the turn loop runs as follows: `turnDone` sends the local move, `onRealTimeMessageSent`
 * confirms it, and `onRealTimeMessageReceived` applies the opponent's move and hands the turn
 * back. When a stage ends, `endStage` adds up its points, and `newStage` builds the next board
 * after both sides exchange a ready byte. Every timeout, peer loss or final stage ends in
 * `leaveRoom`, which works out the score with `calculateScore`.
 */
package inc.elevati.xtremetris.online;

import android.os.CountDownTimer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import inc.elevati.xtremetris.engine.Controller;
import inc.elevati.xtremetris.engine.OnlineController;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.utilities.UtilityData;

import java.util.ArrayList;
import java.util.List;

public class OnlineReferee implements
        RoomStatusUpdateListener, RealTimeMessageReceivedListener,
        RealTimeMultiplayer.ReliableMessageSentCallback, RoomUpdateListener {

    /**
     * One-byte ready marker. A received message whose first byte equals it counts as "ready", and
     * it is checked before a message is read as a two-byte move.
     */
    private static final byte[] MESSAGE_READY = {99};
    /**
     * Stage-over flag that is public and set outside this file. It is cleared when the next stage
     * starts in `waitForOpponent`. After each move is received or confirmed, it decides between
     * `playTurn` and the `endStage()` method of the same name.
     */
    public boolean endStage;
    /**
     * Timer for the current turn, 10 s on our turn and 11 s on the opponent's. A new one is
     * created every time `playTurn` or `onRealTimeMessageSent` starts a turn.
     */
    public CountDownTimer turnTimer;
    /**
     * Counts our turns that ran out and were finished by `doAutomaticMove`. The sixth timeout ends
     * the match as our own disconnection.
     */
    int cpuCount;
    /**
     * Fifteen-second countdown shown between stages. Its remaining time feeds `millisLeft`.
     */
    CountDownTimer newStageTimer;
    /**
     * Score worked out by `leaveRoom` before the background thread pushes it, so changes made
     * after that call don't affect what is pushed.
     */
    int points;
    /**
     * Number of stages finished, raised by one in `endStage`. Together with `matchOption`, it
     * selects the next board in `newStage` and the last stage in `endStage` and `notifyLastMove`.
     */
    int progressiveMatchNumber;
    Room room;
    /**
     * Running totals across stages. `pt1` is the local player and `pt2` the opponent, and each
     * finished stage's `p1`/`p2` is added to them.
     */
    int pt1;
    int pt2;
    /**
     * Copies of the static `Controller.tot1`/`tot2`. They choose the winner in `calculateScore`
     * and are passed to `changeScore` at each new stage.
     */
    int tot1;
    int tot2;
    /**
     * List replaced by every room callback that receives a `Room`. `prepareGame` waits until it is
     * non-empty and then reads index 0 and 1, so the room must have two entries.
     */
    private ArrayList<Participant> participants;
    /**
     * Set by `leaveRoom`. Once it is true, `activityPaused` no longer pushes a provisional
     * penalty.
     */
    private volatile boolean correctExiting;
    /**
     * Also set by `leaveRoom`. It stops the waiting thread in `waitForOpponent` from starting a
     * turn after the match has been left.
     */
    private volatile boolean exiting;
    private GoogleApiClient client;
    private OnlineScreen screen;
    private OnlineController controller;
    private CountDownTimer connectionTimer;
    /**
     * True once the current or final stage ends the match. While it is set, `onPeerLeft` ignores
     * the opponent leaving.
     */
    private boolean endGame;
    /**
     * Milliseconds left on `newStageTimer` at its last tick. `waitForOpponent` waits for the ready
     * byte for this long plus one second. For example, 9000 ms left gives a 10 s wait.
     */
    private int millisLeft;
    /**
     * Points of the stage just finished, read from the controller.
     */
    private int p1;
    private int p2;
    /**
     * Participant id of the opponent, set by `prepareGame` and again by `onP2PConnected`. Every
     * message is addressed to it.
     */
    private String opponent;
    /**
     * Match format read from `UtilityData`. Formats 1 and 3 last four stages, format 2 lasts six,
     * and formats above 3 last two.
     */
    private int matchOption;
    /**
     * Written by the UI thread and by the `onPeerLeft` waiting thread, and polled by that thread.
     */
    private volatile boolean myTurn;
    /**
     * Sticky once set. Once a connectivity check reports a problem, later checks are skipped and a
     * timeout counts as our own disconnection.
     */
    private boolean networkProblem;
    /**
     * Set by a received ready byte or by the automatic-ready timer. `waitForOpponent` polls it and
     * sets it back to false so that each stage needs a fresh ready byte.
     */
    private volatile boolean oppReady;
    /**
     * Change in `MainActivity.points` actually caused by the penalty pushed on pause.
     * `activityResumed` pushes it back negated.
     */
    private int tSavedPoints;

    /**
     * Holds the API client used for every Games call. The room, screen and controller are supplied
     * later by the callbacks and by `setScreen`.
     */
    OnlineReferee(GoogleApiClient client) {
        this.client = client;
    }

    /**
     * Blocks the calling thread in 50 ms steps until the room callbacks have filled
     * `participants`, and again until `setScreen` has supplied the screen.
     */
    void prepareGame() {
        matchOption = UtilityData.getMatchOption();
        Player player;
        String myId = room.getParticipantId(Games.Players.getCurrentPlayer(client).getPlayerId());
        while (participants == null || participants.isEmpty()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // In a two-player room, the participant whose id isn't ours is the opponent.
        if (participants.get(0).getParticipantId().equals(myId)) {
            opponent = participants.get(1).getParticipantId();
            player = participants.get(1).getPlayer();
        } else {
            opponent = participants.get(0).getParticipantId();
            player = participants.get(0).getPlayer();
        }
        // Both devices compare the same two ids, so exactly one of them starts: the one whose id
        // sorts first, or both if the ids are equal. For example, "p_1" against "p_2" gives
        // `myTurn` true only on the "p_1" device.
        myTurn = myId.compareTo(opponent) <= 0;

        if (player != null) {
            final String name = player.getDisplayName();
            // Only waited for when the opponent has a `Player` object. The display name is then
            // set on the UI thread.
            while (screen == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (screen != null) {
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        screen.setOpponentName(name);
                    }
                });
            }
        }

    }

    /**
     * Starts the turn of a new stage once the opponent is ready. If the ready byte has already
     * arrived, the turn starts at once. Otherwise a progress dialog is shown and a background
     * thread polls until the byte arrives or the automatic-ready timer gives up waiting.
     */
    private void waitForOpponent() {

        if (!oppReady) {
            screen.showProgessDialog(true);
            // With a tick interval longer than its length, this timer only ever finishes.
            // Finishing marks the opponent as ready, so the wait ends even if the ready byte was
            // lost.
            final CountDownTimer automaticReady = new CountDownTimer(millisLeft + 1000, 15000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    oppReady = true;
                }
            }.start();
            // Polls on a separate thread so the caller isn't blocked. The turn itself is started
            // back on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!oppReady) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Once readiness is seen, whether sent or assumed, the fallback timer is no
                    // longer needed.
                    automaticReady.cancel();
                    endStage = false;

                    if (!exiting) {
                        // Reset here so the next stage waits for its own ready byte.
                        oppReady = false;
                        screen.dismissWaiting();
                        screen.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                playTurn();
                                startConnectionTimer();
                            }
                        });
                    }

                }
            }).start();
        } else {
            // Same steps as the waiting thread, run directly because the ready byte came first.
            endStage = false;
            oppReady = false;
            playTurn();
            startConnectionTimer();
        }
    }

    /**
     * Shows whose turn it is, enables input only on our turn, and starts that turn's timer.
     */
    void playTurn() {

        screen.setTurnImage(myTurn);
        if (myTurn) {
            screen.setActiveScreen(true);
        } else {
            screen.setActiveScreen(false);
        }

        startTurnTimer();
    }

    private void startTurnTimer() {
        int total;
        // The opponent's clock runs one second longer than the mover's own, so on this side it
        // ends after the mover's timer has already forced a move.
        if (myTurn)
            total = 10000;
        else
            total = 11000;
        turnTimer = new CountDownTimer(total, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division. For example, 5400 ms gives 5, so the
                // countdown shows during the last five seconds.
                int sec = (int) millisUntilFinished / 1000;
                if (sec <= 5) {
                    screen.showCountDown(sec, myTurn, false);
                }
            }

            @Override
            public void onFinish() {
                screen.showCountDown(0, myTurn, false);
                // On the opponent's turn nothing happens here. The connection timer decides
                // whether they are gone.
                if (myTurn) {
                    screen.setActiveScreen(false);
                    cpuCount++;
                    // The first five timeouts get a computer move, which reports back through
                    // `turnDone`. The sixth leaves the room as our own disconnection and exits
                    // with code 2.
                    if (cpuCount <= 5) {
                        controller.doAutomaticMove();
                    } else {
                        resetTimers();
                        leaveRoom(true, false);
                        screen.exitGame(2);
                    }
                }
            }

        }.start();
    }

    /**
     * Called with the local move. It hands the turn over, sends the move, and guards the send with
     * a 15 s timer. That timer is cancelled by `onRealTimeMessageSent` on success and otherwise
     * ends the match when it finishes.
     */
    public void turnDone(int row, int column) {
        myTurn = false;
        screen.setTurnImage(false);
        // Row and column each travel as one byte, so they must fit in a Java byte to arrive
        // unchanged.
        byte[] mess = {(byte) row, (byte) column};
        Games.RealTimeMultiplayer.sendReliableMessage(client, this, mess, room.getRoomId(), opponent);
        connectionTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // While 8 s or more remain, connectivity is checked on each tick until a problem
                // is found. Below 8 s a progress dialog is shown instead. For a 15 s timer that
                // means roughly seven checks, then about seven seconds of dialog.
                if (millisUntilFinished < 8000) {
                    screen.showProgessDialog(false);
                } else {
                    if (!networkProblem)
                        networkProblem = ConnectivityChecker.problemOccurred(screen);
                }
            }

            @Override
            public void onFinish() {
                resetTimers();
                screen.dismissWaiting();
                // A detected local network problem counts as our disconnection and exits with code
                // 0. Otherwise the opponent is blamed and the exit code is 1.
                leaveRoom(networkProblem, !networkProblem);
                screen.exitGame(networkProblem ? 0 : 1);
            }
        }.start();
    }

    /**
     * Finishes a stage. It starts the between-stage countdown, adds the stage's points to the
     * running totals, and ends the match when the last stage of `matchOption` is reached.
     */
    private void endStage() {
        // Started before the last-stage checks so that `resetTimers` there cancels it again. The
        // final result screen therefore never moves on by itself.
        newStageTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisLeft = (int) millisUntilFinished;
                screen.showCountDown(millisLeft / 1000, myTurn, true);

            }

            @Override
            public void onFinish() {
                screen.showCountDown(0, myTurn, true);
                screen.automaticGoOn();
            }
        }.start();
        p1 = controller.p1;
        p2 = controller.p2;
        tot1 = Controller.tot1;
        tot2 = Controller.tot2;

        // Adding the points here is why `calculateScore` skips them while `endStage` is set.
        pt1 += p1;
        pt2 += p2;
        endGame = false;
        progressiveMatchNumber++;

        // The thresholds match the cases in `newStage`. Format 2 plays progressive numbers 1 to 5
        // after the first stage (six stages), formats 1 and 3 play 1 to 3 (four stages), and
        // formats 4 to 8 play only 1 (two stages).
        if (progressiveMatchNumber == 6) {
            endGame = true;
            // Timers are stopped before leaving so that none of them can later call `exitGame` or
            // leave a second time.
            resetTimers();
            leaveRoom(false,false);
        } else if (progressiveMatchNumber == 4 && (matchOption == 3 || matchOption == 1)) {
            endGame = true;
            resetTimers();
            leaveRoom(false,false);
        } else if (progressiveMatchNumber == 2 && matchOption > 3) {
            endGame = true;
            resetTimers();
            leaveRoom(false,false);
        }

        screen.endGame(p1, p2, endGame);
    }

    /**
     * Starts the next stage. It first tells the opponent we are ready, then builds a controller
     * with the board size for this format and stage, resets the stage score while keeping the
     * totals, and waits for the opponent's ready byte.
     */
    void newStage() {
        // Sent unreliably. If it is lost, the other side's automatic-ready timer still ends its
        // wait.
        Games.RealTimeMultiplayer.sendUnreliableMessage(client, MESSAGE_READY, room.getRoomId(), opponent);

        switch (matchOption) {
            // Format 1 uses sizes 5, 6, 6 for progressive numbers 1 to 3, and swaps the first
            // mover only at 3. `replaceLayout` is called only when the size changes from the
            // previous stage.
            case 1:
                switch (progressiveMatchNumber) {
                    case 1:
                        controller = new OnlineController(5, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 2:
                        screen.replaceLayout(6);
                        controller = new OnlineController(6, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();

                        break;
                    case 3:
                        myTurn = !myTurn;
                        controller = new OnlineController(6, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                }
                break;
            // Format 2 swaps the first mover at every stage, using sizes 4, 6, 6, 8, 8.
            case 2:
                switch (progressiveMatchNumber) {
                    case 1:
                        myTurn = !myTurn;
                        controller = new OnlineController(4, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 2:
                        myTurn = !myTurn;
                        screen.replaceLayout(6);
                        controller = new OnlineController(6, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 3:
                        myTurn = !myTurn;
                        controller = new OnlineController(6, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 4:
                        myTurn = !myTurn;
                        screen.replaceLayout(8);
                        controller = new OnlineController(8, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 5:
                        myTurn = !myTurn;
                        controller = new OnlineController(8, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                }
                break;
            // Format 3 uses sizes 5, 7, 7 and never swaps the first mover.
            case 3:
                switch (progressiveMatchNumber) {
                    case 1:
                        controller = new OnlineController(5, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 2:
                        screen.replaceLayout(7);
                        controller = new OnlineController(7, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                    case 3:
                        controller = new OnlineController(7, screen, this);
                        screen.setController(controller);
                        screen.changeScore(0, 0, tot1, tot2);
                        waitForOpponent();
                        break;
                }
                break;
            // Formats 4 to 8 have a single extra stage whose size equals the format number, with
            // the first mover swapped for even formats only.
            case 4:
                myTurn = !myTurn;
                controller = new OnlineController(4, screen, this);
                screen.setController(controller);
                screen.changeScore(0, 0, tot1, tot2);
                waitForOpponent();
                break;
            case 5:
                controller = new OnlineController(5, screen, this);
                screen.setController(controller);
                screen.changeScore(0, 0, tot1, tot2);
                waitForOpponent();
                break;
            case 6:
                myTurn = !myTurn;
                controller = new OnlineController(6, screen, this);
                screen.setController(controller);
                screen.changeScore(0, 0, tot1, tot2);
                waitForOpponent();
                break;
            case 7:
                controller = new OnlineController(7, screen, this);
                screen.setController(controller);
                screen.changeScore(0, 0, tot1, tot2);
                waitForOpponent();
                break;
            case 8:
                myTurn = !myTurn;
                controller = new OnlineController(8, screen, this);
                screen.setController(controller);
                screen.changeScore(0, 0, tot1, tot2);
                waitForOpponent();
                break;
        }
    }

    /**
     * Only while waiting for the opponent's move. Their 10 s turn plus delivery must fit in 25 s,
     * or the match ends on the same rules as the send timer in `turnDone`.
     */
    void startConnectionTimer() {
        if (!myTurn) {
            connectionTimer = new CountDownTimer(25000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Connectivity is checked during the first 17 s, and the dialog is shown for
                    // the last 8 s.
                    if (millisUntilFinished < 8000) {
                        screen.showProgessDialog(false);
                    } else {
                        if (!networkProblem)
                            networkProblem = ConnectivityChecker.problemOccurred(screen);
                    }
                }

                @Override
                public void onFinish() {
                    resetTimers();
                    screen.dismissWaiting();
                    leaveRoom(networkProblem, !networkProblem);
                    screen.exitGame(networkProblem ? 0 : 1);
                }
            }.start();
        }
    }

    /**
     * A message is either the one-byte ready marker or a two-byte move. Anything empty is ignored.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage) {
        byte[] mess = realTimeMessage.getMessageData();
        if (mess == null || mess.length == 0) {
            return;
        }
        if (mess[0] == MESSAGE_READY[0]) {
            oppReady = true;
        } else if (mess.length >= 2) {
            connectionTimer.cancel();
            turnTimer.cancel();
            screen.dismissWaiting();
            myTurn = true;

            // The stage-over flag is read only after the opponent's move has been applied.
            controller.doLastMove(mess[0], mess[1]);

            if (!endStage)
                playTurn();
            else
                endStage();
        }
    }

    @Override
    public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId) {
        // 7004: room not joined. On any status but these two, the connection timer of turnDone
        // keeps running, and ends the match if no answer comes.
        if (statusCode == 7004) {
            resetTimers();
            leaveRoom(true, false);
            screen.exitGame(0);
        } else if (statusCode == GamesStatusCodes.STATUS_OK) {
            // The move reached the opponent, so the 15 s send guard is replaced by the 25 s wait
            // for their reply, and the opponent's turn clock starts. If our move ended the stage,
            // `endStage` runs instead.
            connectionTimer.cancel();
            screen.dismissWaiting();
            if (!endStage) {
                startConnectionTimer();
                startTurnTimer();
            } else {
                endStage();
            }
        }

    }

    /**
     * Turns the match result into a leaderboard change. As a side effect it may add the current
     * stage's points to `pt1`/`pt2`.
     */
    private int calculateScore(boolean meDisconnected, boolean oppDisconnected) {
        p1 = controller.p1;
        p2 = controller.p2;
        tot1 = Controller.tot1;
        tot2 = Controller.tot2;

        // A finished stage's points are already added by endStage
        if (!endStage) {
            pt1 += p1;
            pt2 += p2;
        }

        // Disconnection is checked first. Leaving while behind costs points, and leaving while
        // level or ahead gives 0. If the opponent leaves, we earn points only when level or ahead,
        // and otherwise get 0.
        if (meDisconnected) {
            if (pt1 < pt2) {
                // The penalty grows with the squared log of the deficit. For example, 100 against
                // 120 gives log1p(20) ≈ 3.04, squared ≈ 9.27, plus 5 ≈ 14.27, returned as -14.
                double value = Math.log1p(pt2 - pt1);
                return (int) (-(5 + Math.pow(value, 2)));
            }
        } else if (oppDisconnected) {
            if (pt1 >= pt2) {
                return (pt1 / 10) + 10;
            }
        } else if (tot1 > tot2) {
            // Win reward, with integer division. For example, 235 points give 23 + 10 = 33.
            return (pt1 / 10) + 10;
        } else if (tot1 < tot2) {
            // A loss costs at least 5. The log-based penalty applies only if we also scored fewer
            // points.
            double value;
            if (pt1 < pt2) {
                value = Math.log1p(pt2 - pt1);
                value = 5 + (Math.pow(value, 2));
            } else {
                value = 5;
            }
            return (int) (-value);
        } else if (tot1 == tot2) {
            // With equal totals, the points decide. Equal points fall through and return 0.
            if (pt1 > pt2)
                return (pt1 / 10) + 10;
            else if (pt1 < pt2) {
                double value = Math.log1p(pt2 - pt1);
                return (int) (-(5 + Math.pow(value, 2)));
            }
        }
        return 0;
    }

    /**
     * Supplies the screen and the first stage's controller. This also releases the wait in
     * `prepareGame`.
     */
    void setScreen(OnlineScreen screen, int size) {
        this.screen = screen;
        controller = new OnlineController(size, screen, this);
        this.screen.setController(controller);
    }

    /**
     * Each timer is created lazily, so each is checked for null. Calling this more than once does
     * no harm.
     */
    void resetTimers() {
        if (turnTimer != null)
            turnTimer.cancel();
        if (connectionTimer != null)
            connectionTimer.cancel();
        if (newStageTimer != null)
            newStageTimer.cancel();
    }

    @Override
    public void onPeerLeft(Room room, List<String> list) {
        this.room = room;
        // A peer leaving is handled only while a match is running, and not when our own network
        // has failed.
        if (screen != null && controller != null && !networkProblem && !endGame) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits until our turn is over or the stage has ended before the match is
                    // closed.
                    while (!endStage && myTurn) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counted as the opponent's disconnection, which exits with code 1.
                    resetTimers();
                    leaveRoom(false, true);
                    screen.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            screen.exitGame(1);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Ends the match for this side. The flags are set first so that pausing or the stage-wait
     * thread see it right away. The score is worked out on the calling thread, and the room is
     * left and the score pushed on a background thread after half a second.
     */
    void leaveRoom(boolean meDisconnected, boolean oppDisconnected) {
        correctExiting = true;
        exiting = true;
        points = calculateScore(meDisconnected, oppDisconnected);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reads `room` at this moment, after the delay.
                Games.RealTimeMultiplayer.leave(client, OnlineReferee.this, room.getRoomId());
                Leaderboard.pushValue(points, screen.getApplication());
            }
        }).start();
    }

    /**
     * If the app is paused during a match, a disconnection penalty is pushed straight away and
     * recorded so that `activityResumed` can undo it.
     */
    void activityPaused() {
        if (!correctExiting) {
            // The match totals stay as they were; resume gives back what the push really took
            int savedPt1 = pt1, savedPt2 = pt2;
            long savedPoints = MainActivity.points;
            tSavedPoints = calculateScore(true, false);
            pt1 = savedPt1;
            pt2 = savedPt2;
            Leaderboard.pushValue(tSavedPoints, screen.getApplication());
            tSavedPoints = (int) (MainActivity.points - savedPoints);
        }
    }

    /**
     * Undoes the pause penalty. It is then cleared, so a resume without a new penalty pushes 0.
     */
    void activityResumed() {
        Leaderboard.pushValue(-tSavedPoints, screen.getApplication());
        tSavedPoints = 0;
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {

    }


    /**
     * Keeps the message target current when the peer-to-peer link comes up.
     */
    @Override
    public void onP2PConnected(String participantId) {
        opponent = participantId;
    }

    /**
     * Like the other room callbacks that receive a `Room`, it stores the latest room and its
     * participant list for `prepareGame` and `leaveRoom`.
     */
    @Override
    public void onRoomConnecting(Room room) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onRoomAutoMatching(Room room) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {

    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {

    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {

    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onPeerDeclined(Room room, List<String> participantIds) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onPeerJoined(Room room, List<String> participantIds) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onConnectedToRoom(Room room) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onDisconnectedFromRoom(Room room) {

    }

    @Override
    public void onPeersConnected(Room room, List<String> participantIds) {
        this.room = room;
        participants = room.getParticipants();
    }

    @Override
    public void onPeersDisconnected(Room room, List<String> participantIds) {

    }

    @Override
    public void onP2PDisconnected(String participantId) {

    }

    /**
     * Called before the last move of a stage is made. It marks the match as ending if that stage
     * is the final one. The thresholds are one lower than in `endStage` because
     * `progressiveMatchNumber` has not yet been raised: for format 1, value 3 means the fourth
     * stage is in play.
     */
    public void notifyLastMove() {
        if (progressiveMatchNumber == 5) {
            endGame = true;
        } else if (progressiveMatchNumber == 3 && (matchOption == 3 || matchOption == 1)) {
            endGame = true;
        } else if (progressiveMatchNumber == 1 && matchOption > 3) {
            endGame = true;
        }
    }

}
