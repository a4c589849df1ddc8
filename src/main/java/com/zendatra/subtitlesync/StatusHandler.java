/*
 * Keeps one status code for the connection to a KODI server and turns it into either a message in
 * the empty view or the normal subtitle screen. updateStatus takes connection, playback and
 * subtitle flags from each poll and sets a new status. It redraws only when the status actually
 * changes. updateMessage maps the code to a text and a tap action, and showMessage switches the
 * views. setLoadingSubtitles and setLoadingDone mark the start and end of a download, and reset()
 * sets the starting state. The constructor looks the views up at once, so the activity's layout
 * must already be in place.
 */
package com.zendatra.subtitlesync;

import android.view.View;
import android.widget.TextView;

public class StatusHandler {
    // The status codes
    private static final int STATUS_CONNECTING = 0;
    private static final int STATUS_NO_KODI_FOUND = 1;
    private static final int STATUS_DOWNLOADING = 2;
    private static final int STATUS_CONNECTED = 100;
    private static final int STATUS_CONNECTED_NO_SUBTITLES = 101;
    private static final int STATUS_CONNECTED_NOT_PLAYING = 102;
    private static final int STATUS_EMBEDDED = 103;
    private static final int STATUS_NO_KODI_DEFINED = -1;
    // The tap action codes
    private static final int STATUS_TAP_NONE = 0;
    /**
     * Chooses what a tap on the message opens. Only the no-server and not-found messages set one.
     */
    private static final int STATUS_TAP_SERVER = 1;
    private static final int STATUS_TAP_PREFERENCES = 2;
    // Status messages
    private static final String MSG_NO_SUBTITLES = "No subtitles for current video\n\nPlease select subtitles in KODI";
    private static final String MSG_DOWNLOADING = "Loading Subtitles...";
    private static final String MSG_NO_PLAYING = "Nothing playing on KODI";
    private static final String MSG_NO_KODI_FOUND = "Could not connect to a KODI server";
    private static final String MSG_NO_KODI_DEFINED = "No KODI servers found\n\nTap here to add your KODI server";
    private static final String MSG_CONNECTING = "Connecting...";
    private static final String MSG_EMBEDDED = "Embedded subtitles currently not supported";
    // The elements used
    private MainActivity activity_;
    private View subtitleList_;
    private TextView empty_;
    private View kodiOffsetContainer_;
    private View actionBar_;
    // The flags used to mark status
    private boolean connected_;
    private boolean playing_;
    private boolean subtitles_;
    private int status_;
    private int tapAction_;
    /**
     * Counts disconnected polls in a row. A connected poll or reset() sets it back to zero.
     */
    private int failed_;
    private boolean searching_;

    public StatusHandler(MainActivity activity) {
        activity_ = activity;
        init();
    }

    /**
     * findViewById gives null for views missing from the current layout, and the listener setup
     * below would then throw.
     */
    private void init() {
        // Get the status views
        empty_ = activity_.findViewById(R.id.empty_view);
        subtitleList_ = activity_.findViewById(R.id.subtitle_list);
        kodiOffsetContainer_ = activity_.findViewById(R.id.kodi_offset_container);
        actionBar_ = activity_.findViewById(R.id.action_bar_container);

        // Add a click listener to the empty view
        empty_.setOnClickListener(view -> {
            // tapAction_ is STATUS_TAP_NONE whenever no message shows, so taps on a hidden empty
            // view do nothing.
            if (tapAction_ == STATUS_TAP_SERVER) {
                activity_.showAddServer();
            }

            if (tapAction_ == STATUS_TAP_PREFERENCES) {
                activity_.showSettings();
            }
        });
    }

    /**
     * A status with no case here leaves the views as they are. STATUS_CONNECTED passes null, which
     * hides the message and brings back the subtitle views.
     */
    private void updateMessage() {
        switch (status_) {
            case STATUS_NO_KODI_DEFINED:
                showMessage(MSG_NO_KODI_DEFINED, STATUS_TAP_SERVER);
                break;
            case STATUS_NO_KODI_FOUND:
                showMessage(MSG_NO_KODI_FOUND, STATUS_TAP_PREFERENCES);
                break;
            case STATUS_CONNECTING:
                showMessage(MSG_CONNECTING);
                break;
            case STATUS_CONNECTED:
                showMessage(null);
                break;
            case STATUS_CONNECTED_NOT_PLAYING:
                showMessage(MSG_NO_PLAYING);
                break;
            case STATUS_CONNECTED_NO_SUBTITLES:
                showMessage(MSG_NO_SUBTITLES);
                break;
            case STATUS_DOWNLOADING:
                showMessage(MSG_DOWNLOADING);
                break;
            case STATUS_EMBEDDED:
                showMessage(MSG_EMBEDDED);
                break;
        }
    }

    public void showMessage(String message) {
        showMessage(message, STATUS_TAP_NONE);
    }

    /**
     * A null message shows the subtitle list, the offset controls and the action bar. A non-null
     * message hides them and shows only the text, so exactly one of the two sides is visible.
     */
    public void showMessage(String message, int tapAction) {
        boolean showStatus = message != null;

        // Hide the subtitle views
        subtitleList_.setVisibility(showStatus ? View.GONE : View.VISIBLE);
        kodiOffsetContainer_.setVisibility(showStatus ? View.GONE : View.VISIBLE);
        actionBar_.setVisibility(showStatus ? View.GONE : View.VISIBLE);

        // Update the text message
        empty_.setVisibility(showStatus ? View.VISIBLE : View.GONE);
        empty_.setText(message);

        // And the action
        tapAction_ = showStatus ? tapAction : STATUS_TAP_NONE;

        if (showStatus) {
            activity_.showToolbar();
        }
    }

    public void reset() {
        // With no hosts there is nothing to connect to, so the message invites adding a server.
        // Otherwise it shows that a connection is in progress.
        status_ = activity_.getConnector().getHosts().isEmpty() ? STATUS_NO_KODI_DEFINED : STATUS_CONNECTING;
        failed_ = 0;
        updateMessage();
    }

    /**
     * While connected, the checks run in a fixed order: not playing wins over no subtitles, which
     * wins over embedded. For example, playing=false with subtitles=false shows "Nothing playing
     * on KODI".
     */
    public void updateStatus(boolean connected, boolean playing, boolean subtitles, boolean embedded) {
        connected_ = connected;
        playing_ = playing;
        subtitles_ = subtitles;

        if (connected) {
            failed_ = 0;
            // Check if we are playing something
            if (!playing) {
                if (status_ != STATUS_CONNECTED_NOT_PLAYING) {
                    status_ = STATUS_CONNECTED_NOT_PLAYING;
                    updateMessage();
                }

                return;
            }

            // Check if there are subtitles
            if (!subtitles) {
                if (status_ != STATUS_CONNECTED_NO_SUBTITLES) {
                    status_ = STATUS_CONNECTED_NO_SUBTITLES;
                    updateMessage();
                }
                return;
            }

            // Check if external or embedded subtitles
            if (subtitles && embedded) {
                if (status_ != STATUS_EMBEDDED) {
                    status_ = STATUS_EMBEDDED;
                    updateMessage();
                }
                return;
            }

            // This keeps the loading message up during a download. A poll reporting external
            // subtitles while status_ is STATUS_DOWNLOADING returns here and does not switch to
            // the subtitle list.
            if (status_ == STATUS_DOWNLOADING || status_ == STATUS_CONNECTED) {
                return;
            }

            // Default
            status_ = STATUS_CONNECTED;
            updateMessage();
        } else {
            // Once a server is missing or unreachable, further disconnected polls keep that
            // message. Only a connected poll or reset() leaves it.
            if (status_ == STATUS_NO_KODI_DEFINED || status_ == STATUS_NO_KODI_FOUND) {
                return;
            }

            // Check if there have been enough retries
            if (failed_ >= 10) {
                status_ = STATUS_NO_KODI_FOUND;
                updateMessage();
                return;
            }

            failed_++;
        }
    }

    /**
     * Calling this again during a download does not redraw.
     */
    public void setLoadingSubtitles() {
        if (status_ == STATUS_DOWNLOADING) {
            return;
        }

        status_ = STATUS_DOWNLOADING;
        updateMessage();
    }

    /**
     * It does nothing unless a download is in progress. Status is set to STATUS_CONNECTING first
     * so the guard in updateStatus does not stop at STATUS_DOWNLOADING. Embedded is passed as
     * false. If the stored flags say disconnected, only failed_ changes, and the current text
     * stays on screen.
     */
    public void setLoadingDone(boolean subtitles) {
        if (status_ != STATUS_DOWNLOADING) {
            return;
        }

        status_ = STATUS_CONNECTING;
        updateStatus(connected_, playing_, subtitles, false);
    }

    /**
     * Unlike updateStatus, this sets the embedded message and redraws every time it is called.
     */
    public void setEmbedded() {
        status_ = STATUS_EMBEDDED;
        updateMessage();
    }
}
