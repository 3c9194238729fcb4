/*
 * Shows a horizontal list of drawable resource ids, loading each into a frame_img view, and
 * reports the position of a tapped item to the OnclickBG callback given at construction. BlurImage
 * builds the id list and uses the reported position to look up the same list. getItemCount follows
 * the list size.
 */
package com.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.commonlib.R;

import java.util.ArrayList;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    Context context;
    OnclickBG onclickBG;
    ArrayList<Integer> frameIds;


    public FrameAdapter(ArrayList<Integer> frameIds, Context context,OnclickBG onclickBG) {
        this.frameIds = frameIds;
        this.context = context;
        this.onclickBG = onclickBG;

    }

    @Override
    public FrameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(frameIds.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.getImage());
        // The callback gets the position captured at bind time. With a list that never changes,
        // that position always points at the tapped id.
        holder.frameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onclickBG.onClickBG(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return frameIds.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView frameImage;

        public ViewHolder(View view) {
            super(view);

            frameImage = view.findViewById(R.id.frame_img);

        }

        public ImageView getImage() {
            return frameImage;
        }
    }

    /**
     * Implemented by the owner, which maps the position back to its own id list.
     */
    public interface OnclickBG {
        void onClickBG(int pos);
    }
}
