/*
 * Feeds a RecyclerView one row per name in a single MapsItem's images array. Each row is inflated
 * from image_fragment, whose child 0 must be an ImageView and child 1 a TextView. Binding loads
 * the asset files/ plus that position's name into the image, and puts the item's title, chosen by
 * the same exact ru_RU test as MapsItem, into the text. All rows therefore share one title.
 */
package com.brivotra.cctvmod;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class RAdapter extends RecyclerView.Adapter<RAdapter.RViewHolder> {

    /**
     * Shared by all rows; every bind and count reads its images array and titles.
     */
    private MapsItem item;
    Locale ru = new Locale("ru", "RU");

    public static class RViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout view;
        public RViewHolder(ConstraintLayout v) {
            super(v);
            view = v;
        }
    }

    public RAdapter(MapsItem item) {
        this.item = item;
    }

    @Override
    public RAdapter.RViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.image_fragment, parent, false);
        return new RViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RViewHolder holder, int position) {
        if (holder.view.getContext().getResources().getConfiguration().locale.equals(ru))
            ((TextView) holder.view.getChildAt(1)).setText(item.title_ru);
        else
            ((TextView) holder.view.getChildAt(1)).setText(item.title_def);
        ((TextView) holder.view.getChildAt(1)).setTypeface(Typeface.createFromAsset(holder.view.getContext().getAssets(), "fonts/rRegular.ttf"));
        Drawable imageDrawable;
        try {
            // position indexes images directly, which is valid because getItemCount returns the
            // array's length. If an asset fails to open, the image view keeps whatever drawable it
            // held before.
            InputStream stream = holder.view.getContext().getAssets().open("files/"+item.images[position]);
            imageDrawable = Drawable.createFromStream(stream, null);
            stream.close();
            ((ImageView) holder.view.getChildAt(0)).setImageDrawable(imageDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return item.images.length;
    }
}
