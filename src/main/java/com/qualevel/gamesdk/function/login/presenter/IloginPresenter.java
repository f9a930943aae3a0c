/*
 * Adds the login screen's actions to the lifecycle callbacks: register and log in with results
 * through ResultCallback, close the screen, and show service, privacy and password-recovery
 * content passed as strings.
 */
package com.qualevel.gamesdk.function.login.presenter;

import android.app.Activity;

import com.qualevel.gamesdk.data.UserType;
import com.qualevel.gamesdk.function.login.ResultCallback;

/**
 * 详细操作列表接口
 */
public interface IloginPresenter extends IActivityPresenter {
	void doRegisterAction(Activity context, String usename, String password, ResultCallback callback);
	void login(Activity context, UserType type, String userName, String password, ResultCallback callback);
	void close(Activity activity);
	void showService(Activity context,String content);
	void showPrivacy(Activity context,String content);
	void showFindPwdDialog(Activity context, String content);
	
}
