// Stand-in for Cordova 1.x's CordovaInterface: only the members this project's plugins call.
package org.apache.cordova.api;

import android.content.Context;
import android.content.Intent;

public interface CordovaInterface {
	Context getContext();

	void startActivity(Intent intent);

	void runOnUiThread(Runnable action);

	Context getApplicationContext();
}
