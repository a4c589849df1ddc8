/*
 * List adapter that shows KodiHost entries as single TextViews, each row's text taken from the
 * host's toString. The list is replaced by updateEntries or grown by add, and both notify the
 * attached view so it redraws.
 */
package com.zendatra.kodi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class KodiServerListAdapter extends BaseAdapter {
	private List<KodiHost> entries_;
	private LayoutInflater inflater_;

	public KodiServerListAdapter(LayoutInflater inflater) {
		entries_ = new ArrayList<KodiHost>();
		inflater_ = inflater;
	}

	@Override
	public int getCount() {
		return entries_.size();
	}

	@Override
	public KodiHost getItem(int i) {
		return entries_.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the id, so ids shift when the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TextView text = getCreateView(view, viewGroup);
		text.setText(getItem(i).toString());
		return text;
	}

	protected TextView getCreateView(View view, ViewGroup viewGroup) {
		// Inflates a new row only when no recycled view is offered.
		if (view == null) {
			return (TextView) inflater_.inflate(
					R.layout.dialog_kodi_server_list, viewGroup, false);
		}

		return (TextView) view;
	}

	public void updateEntries(List<KodiHost> entries) {
		entries_ = entries;
		this.notifyDataSetChanged();
	}

	public void add(KodiHost host) {
		if (entries_ == null) {
			entries_ = new ArrayList<KodiHost>();
		}

		entries_.add(host);
		this.notifyDataSetChanged();
	}

	public List<KodiHost> getHosts() {
		return entries_;
	}

}
