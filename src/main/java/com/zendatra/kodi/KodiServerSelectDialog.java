/*
 * Shows a dialog listing Kodi hosts while a KodiDiscoveryService scans, and reports the user's
 * choice through one callback. show builds a fresh adapter and discovery service, shows the
 * dialog, then starts discovery, which was handed the adapter. Picking a row stops discovery,
 * dismisses and passes that host; cancelling stops discovery and passes null instead.
 */
package com.zendatra.kodi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendatra.interfaces.ActionCallbackInterface;

public class KodiServerSelectDialog {
	private KodiServerListAdapter adapter_;
	private KodiDiscoveryService discovery_;
	private AlertDialog.Builder builder_;
	private AlertDialog dialog_;
	private Activity context_;
	private ActionCallbackInterface<KodiHost> callback_;

	public KodiServerSelectDialog(Activity context,
			ActionCallbackInterface<KodiHost> callback) {
		context_ = context;
		callback_ = callback;
	}

	public void show() {
		adapter_ = new KodiServerListAdapter(context_.getLayoutInflater());
		discovery_ = new KodiDiscoveryService(adapter_, context_);

		createDialog();
		discovery_.discoverServices();
	}

	private void createDialog() {
		builder_ = new AlertDialog.Builder(context_);
		builder_.setTitle(R.string.scanning);

		initView();
		addCancelButton();

		// dialog_ is set only here, and the row click handler that dismisses it can only fire
		// after the dialog is shown.
		dialog_ = builder_.show();
	}

	private void initView() {
		View listView = View.inflate(context_,
				R.layout.dialog_kodi_discover, null);
		builder_.setView(listView);

		final ListView list = listView.findViewById(R.id.list);
		list.setAdapter(adapter_);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Discovery stops before the callback, so no scanning continues once a host is
				// chosen.
				discovery_.stopDiscovery();
				dialog_.dismiss();

				if (callback_ != null) {
					callback_.onCallback(adapter_.getItem(position));
				}
			}
		});

	}

	private void addCancelButton() {
		builder_.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface di, final int which) {
						di.dismiss();
						// Dismissing does not fire the cancel listener, so cancel is called here
						// explicitly.
						cancel();
					}
				});
		// The back key and a touch outside cancel the dialog the same way.
		builder_.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(final DialogInterface di) {
				cancel();
			}
		});
	}

	private void cancel() {
		discovery_.stopDiscovery();

		if (callback_ != null) {
			callback_.onCallback(null);
		}
	}
}
