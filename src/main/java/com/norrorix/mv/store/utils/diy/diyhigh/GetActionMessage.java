/*
 * Parses a JSON reply whose "datas" array holds actions into ActionInfo objects, one per element,
 * and fills missing fields with defaults. A missing "datas" key or malformed JSON returns whatever
 * was parsed before the error. That is an empty list when the top level fails.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import com.norrorix.mv.store.bean.diyhigh.ActionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActionMessage {
	/**
	 * Created lazily on the first getInstant call; the constructor is public, so other instances
	 * can also be made.
	 */
	public static GetActionMessage instant;
	public GetActionMessage(){}
	
	public static GetActionMessage getInstant(){
		if (instant == null) {
			instant= new GetActionMessage();
		}
		return instant;
	}
	public ArrayList<ActionInfo> getActionMessage(String json) {
		ArrayList<ActionInfo> list = new ArrayList<ActionInfo>();
		try {
			JSONObject jsb = new JSONObject(json);
			JSONArray jArray = jsb.getJSONArray("datas");
			for (int i = 0; i < jArray.length(); i++) {
				ActionInfo actionInfo= new ActionInfo();
				JSONObject obj = jArray.getJSONObject(i);
				try {
					actionInfo.name=obj.getString("name");
				} catch (Exception e) {
					
					actionInfo.name="";
				}
				
				// ac stays "" when content is absent. That skips the nested parse below and leaves
				// the motion fields unset here.
				String ac = "";
				try {
					actionInfo.ac=obj.getString("content");
					ac=actionInfo.ac;
				} catch (Exception e) {
					
					actionInfo.ac=ac;
				}

				if (!ac.equals("")) {
					// content holds a second JSON document as a string. If it does not parse, the
					// JSONException ends the whole loop and later entries are dropped.
					JSONObject mObject = new JSONObject(ac);
					try {
						actionInfo.progresstimerType=mObject.getInt("progresstimerType");
					} catch (Exception e) {
						
						actionInfo.progresstimerType=0;
					}
					
					try {
						actionInfo.reverseDirection=mObject.getBoolean("reverseDirection");
					} catch (Exception e) {
						
						actionInfo.reverseDirection=false;
					}
					
					try {
						actionInfo.direction=mObject.getInt("direction");
					} catch (Exception e) {
						
						actionInfo.direction=0;
					}
					
					try {
						actionInfo.movedirection=mObject.getInt("movedirection");
					} catch (Exception e) {
						
						actionInfo.movedirection=0;
					}
					
					try {
						actionInfo.midpointx=mObject.getDouble("midpointx");
					} catch (Exception e) {
						
						actionInfo.midpointx=0.5;
					}
					
					try {
						actionInfo.midpointy=mObject.getDouble("midpointy");
					} catch (Exception e) {
						
						actionInfo.midpointy=0.5;
					}
				}
				list.add(actionInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
