/*
 * Builds the login screen, fills it with remembered credentials and a saved-account dropdown, and
 * turns taps into presenter calls. The constructor inflates the layout, binds views and listeners,
 * loads the saved-account array and then creates the presenter. The dropdown popup is built later,
 * on the first tap, from that array. Each login attempt passes this view as the ResultCallback:
 * onSuccess and onError relay the outcome to the SDK's LOGIN callback, and success also finishes
 * the hosting Activity.
 */
package com.mimetra.renlania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.AtlasGameSDK;
import com.qualevel.gamesdk.function.login.ResultCallback;
import com.qualevel.gamesdk.function.login.presenter.IloginPresenter;
import com.qualevel.gamesdk.function.login.view.IDialog;
import com.qualevel.gamesdk.function.login.view.IView;
import com.qualevel.gamesdk.util.ApplicationPrefUtils;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.mimetra.renlania.login.RenlaNiaLoginPresenterImpl;

import java.util.HashMap;
import java.util.Map;

public class RenlaNiaLoginView extends IView implements
		AdapterView.OnItemClickListener, ResultCallback {
	private EditText etAccount, etPassword;
	private Button btnLogin, btnOpenRegister;
	private ImageView ivClose, ivFB, ivDirect, ivAccountList, ivQuestion;
	private IDialog registerDialog;
	private Activity mActivity = null;
	private String findPwdUrl = null;
	private PopupWindow accountListPopup;
	/**
	 * A flat array of alternating names and passwords: index 2k holds entry k's name and 2k+1 its
	 * password. The array is handed to the list adapter and also read directly in onItemClick.
	 */
	private String[] accountInfo;
	private IloginPresenter presenter;

	public RenlaNiaLoginView(Context context) {
		super(context);
		// The context must be an Activity; any other Context throws ClassCastException here.
		mActivity = (Activity) context;
		inflate(context, ResourceMan.getLayoutId("c1_ujoy_activity_login"),
				this);
		initView();
		initLocalData();
		presenter = new RenlaNiaLoginPresenterImpl(mActivity);
		// The password-recovery URL is the passport base URL plus the app language as zone and a
		// fixed device value.
		findPwdUrl = Constant.PHP_PASSPORT_URL + "index/forgetPwd?zone=" + UserInformation.getInstance().getAppLanguage()
				+ "&device=1";
	}

	private void showRegisterDialog() {
		registerDialog = new RenlaNiaRegisterDialog(mActivity, presenter);
		registerDialog.show();
	}

	private void showAccountList() {
		// The popup is built on the first tap rather than in the constructor because its width
		// comes from etAccount's parent, which reports 0 until it has been laid out. Later taps
		// toggle between showing and dismissing it.
		if (accountListPopup == null) {
			initPopWindow();
		}
		if (!accountListPopup.isShowing()) {
			accountListPopup.showAsDropDown(
					findViewById(ResourceMan.getResourceId("ivAccount")), 0, 30);
		} else {
			accountListPopup.dismiss();
		}

	}

	private void initView() {
		etAccount = (EditText) findViewById(ResourceMan
				.getResourceId("etAccount"));
		etPassword = (EditText) findViewById(ResourceMan
				.getResourceId("etPassword"));
		btnLogin = (Button) findViewById(ResourceMan.getResourceId("btnLogin"));
		btnOpenRegister = (Button) findViewById(ResourceMan
				.getResourceId("btnOpenRegister"));
		ivClose = (ImageView) findViewById(ResourceMan.getResourceId("ivClose"));
		ivAccountList = (ImageView) findViewById(ResourceMan
				.getResourceId("ivAccountList"));
		ivQuestion = (ImageView) findViewById(ResourceMan
				.getResourceId("ivQuestion"));
		ivFB = (ImageView) findViewById(ResourceMan.getResourceId("ivFB"));
		ivDirect = (ImageView) findViewById(ResourceMan
				.getResourceId("ivDirect"));

		// Prefills the fields from the remembered user and password preferences, falling back to
		// an empty string.
		etAccount
				.setText(ApplicationPrefUtils.getRememberUserData(mActivity, ""));
		etPassword
				.setText(ApplicationPrefUtils.getRememberPwdData(mActivity, ""));

		etAccount.addTextChangedListener(this);
		etPassword.addTextChangedListener(this);

		btnLogin.setOnClickListener(this);
		btnOpenRegister.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivAccountList.setOnClickListener(this);
		ivQuestion.setOnClickListener(this);
		ivFB.setOnClickListener(this);
		ivDirect.setOnClickListener(this);

		// The fields are set again after the text watchers are attached, so afterTextChanged runs
		// and sets the login button's opacity to match the prefilled text.
		etAccount
				.setText(ApplicationPrefUtils.getRememberUserData(mActivity, ""));
		etPassword
				.setText(ApplicationPrefUtils.getRememberPwdData(mActivity, ""));

		// String.valueOf turns a missing key into "null", which parses to false and leaves the
		// close icon visible. Only "true", in any letter case, hides it; INVISIBLE still keeps its
		// space in the layout.
		boolean closeStatus = Boolean.parseBoolean(String
				.valueOf(AtlasGameSDK.metaData
						.get("Atlas.LoginCloseStatus")));
		if (closeStatus) {
			ivClose.setVisibility(INVISIBLE);
		}
	}

	private void initPopWindow() {
		// The popup is focusable, as wide as etAccount's parent and 300 px tall. The adapter
		// builds its own list from accountInfo, so deleting a row does not change the array.
		accountListPopup = new PopupWindow(etAccount, ((View) etAccount.getParent())
				.getWidth(), 300, true);
		View view = LayoutInflater.from(mActivity).inflate(
				ResourceMan.getLayoutId("c1_ujoy_pop_account_list"), null);
		ListView lvAccountList = (ListView) view
				.findViewById(ResourceMan.getResourceId("lvAccountList"));
		lvAccountList.setAdapter(new RenlaNiaAccountListAdapter(mActivity, accountInfo,
				new RenlaNiaAccountListAdapter.Callback() {
					@Override
					public void empty() {
						etAccount.setText("");
						etPassword.setText("");
						ApplicationPrefUtils
								.setRememberUserData(mActivity, "");
						ApplicationPrefUtils
								.setRememberPwdData(mActivity, "");
						accountListPopup.dismiss();
					}
				}));
		lvAccountList.setOnItemClickListener(this);
		accountListPopup.setContentView(view);
		accountListPopup.setTouchable(true);
		accountListPopup.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initLocalData() {
		accountInfo = ApplicationPrefUtils.getAccountInfo(mActivity);
		// Fewer than two elements means there is not even one name/password pair. Hiding the icon
		// then keeps the adapter from ever being built with a null array.
		if (accountInfo == null || accountInfo.length < 2) {
			ivAccountList.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Empty fields still reach the presenter. The button's faded opacity from afterTextChanged
		// is only a visual hint and does not disable it.
		if (v.equals(btnLogin)) {
			String account = etAccount.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			presenter.login(mActivity, UserType.NORMAL_TYPE, account, password,
					this);
		} else if (v.equals(btnOpenRegister)) {
			showRegisterDialog();
		} else if (v.equals(ivFB)) {
			// Facebook and direct logins pass null for name and password, and the presenter
			// forwards these to LoginManager unchanged.
			presenter.login(mActivity, UserType.FACEBOOK_TYPE, null, null, this);
		} else if (v.equals(ivDirect)) {
			presenter.login(mActivity, UserType.ANYNOMOUS_TYPE, null, null,
					this);
		} else if (v.equals(ivClose)) {
			presenter.close(mActivity);
		} else if (v.equals(ivAccountList)) {
			showAccountList();
		} else if (v.equals(ivQuestion)) {
			presenter.showFindPwdDialog(mActivity, findPwdUrl);
		}
	}

	@Override
	public void onSuccess(int statusCode, Map<String, String> params) {
		RenlaNiaWelcomeToast toast = new RenlaNiaWelcomeToast(mActivity);
		toast.show();
		// The status code and parameters go unchanged to the SDK's LOGIN callback before the
		// hosting Activity is finished.
		SDKCallbackInstance
				.getInstance()
				.getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
				.onResult(statusCode, params);
		mActivity.finish();
	}

	@Override
	public void onError(int statusCode, String errorMsg) {
		CommonUtils.showToast(mActivity, errorMsg);
		// The error text is sent to the LOGIN callback under the "msg" key. The screen stays open
		// for another attempt.
		Map<String, String> params = new HashMap<String, String>();
		params.put("msg", errorMsg);
		SDKCallbackInstance
				.getInstance()
				.getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
				.onResult(statusCode, params);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// If either field is empty, the login button fades to 0.3 opacity; once both are filled it
		// returns to full opacity.
		if (!TextUtils.isEmpty(etAccount.getText())
				&& !TextUtils.isEmpty(etPassword.getText())) {
			btnLogin.setAlpha(1f);
		} else {
			btnLogin.setAlpha(0.3f);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long paramLong) {
		accountListPopup.dismiss();
		// Row position k maps to array elements 2k and 2k+1; for example, position 1 reads indices
		// 2 and 3.
		etAccount.setText(accountInfo[position * 2]);
		etPassword.setText(accountInfo[position * 2 + 1]);
	}

	@Override
	public void onCreate(Activity activity) {

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		// Forwards to the presenter, which passes the result on to
		// LoginManager.fbOnActivityResult.
		this.presenter.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onRestart(Activity activity) {

	}
}
