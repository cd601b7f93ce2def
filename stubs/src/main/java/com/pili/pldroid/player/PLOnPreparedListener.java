// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player;

/** Called when the media is ready to play, with the time preparing took (ms). */
public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
