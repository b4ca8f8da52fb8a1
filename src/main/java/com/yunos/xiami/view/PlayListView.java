/*
 * ListView that adds no behaviour; the two-argument constructor passes the platform listViewStyle
 * attribute as its default style.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PlayListView extends ListView {

    public PlayListView(Context context) {
        super(context);
    }

    public PlayListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PlayListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
