/*
 * Shows cues in a RecyclerView, marking the active cue's row and coloring every match of the
 * list's filter. setData swaps in a new cue list, setPosition moves the active cue with playback
 * and redraws only when it changes, and row taps are handed to a ClickListener together with the
 * tapped cue. Binding a row also records the list position of the active cue for getLastActive.
 */
package com.zendatra.subtitlesync.sub;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatra.interfaces.ClickListener;
import com.zendatra.subtitlesync.R;
import com.zendatra.subtitlesync.captions.TimedText;
import com.zendatra.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleListAdapter extends RecyclerView.Adapter<CueViewHolder> {
    private static final String COLOR_HIGHLIGHT = "#f7ca18";
    private static final String COLOR_HIGHLIGHT_2 = "#FF00FF";
    private static final String COLOR_TIME = "#757d75";
    private final Activity activity_;
    private Integer lastActive_;
    private CuesWithTime data_;
    private ClickListener clickListener_;
    private String filter_;

    public SubtitleListAdapter(Activity activity) {
        activity_ = activity;
        lastActive_ = null;
        data_ = new CuesWithTime();
        // An activity that implements ClickListener is registered here; any other listener has to
        // be set through setClickListener.
        if (activity_ instanceof ClickListener) {
            setClickListener((ClickListener) activity_);
        }
    }

    @Override
    public CueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.subtitle_item, parent, false);
        return new CueViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(CueViewHolder holder, int position) {
        TimedText cue = data_.get(position);
        bindViewHolder(holder, cue);
    }

    protected void bindViewHolder(CueViewHolder holder, TimedText cue) {
        String item = getItemText(cue);
        Integer active = data_.getActive();
        // Compares the active cue index with the cue's own index, not its row position, so rows of
        // a filtered list are matched by cue.
        boolean isActive = active != null && active == cue.getIndex();
        // Records the active cue's list position when its row is bound; setData resets it.
        if (isActive) {
            lastActive_ = data_.indexOf(cue);
        }
        int backgroundColor = isActive ? R.color.itemActive : R.color.itemInactive;
        holder.setBackground(getColor(backgroundColor));
        holder.findTextView(R.id.cue_text).setText(Html.fromHtml(item));
        holder.findTextView(R.id.cue_time).setText(cue.getFormattedTime(data_.getOffset()));
    }

    private int getColor(int id) {
        return activity_.getResources().getColor(id);
    }

    private String getItemText(TimedText cue) {
        String text = cue.getText();
        if (StringUtils.isBlank(data_.getFilter())) {
            return text;
        }

        boolean hasHighlight = data_.getHighlight() != null && data_.getHighlight().equals(cue);
        // The filter is trimmed and quoted so it matches as literal text, ignoring case. With
        // filter "cat", "Cat and cat" becomes two font-wrapped words, colored #f7ca18 on the
        // highlighted cue and #FF00FF elsewhere.
        Pattern pattern = Pattern.compile(Pattern.quote(data_.getFilter().trim()), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String highlightColor = hasHighlight ? COLOR_HIGHLIGHT : COLOR_HIGHLIGHT_2;
            // quoteReplacement keeps a dollar sign or backslash in the matched text from being
            // read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.format("<font color='%s'>%s</font>", highlightColor, matcher.group(0))));
        }
        matcher.appendTail(sb);
        text = sb.toString();

        return text;
    }

    public CuesWithTime getData() {
        return data_;
    }

    public void setClickListener(ClickListener clickListener) {
        clickListener_ = clickListener;
    }

    protected Activity getActivity() {
        return activity_;
    }

    @Override
    public int getItemCount() {
        if (data_ == null) {
            return 0;
        }
        return data_.size();
    }

    /**
     * The filter is stored on the list itself so getItemText reads it from there, and the recorded
     * active position stays cleared until the active row is bound again.
     */
    public void setData(CuesWithTime data, String filter) {
        data_ = data;
        data_.setFilter(filter);
        lastActive_ = null;
        notifyDataSetChanged();
    }

    /**
     * The position comes from the view holder, and the cue is looked up in the current list.
     */
    public void itemClicked(View view, int position) {
        if (clickListener_ != null) clickListener_.itemClicked(view, position, data_.get(position));
    }

    /**
     * Returns true only when a listener took the event.
     */
    public boolean itemLongClicked(View view, int position) {
        if (clickListener_ != null) {
            clickListener_.itemLongClicked(view, position, data_.get(position));
            return true;
        }
        return false;
    }

    public void setOffset(double offset) {
        data_.setOffset(offset);
    }


    /**
     * Only a change of active cue redraws: going from 4 to 5, from null to 4 or from 4 to null
     * refreshes every row, while 4 to 4 or null to null does nothing.
     */
    public void setPosition(long position) {
        Integer lastActive = data_.getActive();
        data_.setCurrentTime(position);
        Integer active = data_.getActive();

        if (lastActive == null && active == null) {
            return;
        }

        if (lastActive != null && active != null && lastActive.intValue() == active.intValue()) {
            return;
        }

        notifyDataSetChanged();
    }

    private void notifyItemChangedIfNotNull(Integer position) {
        if (position == null) {
            return;
        }
        notifyItemChanged(position);
    }

    public Integer getLastActive() {
        return lastActive_;
    }
}
