/*
 * Shows an update prompt with a text body and two buttons: cancel only closes the dialog, while
 * confirm closes it and opens WebViewActivity set to the update page. The constructor applies the
 * dialog_style theme and calls initView, which builds the views and registers this object as the
 * single click listener for both buttons, so onClick tells them apart by which view was clicked.
 */
package com.mimetra.renlania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.WebViewUtil;

public class RenlaNiaUpdateDialog extends Dialog implements View.OnClickListener {

    private TextView tvContent, tvCancel, tvConfirm;
    private Context mContext;

    public RenlaNiaUpdateDialog(Context context) {
        super(context, ResourceMan.getStyleId("dialog_style"));
        this.mContext = context;
        initView();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through both branches and do nothing.
        if (v.equals(tvCancel)) {
            dismiss();
        } else if (v.equals(tvConfirm)) {
            // The dialog is dismissed before the activity starts, so it is already gone when the
            // user comes back from the web page.
            dismiss();
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("window_type", IntentType.BROWERS_TYPE);
            intent.putExtra("webview_type", WebViewUtil.WebType.UPDATE);
            mContext.startActivity(intent);
        }
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId("c1_ujoy_dialog_logout"), null);
        setContentView(view);
        tvContent = (TextView) view.findViewById(ResourceMan.getResourceId("tvContent"));
        tvCancel = (TextView) view.findViewById(ResourceMan.getResourceId("tvCancel"));
        tvConfirm = (TextView) view.findViewById(ResourceMan.getResourceId("tvConfirm"));
        tvContent.setText(ResourceMan.getStringId("toast_upgrade_info"));
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
    }
}
