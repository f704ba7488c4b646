package com.norvario.core.base.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Vector;

/**
 * A RecyclerView adapter over a list of items, with filtering. The constructor attaches the
 * adapter to its recycler (with a vertical layout manager when it has none).
 */
public abstract class BaseAdapter<VH extends BaseViewHolder, T> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected RecyclerView recyclerView;
    protected int layoutRes;
    /**
     * Every item, filtered or not: the list handed in, so changes the caller makes to it show
     * after notifyDataSetChanged.
     */
    protected Vector<T> allItems;
    /**
     * The items shown: allItems itself, or a copy of those in the current filter.
     */
    protected Vector<T> items;
    private String constraint = "";

    public BaseAdapter(Context context, RecyclerView recyclerView, List<T> items, int layoutRes) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.layoutRes = layoutRes;
        this.allItems = items instanceof Vector ? (Vector<T>) items : new Vector<>(items != null ? items : new Vector<T>());
        this.items = this.allItems;
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context != null ? context : recyclerView.getContext()));
            }
            recyclerView.setAdapter(this);
        }
    }

    protected abstract VH instantiateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBind(VH holder, T item, int position);

    /**
     * Whether an item matches a filter text. Without an override every item does.
     */
    protected boolean inFilter(T item, String constraint) {
        return true;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VH holder = instantiateViewHolder(parent, viewType);
        // Holders may reset their fields after the super constructor has looked them up.
        holder.bindViews();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBind(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shows only the items in the filter; an empty text shows them all.
     */
    public void filter(String constraint) {
        this.constraint = constraint == null ? "" : constraint;
        if (this.constraint.isEmpty()) {
            items = allItems;
        } else {
            items = new Vector<>();
            for (T item : allItems) {
                if (inFilter(item, this.constraint)) items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(Vector<T> newItems) {
        allItems = newItems != null ? newItems : new Vector<>();
        filter(constraint);
    }

    public void append(List<T> more) {
        allItems.addAll(more);
        filter(constraint);
    }

    /**
     * Inflates the adapter's row layout.
     */
    protected View getView(ViewGroup parent) {
        return inflate(layoutRes, parent);
    }

    protected View inflate(int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }
}
