/*
 * Makes the SocialItemView children of a linear layout act as a single-choice group. A click on
 * any of them calls check with the clicked view's id, which redraws every item as selected or not
 * and then tells the listener. The selected id lives in mCheckedId, which starts as View.NO_ID.
 */
package com.qualevel.gamesdk.function.facebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 单选容器：其中的SocialItemView一次只有一个被选中，选中变化时通知监听者
 */
public class SingleCheckLayout extends LinearLayout {
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SingleCheckLayout group, int checkedId);
    }

    public SingleCheckLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation finishes get a click handler; items added later are
        // not wired.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SocialItemView) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        check(v.getId());
                    }
                });
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /**
     * 选中id对应的项并取消其它项；已选中的项再次选中时不通知
     */
    public void check(int id) {
        // Choosing the current id again returns before redrawing or notifying, so the listener
        // fires only on a real change.
        if (id == mCheckedId)
            return;
        mCheckedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SocialItemView)
                ((SocialItemView) child).changeDisplayItemView(child.getId() == id);
        }
        if (mListener != null)
            mListener.onCheckedChanged(this, id);
    }
}
