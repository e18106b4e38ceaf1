package com.alderen.adapter;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * Video list of sections (ExpandableVideoHeaderItem) holding their videos (SubItem); the items
 * bind their own rows and report taps to their own listeners.
 */
public class StickyVideoAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

    /**
     * The listener is passed to FlexibleAdapter unchanged. Row taps go to each SubItem's own
     * listener.
     */
    public StickyVideoAdapter(List<AbstractFlexibleItem> items, Object listener) {
        super(items, listener);
    }
}
