/*
 * A plain ListView subclass with the two standard constructors, the second being the one XML
 * inflation uses; it adds no behaviour of its own.
 */
package com.belvatix.manage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list that shows a SectionedAdapter: header rows and item rows.
 */
public class SectionedListView extends ListView {
    public SectionedListView(Context context) {
        super(context);
    }

    public SectionedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
