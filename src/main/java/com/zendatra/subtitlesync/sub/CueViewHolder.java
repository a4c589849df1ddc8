/*
 * Holds one subtitle row and forwards its taps to the owning SubtitleListAdapter with the row's
 * current adapter position, so the adapter looks up the cue itself.
 */
package com.zendatra.subtitlesync.sub;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.subtitlesync.R;

public class CueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final SubtitleListAdapter adapter_;

    public CueViewHolder(SubtitleListAdapter adapter, View view) {
        super(view);
        adapter_ = adapter;
        // A tap on the sync area reaches itemClicked through onClick, while a tap on the play area
        // goes to itemLongClicked.
        view.findViewById(R.id.sync_container).setOnClickListener(this);
        view.findViewById(R.id.play_container).setOnClickListener(e -> adapter.itemLongClicked(e, getAdapterPosition()));
    }

    public void setBackground(int color) {
        itemView.setBackgroundColor(color);
    }

    @Override
    public void onClick(View view) {
        adapter_.itemClicked(view, getAdapterPosition());
    }

    protected TextView findTextView(int id) {
        return itemView.findViewById(id);
    }
}
