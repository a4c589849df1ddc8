/*
 * Pairs a list of items with an error object and classifies the error by the reason codes and
 * message the API returns.
 */
package com.zendatra.yt;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;

import java.util.List;

public class YouTubeResult {
    private List<YouTubeItem> result_;
    private JSONObject error_;

    public YouTubeResult setError(JSONObject error) {
        error_ = error;
        return this;
    }

    public YouTubeResult setResult(List<YouTubeItem> result) {
        result_ = result;
        return this;
    }

    public boolean hasError() {
        // A missing list counts as an error even when no error object is set.
        return result_ == null || error_ != null;
    }

    public List<YouTubeItem> getResult() {
        return result_;
    }

    public String getErrorMessage() {
        if (error_ == null) {
            return null;
        }
        // For errors built from exceptions, this is the exception message stored by YouTubeApi.
        return error_.getString(YouTubeApi.MESSAGE);
    }

    public boolean isInvalidKey() {
        // Also true for outdated keys, so callers checking for invalid keys catch those too.
        return isErrorReason(YouTubeApi.KEY_INVALID) || isErrorReason(YouTubeApi.KEY_EXPIRED) ||
                isErrorReason(YouTubeApi.ACCESS_NOT_CONFIGURED) || isOutdatedKey();
    }

    public boolean isOutdatedKey() {
        String message = getErrorMessage();
        return isErrorReason(YouTubeApi.IP_REFERER_BLOCKED) ||
                (message != null && message.contains("fingerprint"));
    }

    public boolean isQuotaExceeded() {
        return isErrorReason(YouTubeApi.QUOTA_EXCEEDED) || isErrorReason(YouTubeApi.DAILY_LIMIT_EXCEEDED);
    }

    // determine if the error given is a specific key
    private boolean isErrorReason(String reason) {
        if (error_ == null) {
            return false;
        }
        // Errors built from exceptions have no errors array, so every reason check returns false
        // for them.
        JSONArray errors = error_.getrJSONArray(YouTubeApi.ERRORS);
        if (errors == null) {
            return false;
        }
        // Matches each entry's reason case-insensitively; entries without a reason are skipped.
        for (JSONObject error : errors.toJSONObjectList()) {
            String r = error.getString(YouTubeApi.REASON);
            if (r != null && r.equalsIgnoreCase(reason)) {
                return true;
            }
        }
        return false;
    }
}
