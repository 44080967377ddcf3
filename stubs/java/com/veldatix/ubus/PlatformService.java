// Plain stand-in for the device's platform service "com.veldatix.ubus.ubusService" (another app,
// whose API goes on to a cloud platform): every call is answered with an empty success.
package com.veldatix.ubus;

import com.veldatix.ubus.api.IVeldatixAPIService;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformService extends IVeldatixAPIService.Stub {
	@Override
	public String publicAPI(String version, String name, String paras) {
		try {
			return new JSONObject().put("status", 1).put("api", name).put("version", version)
					.put("recordset", new org.json.JSONArray()).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
