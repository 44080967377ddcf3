/*
 * Lists what the JsUtil bridge can ask of its host activity: page callbacks, toasts, quit prompts,
 * navigation, the back-key and scan callbacks, and the upgrade helper.
 */
package com.veldatix.usupport;

import android.app.Activity;

public interface MainControl {
	void execCallBack(String jsCallback, String data);
	void showToast(String data);
	void showQuitAlert();
	void quit();
	void setBackKeyCallBack(String fun);
	int getWebScale();
	String getdomain();
	Activity getActivity();
	ApkUpgradeUtil getApkUpgradeUtil();
	void loadUrl(String url);
	public void setScanQRCode(String callback);
}
