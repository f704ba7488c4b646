/*
 * Shows CarouselItems as a horizontal RecyclerView of images. The constructor sets a horizontal
 * LinearLayoutManager and an inline adapter that reads the view's own items list. setList replaces
 * that list's contents and refreshes the adapter.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.models.CarouselItem;

import java.util.ArrayList;

/**
 * A horizontal strip of photos as high as the view, each its large image (the small one first).
 */
public class CarouselView extends RecyclerView {

    private final ArrayList<CarouselItem> items = new ArrayList<>();

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // Full height with wrapped width and adjustViewBounds lets each image's width
                // follow its aspect ratio at the view's height; the padding of 4 is in pixels.
                image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                image.setAdjustViewBounds(true);
                image.setPadding(4, 0, 4, 0);
                return new ViewHolder(image) { };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                CarouselItem item = items.get(position);
                // The small image loads as a thumbnail that shows until the large one arrives; the
                // cast holds because onCreateViewHolder only makes ImageViews.
                Glide.with(getContext()).load(item.getLarge())
                        .thumbnail(Glide.with(getContext()).load(item.getSmall()))
                        .into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    public void setList(ArrayList<CarouselItem> list) {
        // The list is copied, so later changes to the caller's list are not shown until setList
        // runs again.
        items.clear();
        items.addAll(list);
        getAdapter().notifyDataSetChanged();
    }
}
