/*
 * Renders seasons in a spinner. getView builds the closed row from season_spinner_item, and
 * getDropDownView builds each open row from season_spinner_dropdown_item; both put the season name
 * in item_name. Each method reuses the recycled view when one is given and inflates a new one
 * otherwise.
 */
package ca.zenvazo.mobile.tvecore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.zenvazo.mobile.tvecore.data.Season;
import ca.zenvazo.spacego.R;

import java.util.List;

public class SeasonAdapter extends ArrayAdapter<Season> {

    /**
     * Kept to reach the layout inflater service when no recycled view is passed in.
     */
    private Context context;

    public SeasonAdapter(Context context, int textViewResourceId, List<Season> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.season_spinner_item, parent, false);
        }

        Season season = getItem(position);

        // A null season, or a layout without item_name, leaves the row's text unchanged; for a
        // recycled view, that text is the previous season's name.
        if(season != null)
        {
            TextView myTextView = (TextView) v.findViewById(R.id.item_name);
            if (myTextView != null) {
                myTextView.setText(season.getName());
            }
        }

        return v;

    }

    /**
     * Same steps as getView but with the dropdown layout, so the open list can look different from
     * the closed spinner.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent){

        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.season_spinner_dropdown_item, parent, false);
        }

        Season season = getItem(position);

        if(season != null) {
            TextView myTextView = (TextView) v.findViewById(R.id.item_name);

            if (myTextView != null) {
                myTextView.setText(season.getName());
            }
        }

        return v;

    }

}
