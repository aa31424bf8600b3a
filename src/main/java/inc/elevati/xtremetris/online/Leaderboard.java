/*
 * Shows the online leaderboard and keeps the player's score in the database. On open it reads the
 * 100 entries with the most points once and fills the list through LeaderAdapter, showing a
 * loading dialog until the read ends. A failed read or a cancelled dialog leads back to
 * MainActivity. The static pushValue updates the score held in MainActivity, floors it at 1000,
 * unlocks at most one score achievement through checkObj, and writes the name and points under the
 * player's id. Both paths need the database reference from the application object: without it the
 * screen returns at once to MainActivity and pushValue writes nothing.
 */
package inc.elevati.xtremetris.online;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.utilities.ActivitySwitcher;
import inc.elevati.xtremetris.utilities.LeaderAdapter;
import inc.elevati.xtremetris.utilities.UtilityData;

public class Leaderboard extends Activity {

    /**
     * Loading dialog. It is dismissed on success and cancelled on failure or by the back key, and
     * cancelling it closes the screen.
     */
    private ProgressDialog progDialog;
    /**
     * Kept so onDestroy can remove placesListener from the same query.
     */
    private Query firstPlaces;
    private ChildEventListener placesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        //Font setting
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/outrun.otf");
        TextView title = (TextView)findViewById(R.id.tv_lead_title);
        title.setTypeface(font);

        //Reading reference
        DatabaseReference dbRef = ((UtilityData) getApplication()).dbRef;

        // No database reference: go back with recreateClient true, so MainActivity receives online
        // false and first true.
        if(dbRef==null){
            exit(true);
        } else {

            //Firsts leaderboard's positions query
            firstPlaces = dbRef.orderByChild("points").limitToLast(100);

            //Show loading dialog
            showProgressDialog();

            //Query one-shot execution
            firstPlaces.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    //Hide loading dialog
                    if (progDialog != null && progDialog.isShowing())
                        progDialog.dismiss();

                    //Set loaded data on custom list adapter...
                    ListView lista = (ListView) findViewById(R.id.list_leaderboard);
                    // getChildren yields the entries in the query's order, so the adapter receives
                    // them from lowest to highest points.
                    lista.setAdapter(new LeaderAdapter(Leaderboard.this, dataSnapshot.getChildren()));
                }

                // A failed read tells so and leaves, as cancelling the loading dialog does
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if (progDialog != null && progDialog.isShowing()) {
                        Toast.makeText(Leaderboard.this, R.string.err_network, Toast.LENGTH_SHORT).show();
                        // cancel, unlike dismiss, runs the cancel listener set in
                        // showProgressDialog and so calls exit(false). The showing check stops a
                        // read that fails after the user has already left from toasting again.
                        progDialog.cancel();
                    }
                }
            });

            //Listener of children data modifications, removed in onDestroy
            placesListener = firstPlaces.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // placesListener is set only in the branch that also sets firstPlaces, so a non-null
        // listener means the query exists. After exit(true) both are null and nothing is removed.
        if (placesListener != null)
            firstPlaces.removeEventListener(placesListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //Show animated screen
        ActivitySwitcher.animationIn(findViewById(R.id.container), getWindowManager());
        super.onResume();
    }

    /**
     * Method to add actual player row in leaderboard.
     */
    public void addMeInRank(){
        findViewById(R.id.row_container_last).setVisibility(View.VISIBLE); //Current player row becomes visible
        TextView name = (TextView) findViewById(R.id.tv_row_name_last);
        TextView points = (TextView) findViewById(R.id.tv_row_points_last);
        name.setText(MainActivity.uname);
        points.setText(Long.toString(MainActivity.points));
    }

    /**
     * Method to keep leaderboard updated, adding points to actual player score.
     * @param points new points to put in
     * @param app application singleton
     */
    public static void pushValue(int points, Application app) {
        //Reading reference
        DatabaseReference dbRef = ((UtilityData) app).dbRef;

        if(dbRef!=null) {

            String playerId = MainActivity.uid;
            String name = MainActivity.uname;

            // The score never drops below 1000. From 1020, adding -50 gives 970, so the score
            // becomes 1000; adding 30 instead gives 1050.
            if (MainActivity.points + points >= 1000L) {
                //Adding new points to old-player score
                MainActivity.points += points;
            } else {
                //Resetting player's points to default points amount
                MainActivity.points = 1000L;
            }
            // Taken after the update so the achievement check and the database write use the same
            // value.
            long savingPoints = MainActivity.points;

            checkObj(savingPoints, app);

            //Updating child of actual player in leaderboard
            dbRef.child(playerId).child("name").setValue(name);
            // Name and points are written as two separate values under the player's id rather than
            // as one object.
            dbRef.child(playerId).child("points").setValue(savingPoints);

        }
    }

    /**
     * Method to manage achievements
     * @param p reference to actual points score
     * @param app application singleton
     */
    private static void checkObj(long p, Application app) {
        GoogleApiClient client = ((UtilityData) app).client;
        // Achievements are skipped when the games client is missing or not connected; the score is
        // still written.
        if(client!=null && client.isConnected()){
            // The else-if chain unlocks only the highest tier the score passes, and each bound is
            // strict. For example, 1350 unlocks the above-1300 achievement, 1050 unlocks none, and
            // 1051 unlocks the lowest.
            if(p>1500L){
                Games.Achievements.unlock(client, "CgkI4e_bn7IIEAIQDQ");
            } else if(p>1400L){
                Games.Achievements.unlock(client, "CgkI4e_bn7IIEAIQDA");
            } else if(p>1300L){
                Games.Achievements.unlock(client, "CgkI4e_bn7IIEAIQCw");
            } else if(p>1200L){
                Games.Achievements.unlock(client, "CgkI4e_bn7IIEAIQCg");
            } else if(p>1100L){
                Games.Achievements.unlock(client, "CgkI4e_bn7IIEAIQCQ");
            } else if(p>1050L){
                Games.Achievements.unlock(client, "CgkI4e_bn7IIEAIQCA");
            }
        }
    }

    @Override
    public void onBackPressed() {
        exit(false);
    }

    /**
     * Method for showing "loading..." dialog.
     */
    private void showProgressDialog() {

        progDialog = new ProgressDialog(this);
        progDialog.setMessage(getResources().getString(R.string.online_loading));
        // The back key can cancel the dialog, but a touch outside it cannot.
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Close the activity
                exit(false);
            }
        });
        progDialog.show();
    }

    /**
     * Method to activate main-screen and finish current activity.
     * @param recreateClient if client needs to be recreated
     */
    private void exit(boolean recreateClient){
        Intent i = new Intent(this, MainActivity.class);
        // Leaving normally tells MainActivity it is online and not a first start; the no-database
        // path flips both flags.
        i.putExtra("online", !recreateClient);
        i.putExtra("first",  recreateClient);
        startActivity(i);
        // finish runs on a new thread half a second after MainActivity is started, so this screen
        // stays open until then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }).start();
    }
}
