/*
 * Shows a modal dialog in the dialog_style theme with a given title and text. It closes through
 * its close button or the back key, but not by touching outside it.
 */
package com.qualevel.gamesdk.function.facebook.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevel.gamesdk.util.ResourceMan;

public class SocialDialog extends Dialog{
    private Context mContext;

    public SocialDialog(Context context, String title, String content) {
        super(context, ResourceMan.getStyleId("dialog_style"));
        mContext = context;
        initViewElement(title, content);
    }

    private void initViewElement(String title, String content) {
        // Inflated with no parent, so layout attributes on the layout's root are not resolved
        // against a container.
        View view = LayoutInflater.from(mContext).inflate( ResourceMan.getLayoutId("i1_sdk_social_dialog"),  null );
        setContentView(view);

        setCanceledOnTouchOutside(false);

        TextView tvTitle = ((TextView)view.findViewById(ResourceMan.getResourceId("tvTitle")));
        TextView tvContent = ((TextView)view.findViewById(ResourceMan.getResourceId("tvContent")));

        tvTitle.setText(title);
        tvContent.setText(content);

        ImageView btnClose = (ImageView)view.findViewById(ResourceMan.getResourceId("btn_dialog_close") );
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView){
                // Dismiss closes the dialog without running a cancel listener.
                SocialDialog.this.dismiss();
            }
        });
    }
}
