/*
 * Shows a paged grid of templates fetched from a server, lets the user confirm a selection, then
 * fetches the files for it and moves on to an editing screen. getData posts a page request, or
 * first runs a login when no user id is stored. TemplateActionBack fills comicList, either
 * replacing it or appending to it depending on LOAD_MORE, and scrolling to a visible footer while
 * idle asks for the next page. On confirm, downloadmianso starts a download whose results come
 * back as messages to handler. Those messages lead to toNextActivity, which copies the files into
 * the recorder temp folders and offers the next screen. After recreation the list is rebuilt from
 * the saved state instead of a new request.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyHighActivity;
import com.norrorix.mv.store.adapter.diy.diyhigh.DiyHighSceneAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.RegisterAndLoginThread;
import com.norrorix.mv.store.utils.customfilter.LoginCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadBGandStyle;
import com.norrorix.mv.store.utils.diy.diyhigh.DownloadMainSo;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.view.FooterGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级DIY选场景activity
 */
public class DiyHighSpectacleActivity extends Activity implements LoginCustomFilter,
		AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Set in initUI; the callbacks and the handler reach the activity through it and check
	 * isFinishing before touching views.
	 */
	public static DiyHighSpectacleActivity intance;

	/**
	 * Used as the OkHttp request tag; the timestamp is taken once when the class loads, so every
	 * instance in the process shares the same tag.
	 */
	public static final String TAG = DiyHighSpectacleActivity.class
			.getSimpleName() + System.currentTimeMillis();

	public ArrayList<Comic> comicList = new ArrayList<Comic>(); // 漫画数据集合

	private LinearLayout bottom_view;
	private RelativeLayout back_view, load_view;
	private TextView title_text;
	private Button next_buttonF;
	private ImageView reload_btn;
	private FooterGridView scene_gridview;
	private DiyHighSceneAdapter adapter;

	private WaitDialog waitDialog;

	private boolean loadFlags = false; // 加载标志
	/**
	 * footerLen is the length of the last page received; it is saved and restored so the footer
	 * state can be rebuilt.
	 */
	private int loginuid, footerLen; // 用户id
	/**
	 * 0 means a first load that replaces the list behind the full-screen loading view, and 1 means
	 * append. Only showorhideFooterView sets it to 1 and only a restore changes it afterwards, so
	 * once a full page has arrived, later loads append.
	 */
	private int LOAD_MORE; // 是否为加载更多

	private View footerView;
	private AnimationDrawable footerAnimationDrawable;
	private AnimationDrawable animationDrawable;
	/**
	 * The 60dp footer height in pixels, used as negative top padding to collapse the footer.
	 */
	private int footerViewHeight;

	/**
	 * visibleItemCount here holds the index just past the last visible item, so it equals
	 * totalItemCount when the grid is scrolled to the bottom.
	 */
	private int visibleItemCount, totalItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_show);

		initUI();
		addEventListener();

		// A recreated activity gets its data from onRestoreInstanceState rather than a new
		// request.
		if (savedInstanceState == null) {

			getData();
		}
	}

	private void getData() {
		// 加载数据

		if (LOAD_MORE == 0) {

			// Only the first load hides the grid and shows the full-screen spinner; a load-more
			// request uses the footer animation started in onScrollStateChanged.
			scene_gridview.setVisibility(View.INVISIBLE);
			load_view.setVisibility(View.VISIBLE);
			animationDrawable.start();
			reload_btn.setVisibility(View.GONE);
		}

		// 判断是否登录
		loginuid = DiyData.getIntance().getIntegerData(this, "loginUid",
				0);

		// With no stored id, RegisterAndLoginThread reports back through loginSuccessful, which
		// calls getData again once an id is stored.
		if (loginuid == 0) {

			new RegisterAndLoginThread(this, this).start();
		} else {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("loginuid", loginuid + "");
			// Paging offset: 0 on a first load, otherwise the current list size. For example, with
			// 40 items loaded it asks for 20 rows starting at row 40.
			map.put("startrow", LOAD_MORE == 0 ? "0" : comicList.size() + "");
			map.put("querynum", 20 + "");

			OkHttpUtils
					.post()
					.url("http://www.mvstore.example:8080/store_Server/JMApi/TemplateAction_allTemplatesByTime")
					.params(map)
					.tag(TAG)
					.build()
					.execute(new TemplateActionBack());
		}
	}

	private void initUI() {
		intance = this;

		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.jm_template_choose_str);

		bottom_view = (LinearLayout) findViewById(R.id.bottom_view);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		next_buttonF.setText(R.string.jm_next_str);

		load_view = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage))
				.getDrawable();

		scene_gridview = (FooterGridView) findViewById(R.id.gridView);
		// The footer is added only when none exists, so the grid never gets two footers.
		if (scene_gridview.getFooterViewCount() == 0) {

			footerViewHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60.0F,
					this.getResources().getDisplayMetrics());
			footerView = this.getLayoutInflater().inflate(
					R.layout.jm_listview_load_more_item, null);
			footerAnimationDrawable = (AnimationDrawable) ((ImageView) footerView
					.findViewById(R.id.load_progressBar)).getDrawable();

			scene_gridview.addFooterView(footerView);
			// With a length of 0 the footer starts collapsed.
			showorhideFooterView(0);
		}
	}

	private void showUI() {
		// 刷新数据
		scene_gridview.setVisibility(View.VISIBLE);
		// A new adapter is built on the current comicList, which is needed after a restore
		// replaces the list reference.
		adapter = new DiyHighSceneAdapter(comicList, this);
		scene_gridview.setAdapter(adapter);
	}

	private void addEventListener() {

		// The listener pauses image loading while the grid scrolls or flings and forwards scroll
		// events to this activity's onScroll and onScrollStateChanged.
		scene_gridview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true, this));

		back_view.setOnClickListener(this);
		bottom_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
	}

	private void showorhideFooterView(int len) {
		// The footer is shown only when the last page came back full: 20 or 40 shows it and
		// enables append mode, while 13 or 0 hides it, signalling there is nothing more to load.
		if (len != 0 && len % 20 == 0) {

			// 显示
			footerView.setVisibility(View.VISIBLE);
			footerView.setPadding(0, 0, 0, 0);
			LOAD_MORE = 1;
		} else {

			// 隐藏
			footerView.setVisibility(View.GONE);
			footerView.setPadding(0, -footerViewHeight, 0, 0);
		}
	}

	private class TemplateActionBack extends StringCallback {

		@Override
		public void onAfter() {

			// Runs after success or failure; clearing loadFlags lets the next load-more start, and
			// both animations are stopped whichever one was running.
			loadFlags = false;
			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			footerAnimationDrawable.stop();
		}

		@Override
		public void onError(Call call, Exception e) {

			if (intance != null && !intance.isFinishing()) {

				// The reload button is offered only on a first load; a failed load-more keeps the
				// list and only shows a toast.
				if (LOAD_MORE == 0) {
					reload_btn.setVisibility(View.VISIBLE);
				}
				Util.toastMessage(intance, R.string.jm_net_is_not_connect_str);
			}
		}

		@Override
		public void onResponse(String result) {

			try {

				if (intance != null && !intance.isFinishing()) {

					JSONObject jsonObject = new JSONObject(result);

					int code = jsonObject.getInt("code");

					// A code of 0 is treated as a server error; any other code is handled as
					// success with a data array.
					if (code == 0) {

						if (LOAD_MORE == 0) {
							reload_btn.setVisibility(View.VISIBLE);
						}
						Util.toastMessage(intance, R.string.jm_server_busy_str);
					} else {

						// 服务器操作正常
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						footerLen = jsonArray.length();

						if (LOAD_MORE == 0) {

							// Only a first load discards old items; a load-more keeps them so the
							// new page is appended.
							comicList.clear();
						}

						// The JSON array and comicList are both passed to DiyHelper, and the grid
						// is refreshed from comicList afterwards.
						DiyHelper.getIntance().showSerialInfo(jsonArray, intance,
								comicList);

						if (LOAD_MORE == 0) {
							showUI();
						} else {
							adapter.notifyDataSetChanged();
						}

						// The size of this page, not of the whole list, decides whether more pages
						// may follow.
						showorhideFooterView(jsonArray.length());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed response on a first load leaves the reload button as the only way to
				// retry.
				if (LOAD_MORE == 0 && intance != null && !intance.isFinishing()) {
					reload_btn.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Receives the results of DownloadMainSo and DownloadBGandStyle; each message code picks the
	 * next step of the download sequence.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// Failure: the wait dialog is closed and the partial downloads in the temp folder are
			// deleted.
			case -10000:

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/download/temp/");
				Toast.makeText(intance, "数据加载失败！！！", Toast.LENGTH_LONG).show();
				break;

			case 10001:

				// mainso下载完成
				String indexsofile = FileStorageXML.readXmlFile(intance, "DiyMV",
						"diy_indexsofile", "");
				String path = "/mnt/sdcard/9man/mcomics/model/" + indexsofile;
				boolean islocial = StartDiyHighActivityUtils.getInstant().isLocial(path);

				// When the main file is at its local path, the background and style files are
				// fetched next; otherwise the main download is started again.
				if (islocial) {
					// 下载bg还有style
					DownloadBGandStyle mDownloadBGandStyle = new DownloadBGandStyle(
							intance, handler, 1, indexsofile);
					mDownloadBGandStyle.start();
				} else {
					// 开始下载mainso
					downloadmianso();
				}

				break;

			case 10006:

				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				// Success: the download temp folder is cleared before the files are copied on in
				// toNextActivity.
				FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/download/temp/");
				toNextActivity();

				break;

			default:
				break;
			}
		}
	};
	
	// 开始下载mainso
	private void downloadmianso(){
		
		// The file name stored under diy_indexsofile decides what is downloaded, and 10001 is the
		// message the helper is asked to send to the handler when it completes.
		String indexSoFile = FileStorageXML.readXmlFile(intance, "DiyMV",
				"diy_indexsofile", "");
		DownloadMainSo mdownloadmainso = new DownloadMainSo(intance, handler);
		mdownloadmainso.start(indexSoFile, 10001);
	}
	
	// 进入编辑页面
	private void toNextActivity() {

		String sopath = FileStorageXML.readXmlFile(intance, "DiyMV",
				"diy_indexsofile", "");
		ArrayList<DiyHighSpectacleSoInfo> mlist = new ArrayList<DiyHighSpectacleSoInfo>();
		mlist = StartDiyHighActivityUtils.getInstant().getSpectacleSo(
				"/mnt/sdcard/9man/mcomics/model/" + sopath);
		DiyHighSpectacleSoInfo itemso = new DiyHighSpectacleSoInfo();
		// Only the first entry is used; get(0) throws if the parsed list is empty.
		itemso = mlist.get(0);
		// copy so file to temp file
		FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/model/" + itemso.style + itemso.file, "/mnt/sdcard/9man/mcomics/recorder/temp/style/s1.so");
		// 名称处理下载下来的so
		StartDiyHighActivityUtils.getInstant().chuliso("1", intance);
		FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/model/" + itemso.bg + itemso.file, "/mnt/sdcard/9man/mcomics/recorder/temp/bg/1.so");
		FileHelper.getIntance().copyFile("/mnt/sdcard/9man/mcomics/model/" + sopath, "/mnt/sdcard/9man/mcomics/recorder/temp/" + sopath);
		
		int perfectPicNum = StartDiyHighActivityUtils.getInstant().prefectPicNum("1");
		String message = null;
		// A count of 0 means photos can't go on this page. The dialog then leads to
		// DiyHighActivity and closes this screen; otherwise it opens the photo picker with "from"
		// set to 10010 and this activity stays on the stack.
		if (perfectPicNum == 0) {
			message = "当前页不可添加照片，请到下一页再添加照片。";
		}else {
			message = "高级DIY可以添加多个页，当前第1页" +perfectPicNum+"张照片效果最佳。";
		}		
		final NormalDialogTo normalDialogTo = new NormalDialogTo(intance);
		normalDialogTo.setMessage(message);
		normalDialogTo.setTitle("温馨提示");
		normalDialogTo.setNegativeButton("知道了", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (perfectPicNum == 0) {
					// 设置flag = 5
					DiyData.getIntance().insertIntegerData(intance, "flag", 5);
					FileStorageXML.saveXmlFile(intance, "DiyMV", "whichActivity", 0);
					Intent intent = new Intent(intance ,
							DiyHighActivity.class);		
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);		
					onBackPressed();
				}else{
					// 进入下一个activity如果有照片的话
					Intent intent = new Intent(intance ,
							DiyHighPhotoCategoryActivity.class);
					normalDialogTo.dismiss();
					intent.putExtra("from", 10010);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}				
			}
		});
	}

	// 保存数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the list, user id, last page length, paging mode and grid scroll position so a
		// recreated instance can skip the network.
		outState.putSerializable("comicList", comicList);
		outState.putInt("loginuid", loginuid);
		outState.putInt("footerLen", footerLen);
		outState.putInt("LOAD_MORE", LOAD_MORE);
		outState.putParcelable("keepPos", scene_gridview.onSaveInstanceState());
	}

	// 获取数据
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		DownloadHelper.getIntance().isVedioNeedDownload(this);

		// This replaces the list reference, which is why showUI builds a new adapter right after.
		comicList = (ArrayList<Comic>) savedInstanceState.getSerializable("comicList");
		loginuid = savedInstanceState.getInt("loginuid");
		footerLen = savedInstanceState.getInt("footerLen");
		LOAD_MORE = savedInstanceState.getInt("LOAD_MORE");

		showUI();
		// Rebuilds the footer from the saved page length; it may also set LOAD_MORE to 1 again.
		showorhideFooterView(footerLen);
		scene_gridview.onRestoreInstanceState(savedInstanceState
				.getParcelable("keepPos"));
	}

	@Override
	public void loginSuccessful() {
		loginuid = DiyData.getIntance().getIntegerData(this, "loginUid",
				0);
		// Still no id after login counts as a network failure, and the first-load UI is reset to
		// the reload state.
		if (loginuid == 0) {

			load_view.setVisibility(View.GONE);
			animationDrawable.stop();
			reload_btn.setVisibility(View.VISIBLE);

			Util.toastMessage(this, R.string.jm_net_is_not_connect_str);
		} else {

			getData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load-more starts only when scrolling stops at the bottom with the footer visible and
		// no load already running; loadFlags is cleared again in onAfter.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleItemCount == totalItemCount
				&& footerView.getVisibility() == View.VISIBLE && !loadFlags) {

			// 加载更多
			loadFlags = true;
			footerAnimationDrawable.start();

			getData();
		}
	}

	@Override
	public void onClick(View v) {

		// Taps that come too soon after the previous one are ignored, so the download or a reload
		// is not started twice.
		if (Util.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {

		case R.id.bottom_view:
			// 确认
			int position = FileStorageXML.readXmlFile(intance, "DiyMV",
					"diy_sceneposition", -1);
			
			// -1 is the default when diy_sceneposition was never stored, meaning no template is
			// selected yet.
			if(position == -1)
			{
				// 没有选场景
				final NormalDialogTo dialog = new NormalDialogTo(intance);
				dialog.setMessage("请先选择模版（*^o^*）!");
				dialog.setTitle("温馨提示");
				dialog.setNegativeButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				return;
			}
			// 设置flag = 5
			DiyData.getIntance().insertIntegerData(intance, "flag", 5);

			// The stored flag of 5 and the scene name "1" are read later by the DIY screens; they
			// are saved before the download starts.
			FileStorageXML.saveXmlFile(intance, "DiyMV", "nowscenename", "1");

			// 从服务器下载此scene对应的so
			waitDialog = new WaitDialog(intance);
			waitDialog.setMessage(R.string.jm_download_scene_dialog_str);
			downloadmianso();

			break;

		case R.id.back_view:

			onBackPressed();
			break;

		case R.id.reload_btn:

			// 重新加载数据
			getData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes with a slide-right transition; toNextActivity also calls this to close the
		// screen after opening DiyHighActivity.
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
