// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player;

/** Called with how much of the media is buffered, in percent. */
public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
