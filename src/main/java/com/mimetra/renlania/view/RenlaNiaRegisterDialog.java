/*
 * Runs the registration dialog: three text fields, an agreement toggle, links to the terms and
 * privacy pages, and a register button. Text watchers enable the button only while all three
 * fields are non-empty. On a tap, register checks the agreement flag, the trimmed fields and the
 * password rule, then hands the request to the presenter. The dialog hides itself once the request
 * is sent. On success the result goes to the SDK's LOGIN callback and the presenter closes the
 * screen. On error a toast and a snack bar show the message, and the dialog reappears when the
 * snack bar hides.
 */
package com.mimetra.renlania.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.gamesdk.callback.SDKCallbackInstance;
import com.qualevel.gamesdk.constant.Constant;
import com.qualevel.gamesdk.data.UserInformation;
import com.qualevel.gamesdk.function.login.ResultCallback;
import com.qualevel.gamesdk.function.login.presenter.IloginPresenter;
import com.qualevel.gamesdk.function.login.view.IDialog;
import com.qualevel.gamesdk.util.CommonUtils;
import com.qualevel.gamesdk.util.ResourceMan;
import com.qualevel.gamesdk.util.StringVerifyUtil;
import com.qualevel.gamesdk.view.SnackBar;

import java.util.Map;

public class RenlaNiaRegisterDialog extends IDialog {
    private EditText etRegisterAccount, etRegisterPassword, etConfirmPassword;
    private Button btnRegister;
    private ImageView ivAgree;
    private TextView tvService, tvPrivacy;
    /**
     * The agreement starts accepted, matching the selected state set on ivAgree in init; each tap
     * flips both together.
     */
    private boolean isAgree = true;
    private String serviceUrl = null;
    private String privacyUrl = null;

    public RenlaNiaRegisterDialog(Context context, IloginPresenter presenter) {
        super(context, presenter);
        // The URLs are built once here from the mobile base URL and the current app language, so a
        // later language change only applies to a newly created dialog.
        serviceUrl = Constant.PHP_MOBILE_URL + "terms.html?zone=" + UserInformation.getInstance().getAppLanguage();
        privacyUrl = Constant.PHP_MOBILE_URL + "privacy.html?zone=" + UserInformation.getInstance().getAppLanguage();

    }

    @Override
    public void initView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId("c1_ujoy_dialog_register"), null);
        init(view);
        setContentView(view);
        getWindow().setWindowAnimations(ResourceMan.getStyleId("register_dialog_anim"));
    }

    private void init(View view) {
        etRegisterAccount = (EditText) view.findViewById(ResourceMan.getResourceId("etRegisterAccount"));
        etRegisterPassword = (EditText) view.findViewById(ResourceMan.getResourceId("etRegisterPassword"));
        etConfirmPassword = (EditText) view.findViewById(ResourceMan.getResourceId("etConfirmPassword"));
        ivAgree = (ImageView) view.findViewById(ResourceMan.getResourceId("ivAgree"));
        tvService = (TextView) view.findViewById(ResourceMan.getResourceId("tvService"));
        tvPrivacy = (TextView) view.findViewById(ResourceMan.getResourceId("tvPrivacy"));
        btnRegister = (Button) view.findViewById(ResourceMan.getResourceId("btnRegister"));
        ivAgree.setSelected(true);
        // The button stays disabled until afterTextChanged sees all three fields filled.
        btnRegister.setEnabled(false);

        etRegisterAccount.addTextChangedListener(this);
        etRegisterPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        ivAgree.setOnClickListener(this);
        tvService.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivAgree)) {
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        } else if (v.equals(tvService)) {
            // The cast requires the dialog to be created with an Activity context, which is what
            // the login view passes.
            presenter.showService((Activity) mContext, serviceUrl);
        } else if (v.equals(tvPrivacy)) {
            presenter.showPrivacy((Activity) mContext, privacyUrl);
        } else if (v.equals(btnRegister)) {
            register((Activity) mContext);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(etRegisterAccount.getText()) && !TextUtils.isEmpty(etRegisterPassword.getText())
                && !TextUtils.isEmpty(etConfirmPassword.getText())) {
            btnRegister.setEnabled(true);
            btnRegister.setTextColor(mContext.getResources().getColor(ResourceMan.getColorId("orange")));
        } else {
            btnRegister.setEnabled(false);
            btnRegister.setTextColor(mContext.getResources().getColor(ResourceMan.getColorId("gray")));
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden only when one of the three fields has focus. Each field's window
        // token is passed, and focus is cleared from all three.
        if (etRegisterAccount.hasFocus() || etRegisterPassword.hasFocus() || etConfirmPassword.hasFocus()) {
            InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(etRegisterAccount.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(etRegisterPassword.getWindowToken(), 0);
            inputmanger.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
            etRegisterAccount.clearFocus();
            etRegisterPassword.clearFocus();
            etConfirmPassword.clearFocus();
        }
        super.dismiss();
    }

    private void register(final Activity activity) {
        if (isAgree) {
            // The fields are checked again after trimming because whitespace-only input passes the
            // watcher but trims to empty. For example, an account of three spaces leads to no
            // request and no message.
            String account = etRegisterAccount.getText().toString().trim();
            String pwd = etRegisterPassword.getText().toString().trim();
            String confirm = etConfirmPassword.getText().toString().trim();
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirm)) {
                // StringVerifyUtil.isPasswdLegal decides whether the password is legal and matches
                // the confirmation. On failure, focus moves to the confirm field and an error
                // toast is shown.
                if (StringVerifyUtil.isPasswdLegal(pwd, confirm)) {
                    presenter.doRegisterAction(activity, account, pwd, new ResultCallback() {
                        @Override
                        public void onSuccess(int statusCode, Map<String, String> params) {
                            // A successful registration reports through the LOGIN callback, the
                            // same path a login uses, and then closes through the presenter.
                            SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
                                    .onResult(statusCode, params);
                            dismiss();
                            presenter.close(activity);
                        }

                        @Override
                        public void onError(int statusCode, String errorMsg) {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                            SnackBar snackBar = new SnackBar(activity, errorMsg);
                            snackBar.setOnhideListener(new SnackBar.OnHideListener() {
                                @Override
                                public void onHide() {
                                    // Shows this same dialog again once the snack bar hides, so
                                    // the user can correct the input; it was dismissed when the
                                    // request was sent.
                                    show();
                                }
                            });
                            snackBar.show();
                        }
                    });
                    // The dialog is hidden as soon as the request is handed off; onError above
                    // reopens it.
                    dismiss();
                } else {
                    etConfirmPassword.requestFocus();
                    Toast.makeText(activity, ResourceMan.getStringId("error_cpasswd"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Nothing is sent while the agreement is unticked; instead a toast shows the agreement
            // text.
            CommonUtils.showToast(activity,
                    activity.getString(ResourceMan.getStringId("dialog_agreement_text")));
        }
    }
}
