package com.zendatra.yt;

// empty interface for history items
public interface YouTubeItemHistory {
}
