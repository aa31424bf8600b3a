/*
 * Runs the online menu: the signed-in player picks a match-up variant and starts a real-time match
 * by picking a friend, by random auto-match, from the invitation inbox, or from an invitation
 * passed in the fragment arguments. Every path builds its room through makeBasicRoomConfigBuilder,
 * which makes a fresh OnlineReferee as message and status listener and registers this fragment for
 * room updates. The room callbacks open the waiting room, and its OK result hands the referee and
 * room to the game screen. matchUpOption is shared by the spinner, the room variant and the board
 * size chosen in startGameScreen. The keep-screen-on flag and progressCanceled are set when
 * matching starts and reset on each exit path.
 */
package inc.elevati.xtremetris.online;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.utilities.UtilityData;

import java.util.ArrayList;

/**
 * This class represents the Online Menu screen
 */
public class OnlineMenu extends Fragment implements RoomUpdateListener {
    /**
     * Public static flag read when the view is created: true makes the notification icon blink,
     * false hides it.
     */
    public static boolean invitation;
    /**
     * Set to true on the friend-picker path and to false on the random and inbox paths.
     */
    static boolean friend;
    /**
     * Request codes that onActivityResult uses to tell the three launched activities apart.
     */
    private static final int RC_SELECT_PLAYERS = 100, RC_WAITING_ROOM = 101, RC_INVITATION_INBOX = 102;
    /**
     * Last room delivered by a room callback; used to leave it or to hand it to the referee.
     */
    private Room room;
    /**
     * Replaced on every makeBasicRoomConfigBuilder call, so the referee of the most recently built
     * config is the one passed to the game.
     */
    private OnlineReferee ref;
    private MainActivity main;
    private UtilityData app;
    private GoogleApiClient client;
    private ProgressDialog progDialog;
    private ImageView notif;
    /**
     * Holds 0 until the spinner reports a selection, then 1 to 8; the same number is sent as the
     * room variant.
     */
    private int matchUpOption;
    /**
     * Written by the progress dialog's cancel listener and read by the room callbacks, hence
     * volatile.
     */
    private volatile boolean progressCanceled;
    /**
     * Kept in a field so onDestroyView can unregister the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener fitLeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_online, container, false);
        main = (MainActivity) getActivity();
        app = (UtilityData) main.getApplication();
        client = app.client;

        // An invitation in the arguments is accepted at once; main and client must already be set,
        // since acceptInvitation uses both.
        Bundle extra = getArguments();
        if (extra != null) {
            Invitation inv = extra.getParcelable("invitation");
            if (inv != null) acceptInvitation(inv);
        }

        // notif must be found before startAnimation or stopAnimation touch it.
        notif = (ImageView) v.findViewById(R.id.iv_notif);
        if (invitation) startAnimation();
        else stopAnimation();
        final String[] modes = {getString(R.string.online_classic), getString(R.string.online_even), getString(R.string.online_odd), getString(R.string.online_4x4), getString(R.string.online_5x5), getString(R.string.online_6x6), getString(R.string.online_7x7), getString(R.string.online_8x8)};
        Spinner spinner = (Spinner) v.findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(main, android.R.layout.simple_spinner_dropdown_item, modes);
        spinner.setAdapter(adapter);
        // Option n sits at spinner position n-1, e.g. option 4 at position 3; the initial 0 also
        // maps to position 0.
        spinner.setSelection((matchUpOption == 0) ? 0 : matchUpOption - 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps the selected label back to its index i and stores option i+1, both locally and
            // in UtilityData; e.g. the fourth label (index 3) yields option 4.
            public void onItemSelected(AdapterView<?> adapter, View v, int pos, long id) {
                String selected = (String) adapter.getItemAtPosition(pos);
                if (selected.equals(modes[0])) {
                    matchUpOption = 1;
                    UtilityData.setMatchOption(1);
                } else if (selected.equals(modes[1])) {
                    matchUpOption = 2;
                    UtilityData.setMatchOption(2);
                } else if (selected.equals(modes[2])) {
                    matchUpOption = 3;
                    UtilityData.setMatchOption(3);
                } else if (selected.equals(modes[3])) {
                    matchUpOption = 4;
                    UtilityData.setMatchOption(4);
                } else if (selected.equals(modes[4])) {
                    matchUpOption = 5;
                    UtilityData.setMatchOption(5);
                } else if (selected.equals(modes[5])) {
                    matchUpOption = 6;
                    UtilityData.setMatchOption(6);
                } else if (selected.equals(modes[6])) {
                    matchUpOption = 7;
                    UtilityData.setMatchOption(7);
                } else if (selected.equals(modes[7])) {
                    matchUpOption = 8;
                    UtilityData.setMatchOption(8);
                }
            }

            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        v.findViewById(R.id.bn_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the player picker for exactly one opponent with auto-match disabled,
                // behind a non-cancelable progress dialog; the picker's result comes back as
                // RC_SELECT_PLAYERS.
                if (client != null && client.isConnected()) {
                    showProgressDialog(false);
                    friend = true;
                    Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(client, 1, 1, false);
                    startActivityForResult(intent, RC_SELECT_PLAYERS);
                } else Toast.makeText(main, getString(R.string.err_notsigned), Toast.LENGTH_SHORT).show();
            }
        });
        v.findViewById(R.id.bn_rnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before a new attempt so a cancel from an earlier attempt does not abort
                // this room.
                progressCanceled = false;
                if (client != null && client.isConnected()) {
                    if (ConnectivityChecker.problemOccurred(main))
                        Toast.makeText(main, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
                    else {
                        friend = false;
                        showProgressDialog(true);
                        // Auto-match for exactly one opponent with an exclusive bit mask of 0; the
                        // variant limits matching to players who chose the same mode.
                        Bundle am = RoomConfig.createAutoMatchCriteria(1, 1, 0);
                        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                        roomConfigBuilder.setAutoMatchCriteria(am);
                        roomConfigBuilder.setVariant(matchUpOption);
                        RoomConfig roomConfig = roomConfigBuilder.build();
                        Games.RealTimeMultiplayer.create(client, roomConfig);
                        // The screen stays on while waiting for a match; each exit path clears
                        // this flag again.
                        main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } else Toast.makeText(main, getString(R.string.err_notsigned), Toast.LENGTH_SHORT).show();

            }
        });
        v.findViewById(R.id.bn_inv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the invitation inbox behind a non-cancelable dialog; the chosen invitation
                // returns as RC_INVITATION_INBOX.
                if (client != null && client.isConnected()) {
                    showProgressDialog(false);
                    friend = false;
                    Intent intent = Games.Invitations.getInvitationInboxIntent(client);
                    startActivityForResult(intent, RC_INVITATION_INBOX);
                } else Toast.makeText(main, getString(R.string.err_notsigned), Toast.LENGTH_SHORT).show();
            }
        });
        v.findViewById(R.id.online_instr_matchup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The instruction dialog ignores outside touches, so only its OK button closes it.
                final Dialog dialog = new Dialog(view.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.instruction_dialog);
                dialog.setCanceledOnTouchOutside(false);
                Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ((TextView) dialog.findViewById(R.id.dialog_info)).setText(R.string.inst_online_matchup);
                dialog.show();
            }
        });

        v.findViewById(R.id.fake_bn_leader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leaderboard opens only when app.dbRef is set; otherwise a network error
                // toast is shown.
                if (app.dbRef != null)
                    main.animatedStartActivity(Leaderboard.class, 0, null, null);
                else
                    Toast.makeText(main, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
            }
        });
        v.findViewById(R.id.fake_bn_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rules dialog with a title; unlike the instruction dialog, an outside touch
                // closes it.
                Dialog dialog = new Dialog(view.getContext());
                dialog.setContentView(R.layout.rules_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(R.string.online_rules);
                dialog.show();
            }
        });

        final TextView leader = (TextView) v.findViewById(R.id.tv_leadboard);
        ViewTreeObserver vto = v.getViewTreeObserver();
        // Fits the leaderboard label's text to its width after each layout pass.
        vto.addOnGlobalLayoutListener(fitLeader = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting defers measuring until the label has its laid-out width.
                leader.post(new Runnable() {

                    @Override
                    public void run() {
                        Paint paint = new Paint();
                        Rect bounds = new Rect();

                        // Example: a 100 px wide label keeps shrinking until the measured text is
                        // at most 98 px wide.
                        int desiredWidth = leader.getWidth();

                        paint.setTypeface(leader.getTypeface());
                        float textSize = leader.getTextSize();
                        paint.setTextSize(textSize);
                        String text = leader.getText().toString();
                        paint.getTextBounds(text, 0, text.length(), bounds);

                        // Shrinks the text one pixel at a time until its measured width fits the
                        // view with 2 px to spare; a view 2 px wide or less keeps its size. The
                        // listener stays until the view is destroyed, so this runs after every
                        // global layout, starting each time from the size the last pass set.
                        while (desiredWidth > 2 && bounds.width() > desiredWidth - 2) {
                            textSize--;
                            paint.setTextSize(textSize);
                            paint.getTextBounds(text, 0, text.length(), bounds);
                        }

                        // The size is applied in pixels because getTextSize returns pixels; the
                        // default unit would scale it again.
                        leader.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                });
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView while getView() is still available.
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(fitLeader);
        super.onDestroyView();
    }

    /**
     * Each call replaces progDialog, so only the latest dialog can be dismissed elsewhere. Only a
     * cancelable dialog can be cancelled, and cancelling it sets progressCanceled, which
     * openWaitingRoom checks once the room callback arrives.
     */
    private void showProgressDialog(boolean cancelable) {
        progDialog = new ProgressDialog(main);
        progDialog.setMessage(getResources().getString(R.string.online_loading));
        progDialog.setCancelable(cancelable);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                progressCanceled = true;
            }
        });
        progDialog.show();
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Every returning activity first closes any progress dialog still showing.
        if (progDialog != null && progDialog.isShowing()) progDialog.dismiss();
        switch (request) {
            case RC_SELECT_PLAYERS:
                // Back from the player picker: a non-OK result ends here; otherwise a cancelable
                // dialog shows while the room is created.
                if (response != Activity.RESULT_OK) return;
                showProgressDialog(true);
                final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
                // Both counts default to 0; criteria are built only when the minimum is positive,
                // e.g. min 1 and max 1 give criteria (1, 1, 0).
                int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
                int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
                Bundle autoMatchCriteria;
                if (minAutoMatchPlayers > 0)
                    autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
                else autoMatchCriteria = null;

                RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
                roomConfigBuilder.addPlayersToInvite(invitees);
                roomConfigBuilder.setVariant(matchUpOption);
                if (autoMatchCriteria != null) roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);

                RoomConfig roomConfig = roomConfigBuilder.build();
                Games.RealTimeMultiplayer.create(client, roomConfig);
                main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            // Back from the waiting room: OK starts the game; a cancel or a left-room result
            // leaves the room. Both clear the screen-on flag; any other result changes nothing.
            case RC_WAITING_ROOM:
                if (response == Activity.RESULT_OK) {
                    main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    startGameScreen();
                    break;
                } else if (response == Activity.RESULT_CANCELED) {
                    Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
                    main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                } else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
                    main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                break;
            case RC_INVITATION_INBOX:
                // A non-OK inbox result reloads the invitations with the activity as result
                // callback.
                if (response != Activity.RESULT_OK) {
                    Games.Invitations.loadInvitations(client).setResultCallback(main);
                    break;
                }
                Invitation invitation = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);
                if (invitation != null) {
                    showProgressDialog(true);
                    // Assigns the roomConfig local declared in the select-players case, since all
                    // switch cases share one block scope. The invitation's variant overrides the
                    // local choice, so both players play the same mode.
                    roomConfig = makeBasicRoomConfigBuilder().setInvitationIdToAccept(invitation.getInvitationId()).setVariant(invitation.getVariant()).build();
                    matchUpOption = invitation.getVariant();
                    UtilityData.setMatchOption(matchUpOption);
                    Games.RealTimeMultiplayer.join(client, roomConfig);
                    main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
        }
    }

    /**
     * Same join as an inbox acceptance, but for an invitation that arrived in the fragment
     * arguments; it needs a connected client.
     */
    private void acceptInvitation(Invitation inv) {
        if (client != null && client.isConnected()) {
            showProgressDialog(true);
            RoomConfig roomConfig = makeBasicRoomConfigBuilder().setInvitationIdToAccept(inv.getInvitationId()).setVariant(inv.getVariant()).build();
            matchUpOption = inv.getVariant();
            UtilityData.setMatchOption(matchUpOption);
            Games.RealTimeMultiplayer.join(client, roomConfig);
            main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else Toast.makeText(main, getString(R.string.err_notsigned), Toast.LENGTH_SHORT).show();
    }

    /**
     * The status code is not checked here; openWaitingRoom handles both success and failure.
     */
    @Override
    public void onRoomCreated(int statusCode, Room room) {
        openWaitingRoom(room);
    }

    /**
     * Both room callbacks open the waiting room for the new room, or leave it if the user
     * cancelled meanwhile.
     */
    private void openWaitingRoom(Room room) {
        // Stored before the intent is requested so the waiting-room result can leave this room.
        this.room = room;
        try {
            // With Integer.MAX_VALUE as the minimum, the waiting room does not start the game
            // early; it waits for all participants.
            Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(client, room, Integer.MAX_VALUE);
            // If the user cancelled while the room was being created, the room is left, the flag
            // is reset for the next attempt and the screen may turn off again.
            if (!progressCanceled) startActivityForResult(i, RC_WAITING_ROOM);
            else {
                progressCanceled = false;
                if (room != null) Games.RealTimeMultiplayer.leave(client, this, room.getRoomId());
                main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
            // Any failure opening the waiting room is reported as a network error, the progress
            // dialog is closed, and the cancel and screen-on flags are reset.
            e.printStackTrace();
            Toast.makeText(main, getString(R.string.err_network), Toast.LENGTH_SHORT).show();
            if (progDialog != null && progDialog.isShowing()) progDialog.dismiss();
            progressCanceled = false;
            main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {
        openWaitingRoom(room);
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {

    }

    /**
     * A failed connection closes the dialog, lets the screen turn off and shows an error toast;
     * the room is stored whatever the status.
     */
    @Override
    public void onRoomConnected(int statusCode, Room room) {
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            if (progDialog != null && progDialog.isShowing()) progDialog.dismiss();
            main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Toast.makeText(main, getString(R.string.err_creating), Toast.LENGTH_SHORT).show();

        }
        this.room = room;
    }

    /**
     * Each call makes a new referee that receives this room's messages and peer status changes,
     * while the fragment gets room lifecycle callbacks.
     */
    public RoomConfig.Builder makeBasicRoomConfigBuilder() {
        ref = new OnlineReferee(client);
        RoomConfig.Builder builder = RoomConfig.builder(this);
        builder.setMessageReceivedListener(ref);
        builder.setRoomStatusUpdateListener(ref);
        return builder;
    }

    private void startGameScreen() {
        // Publishes the referee through the application object so the game screen can reach it.
        app.ref = ref;
        // The referee gets the room and prepares the game on a background thread while the game
        // activity starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ref.room = room;
                ref.prepareGame();
            }
        }).start();
        int n;
        // Board size from the variant: options 1, 3 and 5 use 5, options 2 and 4 use 4, and 6 to 8
        // use their own number. Any other value, such as the initial 0, falls back to 4.
        switch (matchUpOption) {
            case 1:
            case 3:
            case 5:
                n = 5;
                break;
            case 2:
            case 4:
                n = 4;
                break;
            case 6:
                n = 6;
                break;
            case 7:
                n = 7;
                break;
            case 8:
                n = 8;
                break;
            default:
                n = 4;
        }
        // Passes the board size, the current player's display name and the opponent label to the
        // game screen.
        main.animatedStartActivity(OnlineScreen.class, n, Games.Players.getCurrentPlayer(client).getDisplayName(), getString(R.string.play_opp));
    }

    /**
     * Shows the icon and fades it from full to 0.2 alpha over 500 ms, then back, forever.
     */
    public void startAnimation() {
        notif.setVisibility(View.VISIBLE);
        Animation notifAnimation = new AlphaAnimation(1.0f, 0.2f);
        notifAnimation.setDuration(500);
        notifAnimation.setInterpolator(new LinearInterpolator());
        notifAnimation.setRepeatCount(Animation.INFINITE);
        notifAnimation.setRepeatMode(Animation.REVERSE);
        notif.startAnimation(notifAnimation);
    }

    /**
     * Hides the icon and drops its running animation.
     */
    public void stopAnimation() {
        notif.setVisibility(View.GONE);
        notif.clearAnimation();
    }
}
