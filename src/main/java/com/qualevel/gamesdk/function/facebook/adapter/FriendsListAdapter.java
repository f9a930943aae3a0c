/*
 * Adds a selected flag for each position to the friend list adapter.
 */
package com.qualevel.gamesdk.function.facebook.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.qualevel.gamesdk.function.facebook.bean.Friend;

import java.util.List;

/**
 * 好友列表适配器，按位置记录每个好友是否被选中
 */
public abstract class FriendsListAdapter extends CommonAdapter<Friend> {
    /**
     * Flags are keyed by position, not by friend, so they must be cleared when the list changes. A
     * position that was never set reads as false.
     */
    private final SparseBooleanArray isSelected = new SparseBooleanArray();

    public FriendsListAdapter(Context context, List<Friend> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
    }

    public boolean getIsSelected(int position) {
        return isSelected.get(position);
    }

    public void setIsSelected(int position, boolean selected) {
        isSelected.put(position, selected);
    }

    public void clearSelectedState() {
        isSelected.clear();
    }
}
