// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player;

/** Called when the media cannot be played; return true when the error was handled. */
public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
