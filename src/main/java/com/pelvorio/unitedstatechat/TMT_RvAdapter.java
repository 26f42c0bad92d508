/*
 * Supplies the cells of the chatroom grid. Each cell's image box is sized from the screen, and its
 * picture is an asset file that Picasso loads from the path at the same position in roomImages.
 * Screen metrics are read once in the constructor, so every bound cell gets the same box size.
 */
package com.pelvorio.unitedstatechat;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid adapter that loads asset images with Picasso. The item count comes from roomNames,
 * but images come from roomImages, so the list must have at least as many entries as the
 * array.
 */
public class TMT_RvAdapter extends RecyclerView.Adapter<TMT_RvAdapter.MyViewHolder> {


    private String[] roomNames;
    private LayoutInflater inflater;
    Context context;
    WindowManager wm;
    Display display;
    DisplayMetrics metrics;
    int height;
    int width;
    ArrayList<String> roomImages = new ArrayList<>();

    public TMT_RvAdapter(Context context, ArrayList<String> roomImages, String[] roomNames) {
        inflater = LayoutInflater.from(context);
        this.roomNames = roomNames;
        this.context = context;

        this.roomImages = roomImages;
        wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The cell box is one third of the screen width and one fifth of its height. For example,
        // a 1080x1920 screen gives 360x384.
        width = metrics.widthPixels / 3;
        height = metrics.heightPixels / 5;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.tmt_rv_one, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        // Layout params are rebuilt on each bind, so recycled holders always get the computed
        // size, centred in their parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.ivrel.setLayoutParams(params);

        Picasso.get().load(Uri.parse("file:///android_asset/" + roomImages.get(position))).into(holder.iv);

    }

    @Override
    public int getItemCount() {
        return roomNames.length;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView iv, border;
        RelativeLayout ivrel;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            ivrel = itemView.findViewById(R.id.ivrel);
            // Scales a 331x314 box laid out for a 1080x1920 screen. Multiplying before dividing
            // keeps integer precision, so a 720x1280 screen gives 220x209.
            RelativeLayout.LayoutParams layoutParams_msg = new RelativeLayout.LayoutParams(331 * context.getResources().getDisplayMetrics().widthPixels / 1080, 314 * context.getResources().getDisplayMetrics().heightPixels / 1920);
            iv.setLayoutParams(layoutParams_msg);
        }
    }

}
