/*
 * Adapter over two parallel arrays, where paths[i] and names[i] describe the same saved picture.
 * Each cell decodes its file again on every getView call, at reduced size, and uses the name as
 * the image's content description.
 */
package org.dalmevia.dalmevia.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.dalmevia.dalmevia.R;

// The My Creation grid: each cell shows a saved picture, scaled down
public class MyCreationAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] paths;
    private final String[] names;

    public MyCreationAdapter(Activity activity, String[] paths, String[] names) {
        this.activity = activity;
        this.paths = paths;
        this.names = names;
    }

    @Override
    public int getCount() {
        // A null paths array counts as an empty grid instead of failing.
        return paths == null ? 0 : paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cell is inflated only when no recycled one is offered. A recycled cell just gets a
            // new picture and description.
            convertView = activity.getLayoutInflater().inflate(R.layout.mycreation_item, parent, false);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel in each direction. A 4000x3000 photo
        // therefore decodes to 1000x750, a sixteenth of the memory.
        options.inSampleSize = 4;
        ImageView image = (ImageView) convertView.findViewById(R.id.img_creation);
        image.setImageBitmap(BitmapFactory.decodeFile(paths[position], options));
        image.setContentDescription(names[position]);
        return convertView;
    }
}
