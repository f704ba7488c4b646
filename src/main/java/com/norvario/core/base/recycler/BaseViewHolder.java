package com.norvario.core.base.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row whose views are looked up in bindViews(), which runs when the holder is made and again
 * before it is first bound.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    public void bindViews() { }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }
}
