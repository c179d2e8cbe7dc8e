/*
 * Resets the advanced DIY configuration by writing fixed default values through FileStorageXML.
 * Most keys live in the DiyMV store, and one backfrom flag lives in diyPic. The class keeps no
 * state, so each call needs only a usable Context.
 */
package com.norrorix.mv.store.cache;

import android.content.Context;

import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

public class ClearDiyHighDatas {

	/**
	 * 清除高级DIY的配置数据
	 */
	public void clean(Context mContext){
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "nowscenename", "allscene");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "whichActivity", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "touchswidget", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_download", "");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_indexsofile", "");
		FileStorageXML.saveXmlFile(mContext, "diyPic", "backfrom", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_indexno", 0);
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "nowscenename", "");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "touchswidget", "");
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_scenename","");
		// diy_sceneposition is reset to -1, unlike the other int keys here, which go to 0.
		FileStorageXML.saveXmlFile(mContext, "DiyMV", "diy_sceneposition",-1);
	}
	
}
