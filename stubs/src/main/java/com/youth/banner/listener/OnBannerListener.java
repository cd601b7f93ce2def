// Stand-in for the Banner library (com.youth.banner), written from this project's callers.
package com.youth.banner.listener;

/** Called with the index, in the list handed to the banner, of the tapped image. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
