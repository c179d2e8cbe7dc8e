/*
 * Pages a server-provided item list into a pull-to-refresh grid, 15 rows per request, with the
 * title, image URL form and adapter chosen by the "from" extra (1 and 2 share WidgetAdapter, 3
 * uses CartoonAdapter, 4 uses PlistAdapter). getServerData starts a ServerTask, whose
 * onPostExecute passes parsed JSON to showJson; that appends to the shared cartoonList and either
 * builds the adapter through showUI on the first non-empty page or notifies the existing one.
 * Reaching the last grid item requests the next page unless a request is pending (isload) or an
 * empty page was already seen (isOver). The handler receives messages from WidgetAdapter to finish
 * or append a label string to a JSON file on external storage.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.CartoonAdapter;
import com.norrorix.mv.store.adapter.diy.WidgetAdapter;
import com.norrorix.mv.store.adapter.diy.diyhigh.PlistAdapter;
import com.norrorix.mv.store.bean.diy.CartoonInfo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.RemoteManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCartoonActivity extends Activity {
	/**
	 * This activity, used as the Context inside inner classes and passed to the adapters.
	 */
	private LoadCartoonActivity instent;
	private RelativeLayout back_view;
	private TextView title_text;
	private ArrayList<CartoonInfo> cartoonList;
	private int from = 0;
	private int type = 0;
	private PullToRefreshGridView pullGridView;
	private GridView gridview;
	private CartoonAdapter adapter;
	private WidgetAdapter widgetAdapter;
	private PlistAdapter mAdapter;
	/**
	 * Start row of the latest page request; advanced by 15 before a scroll-triggered request and
	 * moved back by 15 when that request returns null.
	 */
	private int nowLoad = 0;
	/**
	 * True while a scroll-triggered page request is in flight, so repeated last-item callbacks do
	 * not start more requests.
	 */
	private boolean isload = false;
	/**
	 * Equals 1 until the first non-empty page is shown; showUI increments it so later pages only
	 * notify the adapter.
	 */
	private int firstIn = 1;
	/**
	 * Set to 1 when a page comes back with no entries, which stops further paging.
	 */
	private int isOver = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_cartoon);
		instent = this;
		from =getIntent().getIntExtra("from", 0);
		type = getIntent().getIntExtra("type", 0);
		init();
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);  
		super.onResume();
	};
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);   
		super.onPause();
	};
	private void init() {
		cartoonList = new ArrayList<CartoonInfo>();
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		back_view.setOnClickListener(new FinishListener());
		if (from==3) {
			title_text.setText("动画表情下载");
		}
		else if (from==2) {
			title_text.setText("更多文本框");
		}
		else if (from==1) {
			title_text.setText("更多标签");
		}
		else if (from==0) {
			// finish() does not return from init, so the grid setup and first request below still
			// run.
			finish();
		}
		initPTRGrideView();
		getServerData(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class FinishListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Persists type and from under "backfrom" in two separate XML stores before closing.
			FileStorageXML.saveXmlFile(instent, "DiyMV",
					"backfrom", type);
			FileStorageXML.saveXmlFile(instent, "diyPic",
					"backfrom", from);
			LoadCartoonActivity.this.finish();
		}

	}

	private void getServerData(int startRow) {
		WaitDialog waitDialog = new WaitDialog(instent);
		waitDialog.setMessage("正在加载动画表情");
		ServerTask mTask = new ServerTask(waitDialog);
		// Arguments are passed positionally to RemoteManager: URL, a fixed code, start row, page
		// size 15 and the from value.
		mTask.execute("http://api.example:8080/jmcomicv2/v20/appclient/data_infos.json", "200901",startRow+"","15",from+"");
	}

	class ServerTask extends AsyncTask<String, Integer, String> {
		private WaitDialog waitDialog;

		private ServerTask(WaitDialog waitDialog) {
			this.waitDialog = waitDialog;
		}

		@Override
		protected String doInBackground(String... postParams) {
			RemoteManager rm = new RemoteManager();
			// Runs off the UI thread; a null result is treated as a network failure in
			// onPostExecute.
			String result = rm.getRemoteData(3, postParams);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("获取到的动画 = " + result);
			if (result == null) {
				waitDialog.dismiss();
				// Undoes the page advance so the next scroll retries the same start row, e.g.
				// nowLoad 30 goes back to 15.
				if (isload) {
					nowLoad = nowLoad-15;
					isload = false;
				}
				Toast.makeText(instent, "网络链接失败", Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsb =null;
				try {
					jsb = new JSONObject(result);
					int code = jsb.getInt("code");
					// A code of 0 is reported as a data error; any other value is parsed as a
					// page.
					if (code == 0) {
						waitDialog.dismiss();
						Toast.makeText(instent, "网络数据加载错误", Toast.LENGTH_LONG)
								.show();
					} else {
						waitDialog.dismiss();
						showJson(jsb);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
		}
	}

	private void showJson(JSONObject jsb) {
		try {
			JSONArray jsonArray = jsb.getJSONArray("datas");
			// Each field is read with getInt/getString, so a missing key throws and ends the loop
			// with earlier entries already added to cartoonList.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				CartoonInfo cartoonInfo = new CartoonInfo();
				cartoonInfo.id = obj.getInt("id");
				cartoonInfo.addtime = obj.getString("addtime");
				cartoonInfo.faceimage = obj.getString("faceimage");
				cartoonInfo.offsetx = obj.getInt("offsetx");
				cartoonInfo.offsety = obj.getInt("offsety");
				cartoonInfo.path = obj.getString("path");
				cartoonInfo.preurl = obj.getString("preurl");
				cartoonInfo.textheight = obj.getInt("textheight");
				cartoonInfo.textwidth = obj.getInt("textwidth");
				cartoonInfo.type = obj.getInt("type");
				// Image paths depend on the source: 3 builds from the unit/mlabel/ folder plus a
				// zip path, 1 and 2 use preurl plus path, 4 uses the unit/elabel/ folder.
				if (from==3) {//动画表情
					cartoonInfo.imgpath = cartoonInfo.preurl+"unit/mlabel/"+cartoonInfo.faceimage;
					cartoonInfo.zippath = cartoonInfo.preurl+cartoonInfo.path;
				}else if (from == 2||from == 1) {//标签和文本框
					cartoonInfo.imgpath = cartoonInfo.preurl+cartoonInfo.path;
				}else if (from == 4) {
					cartoonInfo.imgpath = cartoonInfo.preurl+"unit/elabel/"+cartoonInfo.faceimage;
				}
				cartoonList.add(cartoonInfo);
			}
			if (jsonArray.length()>0) {
				if (firstIn==1) {
					showUI(cartoonList);
				}else {
					if (from==3) {
						adapter.notifyDataSetChanged();
					}else if (from==2||from == 1) {//标签和文本框
						widgetAdapter.notifyDataSetChanged();
					}else if (from == 4) {
						mAdapter.notifyDataSetChanged();
					}
					isload = false;
				}
			}else {
				isOver = 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapters receive the same cartoonList instance, so entries appended later in showJson appear
	 * after notifyDataSetChanged.
	 */
	private void showUI(ArrayList<CartoonInfo> cartoonList) {
		isload = false;
		firstIn = firstIn+1;
		if (from == 3) {
			adapter = new CartoonAdapter(cartoonList, instent);
			gridview.setAdapter(adapter);
		}else if (from == 2||from == 1) {//标签和文本框
			// WidgetAdapter gets the handler so it can post messages 10000 to 10002.
			widgetAdapter = new WidgetAdapter(cartoonList, instent,from,handler);
			gridview.setAdapter(widgetAdapter);
		}else if (from == 4) {
			mAdapter = new PlistAdapter(cartoonList, instent);
			gridview.setAdapter(mAdapter);
		}
		
	}

	private void initPTRGrideView() {
		pullGridView = (PullToRefreshGridView) findViewById(R.id.pullGridView);
		gridview = pullGridView.getRefreshableView();
		// 滑到底部时加载下一页
		pullGridView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Example: after the first page nowLoad is 0; reaching the end sets it to
						// 15 and requests rows starting at 15.
						if (isOver==0) {	
							if (isload==false) {
								isload = true;
								nowLoad = nowLoad+15;
								getServerData(nowLoad);
							}
						}
					}
				});
	}

	/**
	 * Message 10000 closes the screen; 10001 and 10002 carry a String in msg.obj that is appended
	 * to labeldata.so or textlabeldata.so respectively.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				finish();
				break;
			case 10001:  // 标签
				String chlidLabel = (String) msg.obj;
				String labeldata = FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/labeldata.so");
				updatelabelso(labeldata, chlidLabel,"labeldata.so");
				break;
			case 10002:  //文本框
				String textlabel = (String) msg.obj;
				String textlabeldate= FileStorageSD.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/textlabeldata.so");
				updatelabelso(textlabeldate, textlabel,"textlabeldata.so");
				break;
	
			}
		}
	};
	
	/**
	 * An empty file content yields a new {"datas":[label]} object; otherwise the existing array is
	 * parsed, the label appended without a duplicate check, and the whole object written back.
	 */
	private void updatelabelso(String labeldata, String label,String name) {
		if (labeldata.equals("")) {
			JSONObject jsonObject = new JSONObject();
			JSONArray jArray = new JSONArray();
			jArray.put(label);
			try {
				jsonObject.put("datas", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FileStorageSD.saveFileString(
					"/mnt/sdcard/9man/mcomics/unit/"+name, jsonObject.toString());
		}else {
			JSONObject jsb;
			try {
				jsb = new JSONObject(labeldata);
				JSONArray jaArray = jsb.getJSONArray("datas");
				jaArray.put(label);
				jsb.put("datas", jaArray);
				FileStorageSD.saveFileString(
						"/mnt/sdcard/9man/mcomics/unit/"+name, jsb.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
