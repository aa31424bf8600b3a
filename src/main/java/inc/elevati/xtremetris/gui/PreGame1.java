/*
 * Collects the settings for a game against the computer and hands them to MainActivity to open the
 * matching game screen: a board size from five size toggles, a difficulty from three difficulty
 * toggles, and the player's name. The toggles in each group act like radio buttons. Turning one on
 * turns the others off and records its value in a field that the listeners and the start button
 * share. The start button reads those fields only when pressed, so a group left with nothing on is
 * caught there with a toast.
 */
package inc.elevati.xtremetris.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import inc.elevati.xtremetris.R;

public class PreGame1 extends Fragment {

    /**
     * Chosen board side from 4 to 8, or 0 while no size toggle is on; the start button turns it
     * into the game class.
     */
    private int n;
    /**
     * Chosen difficulty: 1 for low, 2 for medium, 3 for hard, or 0 while none is on; it is passed
     * on unchanged as the game's difficulty.
     */
    private int diff;
    private EditText pla1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts with no size chosen, matching the unchecked toggles fresh from the
        // layout.
        n = 0;
        View v = inflater.inflate(R.layout.fragment_pre_game1, container, false);
        final ToggleButton b4, b5, b6, b7, b8;
        b4 = (ToggleButton) v.findViewById(R.id.bn_4x4);
        b5 = (ToggleButton) v.findViewById(R.id.bn_5x5);
        b6 = (ToggleButton) v.findViewById(R.id.bn_6x6);
        b7 = (ToggleButton) v.findViewById(R.id.bn_7x7);
        b8 = (ToggleButton) v.findViewById(R.id.bn_8x8);
        final ToggleButton low = (ToggleButton) v.findViewById(R.id.bn_low);
        final ToggleButton har = (ToggleButton) v.findViewById(R.id.bn_har);
        final ToggleButton med = (ToggleButton) v.findViewById(R.id.bn_med);
        pla1 = (EditText) v.findViewById(R.id.name1);


        b4.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the other toggles off runs their own listeners, and any of them that was
                // on sets n to 0. That is why n is assigned last: switching from 5x5 to 4x4 passes
                // n through 0 and ends with it at 4.
                if(b4.isChecked()) {
                    b5.setChecked(false);
                    b6.setChecked(false);
                    b7.setChecked(false);
                    b8.setChecked(false);
                    n = 4;
                } else
                    n = 0;
            }
        });
        // The other size listeners follow the same pattern, each writing its own side length only
        // after clearing the rest.
        b5.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(b5.isChecked()){
                    b4.setChecked(false);
                    b6.setChecked(false);
                    b7.setChecked(false);
                    b8.setChecked(false);
                    n = 5;
                } else
                    n = 0;
            }
        });
        b6.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(b6.isChecked()){
                    b4.setChecked(false);
                    b5.setChecked(false);
                    b7.setChecked(false);
                    b8.setChecked(false);
                    n = 6;
                } else
                    n = 0;
            }
        });
        b7.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(b7.isChecked()){
                    b4.setChecked(false);
                    b5.setChecked(false);
                    b6.setChecked(false);
                    b8.setChecked(false);
                    n = 7;
                } else
                    n = 0;
            }
        });
        b8.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(b8.isChecked()){
                    b4.setChecked(false);
                    b5.setChecked(false);
                    b6.setChecked(false);
                    b7.setChecked(false);
                    n = 8;
                } else
                    n = 0;
            }
        });

        // Difficulty toggles use the same pattern as the sizes, with diff set after the other two
        // are turned off so that their reset to 0 does not win.
        low.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(low.isChecked()) {
                    med.setChecked(false);
                    har.setChecked(false);
                    diff = 1;
                } else
                    diff = 0;
            }
        });
        med.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(med.isChecked()) {
                    low.setChecked(false);
                    har.setChecked(false);
                    diff = 2;
                } else
                    diff = 0;
            }
        });

        har.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(har.isChecked()) {
                    med.setChecked(false);
                    low.setChecked(false);
                    diff = 3;
                } else
                    diff = 0;
            }
        });


        v.findViewById(R.id.bn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Difficulty is checked before size, so with neither chosen only the difficulty
                // error shows.
                if(diff==0){
                    Toast.makeText(getActivity(), getString(R.string.err_cpu), Toast.LENGTH_SHORT).show();
                } else {
                    // Size picks the game class; the name typed so far goes in as the first player
                    // and null as the second, since this screen has only one name field.
                    switch (n) {
                        case 4:
                            ((MainActivity) getActivity()).animatedStartActivity(Game4x4.class, diff, pla1.getText().toString(), null);
                            break;
                        case 5:
                            ((MainActivity) getActivity()).animatedStartActivity(Game5x5.class, diff, pla1.getText().toString(), null);
                            break;
                        case 6:
                            ((MainActivity) getActivity()).animatedStartActivity(Game6x6.class, diff, pla1.getText().toString(), null);
                            break;
                        case 7:
                            ((MainActivity) getActivity()).animatedStartActivity(Game7x7.class, diff, pla1.getText().toString(), null);
                            break;
                        case 8:
                            ((MainActivity) getActivity()).animatedStartActivity(Game8x8.class, diff, pla1.getText().toString(), null);
                            break;
                        // n is 0 here when the size toggle was switched off again or never
                        // switched on.
                        default:
                            Toast.makeText(getActivity(), getResources().getString(R.string.err_size), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
        return v;
    }

}
