/*
 * Shows a themed dialog offering two ways to pay: Google Play billing or the SDK's web recharge
 * page. The constructor keeps the purchase bundle and binds the close icon and both option layouts
 * to onClick. Each choice dismisses the dialog before starting its Activity, and only the Google
 * Play path carries the purchase bundle, as Intent extras.
 */
package com.mimetra.renlania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.qualevel.gamesdk.billing.GooglePlayV3Activity;
import com.qualevel.gamesdk.crop.activity.WebViewActivity;
import com.qualevel.gamesdk.data.IntentType;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.WebViewUtil;

public class RenlaNiaThirdPaymentDialog extends Dialog implements
		View.OnClickListener {
	private Context mContext;
	private ImageView ivClose;
	private View layoutGp, layoutUjoy;
	private Bundle purchaseBundle;

	public RenlaNiaThirdPaymentDialog(Context context, Bundle bundle) {
		super(context, ResourceMan.getStyleId("dialog_style"));
		mContext = context;
		purchaseBundle = bundle;
		initView();
		// Tapping outside the dialog closes it without choosing an option.
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(ivClose)) {
			dismiss();
		} else if (v.equals(layoutGp)) {
			dismiss();
			Intent intent = new Intent(mContext, GooglePlayV3Activity.class);
			// putExtras copies the bundle's entries into the intent, which is how the Google Play
			// activity receives the purchase details.
			intent.putExtras(purchaseBundle);
			mContext.startActivity(intent);
		} else if (v.equals(layoutUjoy)) {
			dismiss();
			Intent intent = new Intent(mContext, WebViewActivity.class);
			// The web recharge path passes only the window and web types, with no purchase data.
			intent.putExtra("window_type", IntentType.BROWERS_TYPE);
			intent.putExtra("webview_type", WebViewUtil.WebType.RECHARGE);
			mContext.startActivity(intent);
		}
	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(
				ResourceMan.getLayoutId("c1_ujoy_dialog_thirdpayment"), null);
		setContentView(view);
		ivClose = (ImageView) view
				.findViewById(ResourceMan.getResourceId("ivClose"));
		layoutGp = view.findViewById(ResourceMan.getResourceId("layoutGp"));
		layoutUjoy = view
				.findViewById(ResourceMan.getResourceId("layoutUjoy"));

		ivClose.setOnClickListener(this);
		layoutGp.setOnClickListener(this);
		layoutUjoy.setOnClickListener(this);
	}
}
