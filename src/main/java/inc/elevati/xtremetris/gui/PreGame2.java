/*
 * Collects the settings for a game between two people and asks MainActivity to open the matching
 * game screen: a board size from five size toggles plus the two player names. The size toggles act
 * like radio buttons, each turning the others off and storing its side length in n, which the
 * start button reads when pressed. Unlike the single-player setup there is no difficulty to pick;
 * 0 is passed in its place.
 */
package inc.elevati.xtremetris.gui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import inc.elevati.xtremetris.R;

public class PreGame2 extends Fragment {

    /**
     * Chosen board side from 4 to 8, or 0 when no size toggle is on.
     */
    private int n;
    private EditText pla1;
    private EditText pla2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset with each new view so a side picked in an earlier view does not carry over to the
        // fresh, unchecked toggles.
        n = 0;
        View v = inflater.inflate(R.layout.fragment_pre_game2, container, false);
        final ToggleButton b4, b5, b6, b7, b8;
        b4 = (ToggleButton) v.findViewById(R.id.bn_4x4);
        b5 = (ToggleButton) v.findViewById(R.id.bn_5x5);
        b6 = (ToggleButton) v.findViewById(R.id.bn_6x6);
        b7 = (ToggleButton) v.findViewById(R.id.bn_7x7);
        b8 = (ToggleButton) v.findViewById(R.id.bn_8x8);
        pla1 = (EditText) v.findViewById(R.id.name1);
        pla2 = (EditText) v.findViewById(R.id.name2);

        Button start = (Button) v.findViewById(R.id.bn_start);

        b4.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // n is set only after the others are turned off, because any of them that was on
                // runs its own listener on the way and sets n back to 0. Going from 7x7 to 6x6, n
                // passes through 0 and ends at 6.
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

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Both names are read at the moment of the press, exactly as typed, and passed along
            // with 0 as the difficulty; an empty field gives an empty string, not null.
            switch (n) {
                case 4:
                    ((MainActivity) getActivity()).animatedStartActivity(Game4x4.class,0, pla1.getText().toString(), pla2.getText().toString());
                    break;
                case 5:
                    ((MainActivity) getActivity()).animatedStartActivity(Game5x5.class,0, pla1.getText().toString(), pla2.getText().toString());
                    break;
                case 6:
                    ((MainActivity) getActivity()).animatedStartActivity(Game6x6.class,0, pla1.getText().toString(), pla2.getText().toString());
                    break;
                case 7:
                    ((MainActivity) getActivity()).animatedStartActivity(Game7x7.class,0, pla1.getText().toString(), pla2.getText().toString());
                    break;
                case 8:
                    ((MainActivity) getActivity()).animatedStartActivity(Game8x8.class,0, pla1.getText().toString(), pla2.getText().toString());
                    break;
                // Reached when no size is on, including after the chosen toggle was pressed again
                // to turn it off.
                default:
                    Toast.makeText(getActivity(), getString(R.string.err_size), Toast.LENGTH_SHORT).show();
                    break;
            }

            }
        });
        return v;
    }

}
