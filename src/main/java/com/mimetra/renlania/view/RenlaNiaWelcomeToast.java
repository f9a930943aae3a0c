/*
 * Builds a short toast that shows the logged-in account name near the top of the screen, using an
 * inflated custom layout in place of the default toast view.
 */
package com.mimetra.renlania.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.util.ResourceMan;

public class RenlaNiaWelcomeToast extends Toast {

    private Context mContext;

    public RenlaNiaWelcomeToast(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId("c1_ujoy_dialog_welcome"), null);
        TextView tvAccount = (TextView) view.findViewById(ResourceMan.getResourceId("tvAccount"));
        // The account is read once here, so a toast built before the login account changes keeps
        // showing the earlier value.
        tvAccount.setText(UserInformation.getInstance().getLOGIN_ACCOUNT());
        tvAccount.setWidth(500);
        setView(view);
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
    }
}
