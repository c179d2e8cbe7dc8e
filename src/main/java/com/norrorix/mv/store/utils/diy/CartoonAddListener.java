/*
 * Handles a tap on an animation thumbnail by turning that animation's stored record into a label
 * JSON and handing it to the Cocos side. onClick looks the record up by name in DiyCartoonDao, and
 * when nothing is found it imports every unit/mlabel folder's data.so into that table and looks
 * again. It then parses the record with getJson, writes the label to an SD file and to Cocos local
 * storage, and calls Cocos2dxHelper.callCocos.
 */
package com.norrorix.mv.store.utils.diy;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.db.DiyCartoonDao;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;

import java.util.ArrayList;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在自定义制作时添加动画，插入标签时的标签点击事件处理
 */
public class CartoonAddListener implements View.OnClickListener{
	private Activity activity;
	String name;
	/**
	 * Carries the thumbnail's "height" and "width"; CocosAddWidget fills these from the loaded
	 * bitmap, or 500 each when no bitmap came back.
	 */
	Map<String, Object> map;
	
	public CartoonAddListener(String name,Map<String, Object> map,Activity activity){
		this.name=name;
		this.map=map;
		this.activity=activity;
	}

	
	@Override
	public void onClick(View view) {
		WidgetInfo cartoonPlayInfo=new WidgetInfo();
		String json=DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
		// When the first lookup finds no record, the local folders are loaded into the table and
		// the same name is looked up once more.
		if(json=="" || json==null){
			getJsonFromFile();	
			json=DiyCartoonDao.getInstan(activity).getDiyCartoonByName(name);
		}
		// getJson gives null only when the text cannot be parsed as a JSON object; a record
		// missing one of its four keys still yields a partly filled WidgetInfo and skips the
		// toast.
		cartoonPlayInfo=json==null?null:getJson(json);
		if(cartoonPlayInfo==null){
			Toast.makeText(activity, "动画信息错误", Toast.LENGTH_LONG).show();
		}
		else{
			JSONObject object=new JSONObject();
			try {
				object.put("version", 2);
				object.put("type", 8);
				// The path joins the tapped name, as a folder under unit/mlabel, with the record's
				// own name.
				object.put("mypath", "unit/mlabel/" + name + "/"
						+ cartoonPlayInfo.mName);
				object.put("totalimages",  cartoonPlayInfo.mCartotalimages);
				object.put("interval",  cartoonPlayInfo.mCarinterval);
				object.put("name", cartoonPlayInfo.mName);
				object.put("ext", cartoonPlayInfo.mCarext);
				object.put("scale", 0.5);
				object.put("height", map.get("height"));
				object.put("width", map.get("width"));
				object.put("x", 512);
				object.put("y", 341);
				//判别对象是图片
				object.put("isgif",1);
				//都是可视的
				object.put("visible", 1);
				object.put("imagetext", 2);
				object.put("dytime", 0);
				//是制作的标签，可移动的
				object.put("myadd", 1);
				//标签可视的
				object.put("myvisible", 1);

				object.put("actime", 0);
				object.put("dytime", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String chlidLabel = object.toString();

			// The keys are stored after init and before callCocos, so they are in place when the
			// Cocos side is invoked.
			FileStorageSD.saveSDcardFileString("label", chlidLabel);
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what", "widget");
			Cocos2dxLocalStorage.setItem("chlidLabel", chlidLabel);
			Cocos2dxHelper.callCocos();

		}
	
	}
	/**
	 * 获取本地标签
	 */
	private void getJsonFromFile(){
		ArrayList<String> foldername=new ArrayList<String>();
		String path=PathControlUtil.getmPackage_Dir(activity);
		foldername=DiyHelper.getIntance().getlocialFileName(path+"unit/mlabel");
		for(int i=0;i<foldername.size();i++){
			// This local name is the folder name and shadows the field, so the field keeps the
			// tapped label's name.
			String name=foldername.get(i);
			if(name!=""){
				String filename=path+"unit/mlabel/"+name+"/data.so";
				String cartoonmessage=FileStorageSD.readSDcardFile(filename);
				//向数据库插入数据
				DiyCartoonDao.getInstan(activity).insertDiyCartoon(name,cartoonmessage);
			}
		}
	}
	
	/**
	 * 把json数据转bean
	 */
	private WidgetInfo getJson(String json){
		JSONObject obj;
		WidgetInfo cartoonPlayInfo=null;
		try {
			obj = new JSONObject(json);
			cartoonPlayInfo=new WidgetInfo();
			cartoonPlayInfo.mCarext = obj.getString("ext");//icon图像后缀
			cartoonPlayInfo.mCarinterval=obj.getString("interval");//帧间隔
			cartoonPlayInfo.mName=obj.getString("name");
			cartoonPlayInfo.mCartotalimages=obj.getString("totalimages");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cartoonPlayInfo;
	}
}
