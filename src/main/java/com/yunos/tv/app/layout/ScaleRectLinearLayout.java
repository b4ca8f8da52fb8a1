/*
 * A LinearLayout that changes only how its focused rectangle is reported. If the parent has no
 * focused child, the parent's own getFocusedRect fills the rectangle. Otherwise the normal
 * LinearLayout result is used.
 */
package com.yunos.tv.app.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ScaleRectLinearLayout extends LinearLayout {

	public ScaleRectLinearLayout(Context context) {
		this(context,null);
	}
	
	public ScaleRectLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public ScaleRectLinearLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public void getFocusedRect(Rect r) {
		ViewGroup parent = (ViewGroup)getParent();
		View focusView = parent.getFocusedChild();
		if (focusView ==null) {
			parent.getFocusedRect(r);
		} else {
			super.getFocusedRect(r);
		}
	}

}
