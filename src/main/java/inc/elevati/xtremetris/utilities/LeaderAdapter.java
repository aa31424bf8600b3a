/*
 * Turns leaderboard database snapshots into list rows. The constructor reads each child's name and
 * points, flags the row whose key equals the current user's uid, then reverses the order. getView
 * binds one row to a recycled or newly inflated layout and highlights the user's own row.
 */
package inc.elevati.xtremetris.utilities;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import inc.elevati.xtremetris.R;
import inc.elevati.xtremetris.gui.MainActivity;
import inc.elevati.xtremetris.online.Leaderboard;

import java.util.ArrayList;
import java.util.Collections;

public class LeaderAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Row> righe;

    private boolean meInRank;

    /**
     * When no snapshot key matches the user's uid, the context is cast to Leaderboard, so in that
     * case it must be one.
     */
    public LeaderAdapter(Context ctx, Iterable<DataSnapshot> data){
        this.context = ctx;
        righe = new ArrayList<>();
        for (DataSnapshot postSnapshot : data) {
            String name = (String) postSnapshot.child("name").getValue();
            // Firebase returns whole numbers as Long; a missing points child gives null, and
            // unboxing that null throws.
            long points = (long) postSnapshot.child("points").getValue();
            Row row = new Row(name, points);
            if(MainActivity.uid.equals(postSnapshot.getKey())) {
                row.me = true;
                meInRank = true;
            }
            righe.add(row);
        }
        if(!meInRank)
            ((Leaderboard)(context)).addMeInRank();
        // Reversing flips the snapshot order, so results delivered in ascending points are shown
        // highest first.
        Collections.reverse(righe);
    }


    @Override
    public int getCount() {
        return righe.size();
    }

    @Override
    public Object getItem(int pos) {
        return righe.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup p) {
        View vi = v;
        // Only a null convertView is inflated, with attachToRoot false because the list attaches
        // the row itself.
        if(v == null){
            LayoutInflater mInflater = LayoutInflater.from(context);
            vi = mInflater.inflate(R.layout.row_layout, p, false);
        }
        TextView name = (TextView) vi.findViewById(R.id.tv_row_name);
        TextView points = (TextView) vi.findViewById(R.id.tv_row_points);
        TextView index = (TextView) vi.findViewById(R.id.tv_row_index);
        // Ranks are one-based: position 0 shows as "1)".
        index.setText((pos+1) + ")");

        Row r = righe.get(pos);
        name.setText(r.name);
        points.setText(String.valueOf(r.points));
        // Both branches set the background because a recycled view may still carry the highlight
        // from an earlier row.
        if(r.me)
            vi.findViewById(R.id.row_container).setBackgroundColor(Color.parseColor("#5555FF55"));
        else
            vi.findViewById(R.id.row_container).setBackgroundColor(Color.TRANSPARENT);
        return vi;
    }

    private class Row{

        String name;
        long points;

        boolean me;

        private Row(String name, long points){
            this.name = name;
            this.points = points;
        }
    }
}
