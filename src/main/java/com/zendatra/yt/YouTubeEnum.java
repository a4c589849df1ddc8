/*
 * Lets YouTubeApi store any filter enum by the string it sends to the API.
 */
package com.zendatra.yt;

public interface YouTubeEnum {
    String getKey();
}
