/*
 * Shows saved accounts as a list of names, each row with a delete icon. The constructor splits a
 * flat array into name/password pairs. getView binds each row through a CellHolder cached in the
 * row's tag. Each row's delete icon removes the entry from preferences and from the list, then
 * refreshes the list, and fires Callback.empty() when no entries remain.
 */
package com.mimetra.renlania.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.ResourceMan;

import java.util.ArrayList;
import java.util.List;

public class RenlaNiaAccountListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Account> accountList;
	private Callback callback;

	public RenlaNiaAccountListAdapter(Context context, String[] accountInfo,
			Callback callback) {
		mContext = context;
		accountList = new ArrayList<>();
		// Elements are read in pairs (name, password), and the i + 1 < length test drops an
		// unpaired trailing element, so length 5 gives 2 accounts. A null array throws here, so
		// callers must pass a non-null one.
		for (int i = 0; i + 1 < accountInfo.length; i += 2) {
			accountList.add(new Account(accountInfo[i], accountInfo[i + 1]));
		}
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return accountList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CellHolder cell;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					ResourceMan.getLayoutId("c1_ujoy_item_account_list"), null);
			cell = new CellHolder();
			cell.tvAccount = (TextView) convertView
					.findViewById(ResourceMan.getResourceId("tvAccount"));
			cell.ivDelete = (ImageView) convertView
					.findViewById(ResourceMan.getResourceId("ivDelete"));
			convertView.setTag(cell);
		} else {
			cell = (CellHolder) convertView.getTag();
		}
		// The name and position are captured as final values for the listener below. When a
		// recycled row is rebound, it gets a new listener that captures the new row's values.
		final String account = accountList.get(position).name;
		cell.tvAccount.setText(account);
		cell.ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				ApplicationPrefUtils.delAccountInfo(mContext, account);
				// Removing by position shifts later entries down by one. notifyDataSetChanged
				// rebinds the visible rows, so their listeners capture the updated positions.
				accountList.remove(position);
				notifyDataSetChanged();
				if (accountList.isEmpty()) {
					// This fires only when the last entry is removed; the login view uses it to
					// clear the remembered credentials and close the popup.
					callback.empty();
				}
			}
		});
		return convertView;
	}

	// array[0] - name
	// array[1] - password
	private class Account {
		String name;
		String pwd;

		public Account(String name, String pwd) {
			this.name = name;
			this.pwd = pwd;
		}
	}

	public static interface Callback {

		public void empty();
	}

	private static class CellHolder {
		TextView tvAccount;
		ImageView ivDelete;
	}
}
