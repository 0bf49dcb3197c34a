/*
 * ArrayAdapter of EffectItem whose rows use a caller-chosen layout and show only each item's name.
 */
package org.dalmevia.dalmevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalmevia.dalmevia.R;
import org.dalmevia.dalmevia.utility.EffectItem;

// Shows each effect's name in the editor's effect list
public class ThemeGridAdapter extends ArrayAdapter<EffectItem> {
    /**
     * Kept here because getView inflates this layout itself.
     */
    private final int layout;

    public ThemeGridAdapter(Context context, int layout, ArrayList<EffectItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_effect_name)).setText(getItem(position).name);
        return convertView;
    }
}
