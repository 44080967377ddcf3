/*
 * Parses and builds the "bind_device" JSON message, whose "info" object holds serial_number and
 * model_number. parseJson keeps the parsed object, so getJson returns that same object. For
 * instances built otherwise, getJson assembles an object from the fields on its first call and
 * caches it.
 */
package com.veldatix.usupport;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
	public String action = "bind_device";
	public String serial_number;//序列号
	public String model_number;//型号
	
	private JSONObject json; 
	
	/**
	 * Returns null for malformed JSON, any other action, or a missing "info" object, since
	 * getJSONObject throws; absent serial or model fields become "" through optString.
	 */
	public static DeviceInfo parseJson(String json){
		JSONObject jo;
		try {
			jo = new JSONObject(json);
			String action = jo.optString("action");
			if("bind_device".equals(action)){
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.action = action;
				JSONObject joInfo = jo.getJSONObject("info");
				deviceInfo.serial_number = joInfo.optString("serial_number");
				deviceInfo.model_number = joInfo.optString("model_number");
				
				deviceInfo.json = jo;
				
				return deviceInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public JSONObject getJson(){
		if(this.json != null)
			return this.json;
		
		//自己组装json对象
		
		JSONObject json = new JSONObject();
		
		try {
			JSONObject joInfo = new JSONObject();
			joInfo.put("serial_number", serial_number);
			joInfo.put("model_number", model_number);

			json.put("action", action);
			json.put("info", joInfo);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Because of this cache, later changes to the fields are not reflected in the returned
		// object.
		this.json = json;
		
		return json;
	}
}
