/*
 * Lets the user pick a background image from a server catalogue, then stores the chosen image's
 * relative path under "BGPHOTO" in FileStorageXML. getData fetches the categories, and newView
 * adds one button per category and requests the first category's first page. Each page response
 * appends to list, which the grid adapter shares, and the grid's extra last cell asks for more
 * rows. The "bgselect" value separates a paging response, which only refreshes the adapter, from a
 * first page, which builds a new adapter. selectseq makes responses to superseded category
 * requests be ignored.
 */
package com.norrorix.mv.store.a.diy.bgphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.BgInfo;
import com.norrorix.mv.store.bean.diy.BgSelectInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.video.normal.JsonDataUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BgIntnetActivity extends Activity implements View.OnClickListener{

	/**
	 * Computed once when the class is initialised, so every instance in the process tags its
	 * requests with the same value.
	 */
	public static final String TAG = BgIntnetActivity.class.getSimpleName()+System.currentTimeMillis();
	
	private RelativeLayout back_view;
	private RelativeLayout operate_view;
	private View replBtn;
	private TextView operate_text;
	private TextView titleTv;
	private GvIntnetAdapter gAdapter;
	private ArrayList<BgInfo> list = new ArrayList<BgInfo>();
	private ArrayList<BgSelectInfo> bglist = new ArrayList<BgSelectInfo>();
	private LinearLayout bglin;
	private Context context;
	private GridView gv;
	/**
	 * Adapter position of the highlighted cell, or -1 when nothing is selected yet.
	 */
	private int bgflag = -1;
	/**
	 * startsize is the start row sent with the next request, indexsize the page size of 24,
	 * indexposition the bglist index of the current category.
	 */
	private int startsize = 0;
	private int indexsize = 24;
	private int indexposition = 0;
	/**
	 * Counts first-page requests, so a page answered after a newer category request is dropped.
	 */
	private int selectseq = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_intnet);
		context=this;
		getData();
		initView();
		addLinster();
	}
	void initView(){
		operate_text = (TextView) findViewById(R.id.operate_text);
		operate_text.setText("完成");
		titleTv = (TextView) findViewById(R.id.title_text);
		operate_view = (RelativeLayout) findViewById(R.id.operate_view);
		operate_view.setVisibility(View.VISIBLE);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		gv =(GridView)findViewById(R.id.bg_intnet_gv);
        // hvflag 1 selects a three-column grid here and the _v cell layout in the adapter.
        if(JsonDataUtil.gethvflag()==1){
        	gv.setNumColumns(3);
        }
		titleTv.setText(R.string.jm_intnet_photo);
		bglin = (LinearLayout) findViewById(R.id.bglin);
	}
	
	void addLinster(){
		operate_view.setOnClickListener(this);
		back_view.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long length) {
			
				// Both values go to the "BGPHOTO" store before the highlight changes.
				FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_url", (list.get(position).imgrelpath));
				FileStorageXML.saveXmlFile(context, "BGPHOTO", "bgphoto_url_flag", true);
				if(bgflag!=-1){
					// child views are indexed from the first visible item, not by adapter position
					View previous = av.getChildAt(bgflag - av.getFirstVisiblePosition());
					if(previous!=null){
						previous.findViewById(R.id.bg_photo_layout_selectiv).setBackgroundResource(R.drawable.ic_pictures_select_icon_unselected);
					}
				}
				view.findViewById(R.id.bg_photo_layout_selectiv).setBackgroundResource(R.drawable.ic_pictures_select_icon_selected);
				bgflag = position;
			}
		});
	}
	
	/**
	 * Starts a new category from row startsize, which the caller has reset to 0.
	 */
	void downbg(int id){
		int c = list.size();
		for (int i = 0; i < c; i++) {
			// Removing index 0 c times empties the list in place, so the adapter keeps pointing at
			// the same object.
			list.remove(0);
		}
		// The increment happens before the callback is created, so only this newest callback
		// matches. Example: selectseq 1 becomes 2, and a late reply to a request tagged 1 is then
		// ignored.
		selectseq++;
		Map<String, String> map = new HashMap<String, String>();
		map.put("type",bglist.get(id).trpe);
		map.put("startrow",new StringBuilder(String.valueOf(startsize)).toString());
		map.put("querynum",new StringBuilder(String.valueOf(indexsize)).toString());
	    map.put("hvflag",new StringBuilder(String.valueOf(JsonDataUtil.gethvflag())).toString());
		OkHttpUtils.post().url("http://www.mvserver.example:8080/com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?")
		.params(map).tag(TAG).build().execute(new Bg_Select_Data());
	}
	
	@SuppressLint("ResourceAsColor") void newView(){
		if(bglist!=null){
			for (int i = 0; i < bglist.size(); i++) {
				Button button = new Button(context);
				button.setText(bglist.get(i).name);
				// The id is the bglist index, which the click handler passes to downbg and stores
				// in indexposition.
				button.setId(i);
				button.setTextSize(18);
				button.setPadding(40, 17, 60, 20);
				button.setBackgroundResource(R.color.white);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clears the red highlight from the previously tapped category button.
						if(replBtn!=null){
							replBtn.setBackgroundResource(R.color.white);
						}
						indexposition = v.getId();
						startsize =0;
						downbg(v.getId());
						v.setBackgroundResource(R.color.index_red);
						replBtn=v;
					}
				});
				bglin.addView(button);
			}
			// The first category is loaded at once, but no button is highlighted and replBtn stays
			// null.
			if(bglist.size()!=0){
				Map<String, String> map = new HashMap<String, String>();
				map.put("type",bglist.get(0).trpe);
				map.put("startrow",new StringBuilder(String.valueOf(startsize)).toString());
				map.put("querynum",new StringBuilder(String.valueOf(indexsize)).toString());
			    map.put("hvflag",new StringBuilder(String.valueOf(JsonDataUtil.gethvflag())).toString());
				OkHttpUtils.post().url("http://www.mvserver.example:8080/com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?")
				.params(map).tag(TAG).build().execute(new Bg_Select_Data());
			}
		}
	}

	/**
	 * Case 10 builds a fresh adapter over list; case 20 only refreshes, so a case 10 must already
	 * have set gAdapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				gAdapter = new GvIntnetAdapter(context, list);
				gv.setAdapter(gAdapter);
				
				break;
			case 20:
				gAdapter.notifyDataSetChanged();
			}
		}
	};

	void gvView(){	
		Message m = new Message();
		m.what = 10;
		handler.sendMessage(m);
	}
	
	void rgvView(){
		Message m = new Message();
		m.what = 20;
		handler.sendMessage(m);
	}

	void getData(){
		OkHttpUtils.post().url("http://www.mvserver.example:8080/com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgDicts")
		.tag(TAG).build().execute(new Bg_Intnet_Data());
	}
	
	/**
	 * Moves one page forward before asking, so startsize goes 0 → 24 and querynum is sent as 48.
	 * selectseq is not bumped, so the reply is still dropped if a category is tapped first.
	 */
	void downbgsize(){
		
		startsize += indexsize;
		Map<String, String> map = new HashMap<String, String>();
		map.put("type",bglist.get(indexposition).trpe);
		map.put("startrow",new StringBuilder(String.valueOf(startsize)).toString());
		map.put("querynum",new StringBuilder(String.valueOf(startsize + 24)).toString());
	    map.put("hvflag",new StringBuilder(String.valueOf(JsonDataUtil.gethvflag())).toString());
		// Set before the request so that Bg_Select_Data takes the refresh path for this page.
		FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", true);
		OkHttpUtils.post().url("http://www.mvserver.example:8080/com_norrorix_Server/JMApi/ChapterBkImgAction_getBkImgsByType?")
		.params(map).tag(TAG).build().execute(new Bg_Select_Data());
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_view:
			finish();
			break;
		case  R.id.operate_view:
			finish();
			break;
		}

	}
	
	/**
	 * Fills bglist from the "data" array and then builds the buttons. On a network error nothing
	 * is added and no buttons appear.
	 */
	class Bg_Intnet_Data extends StringCallback{

		@Override
		public void onError(Call call, Exception e) {
			
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					BgSelectInfo bs = new BgSelectInfo();
					bs.name = jsonArray.getJSONObject(i).getString("name");
					bs.trpe = jsonArray.getJSONObject(i).getString("type");
					bglist.add(bs);
				}
				newView();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	class Bg_Select_Data extends StringCallback{
		/**
		 * Captures selectseq when the request is issued, not when the reply arrives.
		 */
		private final int seq = selectseq;

		@Override
		public void onError(Call call, Exception e) {
			// Clearing the flag on failure stops the next first-page reply from being treated as a
			// paging reply.
			FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", false);
		}

		@Override
		public void onResponse(String response) {
			if(seq!=selectseq){
				return;
			}
			try {
				JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					BgInfo bi = new BgInfo();
					
					bi.imgname = jsonArray.getJSONObject(i).getString("imgname");
					bi.imgid = jsonArray.getJSONObject(i).getString("imgid");
					bi.imgrelpath = jsonArray.getJSONObject(i).getString("imgrelpath");
					bi.imgurl = jsonArray.getJSONObject(i).getString("imgurl");
					list.add(bi);
				}
				// When the flag is set, the new rows are shown through a refresh and the flag is
				// reset; otherwise the grid gets a new adapter.
				if(FileStorageXML.readXmlFile(context, "BGSELECT", "bgselect", false)){
					rgvView();
					FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", false);
				}else{
					gvView();
				}
			} catch (JSONException e) {
				FileStorageXML.saveXmlFile(context, "BGSELECT", "bgselect", false);
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Holds the activity's own list, so rows appended by Bg_Select_Data show after
	 * notifyDataSetChanged.
	 */
	class GvIntnetAdapter extends BaseAdapter{
		private ArrayList<BgInfo> list;
		private Context context;
	
		public GvIntnetAdapter(Context context, ArrayList<BgInfo> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
		
			// One cell more than the data: the trailing load-more button.
			return list.size()+1;
		}

		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
		
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// The trailing cell says there is no data when the list is empty; otherwise it offers
			// to load more, which calls downbgsize.
			if(position==list.size()){
				view = LayoutInflater.from(context).inflate(R.layout.bg_photo_gv_load, null);
				Button bu = (Button) view.findViewById(R.id.bg_photo_load);
				if(list.size()==0){
					bu.setText("该项没有相关数据");
				}else{
					bu.setText("点击加载更多...");
				}
				bu.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						downbgsize();
					}
				});
			}else{
				// Each cell is inflated anew and the passed-in view is not reused.
				LayoutInflater inflater =LayoutInflater.from(context);
				if(JsonDataUtil.gethvflag()==1){
					view = inflater.inflate(R.layout.bg_photo_gv_layout_v, null);
				}else{
					view = inflater.inflate(R.layout.bg_photo_gv_layout, null);
				}
				ImageView iv = (ImageView) view.findViewById(R.id.bg_photo_layout_iv);
				TextView tv = (TextView) view.findViewById(R.id.bg_photo_tv);
				tv.setVisibility(View.VISIBLE);
	    		tv.setText(list.get(position).imgname);
	    		// Shows jm_image_bg_default until imgurl has loaded into the cell's ImageView.
	    		DisplayImageOptions mCoverOptions = ImageLoadUtil
						.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true,
								false, ImageScaleType.IN_SAMPLE_INT, 0);
	    		ImageLoader.getInstance().displayImage(list.get(position).imgurl, iv, mCoverOptions); 	
			}
			return view;
		}

	}

}
