/*
 * Binds a list of items to RecyclerView rows: subclasses supply the row layout and TextView ids,
 * and turn each item into texts. onCreateViewHolder inflates the layout and looks up each id once
 * into the ViewHolder, and onBindViewHolder puts text i into view i.
 */
package com.taldalio.CricketLiveLine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** A list of text rows: an item's texts fill its row's TextViews in order; a null text hides its view. */
public abstract class TextRowAdapter<T> extends RecyclerView.Adapter<TextRowAdapter.ViewHolder> {
    private final Context context;
    private final List<T> items;
    private final int rowLayout;
    private final int[] textIds;

    /**
     * textIds fixes the view order; texts() must return no more entries than there are ids.
     */
    TextRowAdapter(Context context, List<T> items, int rowLayout, int... textIds) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
        this.textIds = textIds;
    }

    abstract String[] texts(T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(rowLayout, parent, false), textIds);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String[] texts = texts(items.get(position));
        for (int i = 0; i < texts.length; i++) {
            holder.texts[i].setText(texts[i]);
            // Visibility is set on every bind, since a recycled holder may still hide a view from
            // its previous item.
            holder.texts[i].setVisibility(texts[i] == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView[] texts;

        ViewHolder(View row, int[] textIds) {
            super(row);
            texts = new TextView[textIds.length];
            for (int i = 0; i < textIds.length; i++) {
                texts[i] = row.findViewById(textIds[i]);
            }
        }
    }
}
