package com.fenlalia.app.decoration;

/**
 * Spacing of the horizontal list of topics at the top of the search results: 20dp at the ends,
 * 12dp between the cards.
 */
public class SearchSubjectItemDecoration extends MoreDeviceItemDecoration {

    public SearchSubjectItemDecoration() {
        super(20, 12);
    }
}
