// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player;

/** Called when playback reaches the end. */
public interface PLOnCompletionListener {
    void onCompletion();
}
