/*
 * Shows another user's profile page. On first creation it reads otheruserid and the stored
 * loginUid, then sends a GET with both ids. It switches between the loading, reload and content
 * views as the request goes, and a code of 1 in the JSON reply is parsed into userInfo. showUserUI
 * then fills the header, counters and follow button and gives the ViewPager one MainFragment that
 * lists this user's chapters. After the activity is recreated, onRestoreInstanceState rebuilds the
 * page from UserDao and restores the header scroll instead of fetching again. Follow and unfollow
 * go through AddOrCancelConcernThread, which calls concernSuccess to update counts, local tables
 * and an open ChapterDetailActivity.
 */
package com.norrorix.mv.store.a;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.MsgActivity;
import com.norrorix.mv.store.a.user.UserInfoDetailActivity;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.HomeComicDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.fragment.MainFragment;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.myui.user.UpdateUserInfoDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.user.UserInfoJson;
import com.norrorix.mv.store.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OtherUserChapterIdActivity extends FragmentActivity implements View.OnClickListener, 
                                                                            ViewPager.OnPageChangeListener,
                                                                            ConcernCustomFilter{
    
	private RelativeLayout back_view, 
						   load_view,
						   sendemail_view,
	                       address_view,
	                       addconcern_view;
	
	private LinearLayout bottom_view,
	                     fan_view,
	                     concern_view;
	
	private TextView title_text,
					 address_text,
					 username_text,viplevel_text,vipyear_text;
	
	private ImageView reload_btn,
	                  male_image,
	                  addconcern_btn;
	
	private ImageView user_image;
	
	/**
	 * Built in getIntentData with circleimage as the placeholder, and used for every avatar load
	 * in showUserUI.
	 */
	public DisplayImageOptions userOptions;
	public WaitDialog waitDialog;
	
	//动画
	private AnimationDrawable animationDrawable;
	//头部布局
	private StickyNavLayout stickyNavLayout;
	
	private ViewPager viewPager; //对应的viewPager
	private ArrayList<Fragment> viewList = new ArrayList<Fragment>();//viewpager的数组
	
	/**
	 * otheruserid falls back to 0 without the extra, and loginuid falls back to 0 when no
	 * "loginUid" is stored.
	 */
	public int otheruserid, 
	           loginuid=0;
	
	/**
	 * Starts empty and is replaced either by the parsed reply or by the UserDao record on restore.
	 */
	private UserInfo userInfo=new UserInfo();
	
	//该用户发布的mv的fragment
	private MainFragment mvsFragment;
	private Button concern_btn,fan_btn,mv_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otheruser_chapterid);
		getIntentData();
		initUI();
        addEventListener();
        // savedInstanceState is null only on first creation; on recreation the fetch is skipped
        // and onRestoreInstanceState rebuilds the page.
        if (savedInstanceState == null) {
            MobclickAgent.onEvent(this, "other_ui_click");
            getData();
        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Clears the whole shared ImageLoader memory cache, not only this page's images.
	    ImageLoader.getInstance().clearMemoryCache();
	}
	
	private void getIntentData(){
	    userOptions =  ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage,
                                                                 true,
                                                                 true,
								                                 false,
								                                 ImageScaleType.IN_SAMPLE_INT, //图片显示模式
								                                 0);
		otheruserid=getIntent().getIntExtra("otheruserid", 0);
		loginuid = DiyData.getIntance().getIntegerData(this, "loginUid", 0);
	}
	
	private void getData(){
	    HashMap<String, String> map = new HashMap<String, String>();
        map.put("loginuid",String.valueOf(loginuid));
        map.put("uid",String.valueOf(otheruserid));
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.url("http://api.mvstore.example:8080/com_norrorix_Server/JMApi/UserQueryAction_getUserInfo").params(map).get(new ResultCallback<String>() {
            
            @Override
            public void onBefore(Request request) {
                stickyNavLayout.setVisibility(View.GONE);
                bottom_view.setVisibility(View.GONE);
                load_view.setVisibility(View.VISIBLE);
                reload_btn.setVisibility(View.GONE);
                animationDrawable.start();
            }

            @Override
            public void onAfter() {
                animationDrawable.stop();
                load_view.setVisibility(View.GONE);
            }
            
            @Override
            public void onError(Request request, Exception e) {
                // Returns without touching views once the activity is finishing.
                if(OtherUserChapterIdActivity.this==null || OtherUserChapterIdActivity.this.isFinishing()){
                    return;
                }
                reload_btn.setVisibility(View.VISIBLE);
                stickyNavLayout.setVisibility(View.GONE);
                bottom_view.setVisibility(View.GONE);
                Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_net_is_not_connect_str);
            }
            
            @Override
            public void onResponse(String result) {
                try {
                    if(OtherUserChapterIdActivity.this==null || OtherUserChapterIdActivity.this.isFinishing()){
                        return;
                    }
                    JSONObject jsonObject=new JSONObject(result);
                    int code=jsonObject.getInt("code");
                    // Any code other than 1 counts as a failure and leaves only the reload button
                    // visible.
                    if(code!=1){
                        bottom_view.setVisibility(View.GONE);
                        reload_btn.setVisibility(View.VISIBLE);
                        stickyNavLayout.setVisibility(View.GONE);
                        Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_server_busy_str);
                        return;
                    }
                    
                    reload_btn.setVisibility(View.GONE);
                    stickyNavLayout.setVisibility(View.VISIBLE);
                    userInfo=UserInfoJson.getIntance().showJSON(OtherUserChapterIdActivity.this, jsonObject, 1);
                    showUserUI();
                }catch(Exception e){
                    bottom_view.setVisibility(View.GONE);
                    reload_btn.setVisibility(View.VISIBLE);
                    stickyNavLayout.setVisibility(View.GONE);
                    Util.toastMessage(OtherUserChapterIdActivity.this, R.string.jm_server_busy_str);
                }
            }
        });
	}
	
	/**
	 * Calls length() and endsWith() on mAvatarImage, mName, mDeadLine and mAddress, so all four
	 * must be non-null. An avatar path that is empty or ends in "/" has no file part and falls
	 * back to a drawable resource.
	 */
	void showUserUI(){
	    bottom_view.setVisibility(View.VISIBLE);
        if(!userInfo.mAvatarImage.endsWith("/") && userInfo.mAvatarImage.length()>0)
            ImageLoader.getInstance().displayImage(userInfo.mAvatarImage, user_image, userOptions);
        else
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap("2130837597"), 
                                                   user_image, 
                                                   userOptions);
        
        username_text.setText(userInfo.mName.length()==0 ? "用户" : userInfo.mName);
        // Level is viptotaltime/12 + 1 with integer division: 0–11 gives VIP 1, 12 gives VIP 2, 25
        // gives VIP 3. Without a VIP deadline the text keeps its layout default.
        if(userInfo.mDeadLine.length()>0)
            viplevel_text.setText("VIP "+String.valueOf(userInfo.mTotalTime/12+1));
        
        // Ties the year badge to the VIP level: a total time of 11 hides it and 12 shows it.
        vipyear_text.setVisibility(userInfo.mTotalTime>=12 ? View.VISIBLE : View.GONE);
        
        address_text.setVisibility(userInfo.mAddress.length()>0 ? View.VISIBLE : View.GONE);
        address_text.setText(userInfo.mAddress);
        
        // Only "1", "2" and "-1" are handled; any other value leaves male_image as the layout
        // defines it.
        if("1".equals(userInfo.mSex)){
            male_image.setBackgroundResource(R.drawable.males);
        }else if("2".equals(userInfo.mSex)){
            male_image.setBackgroundResource(R.drawable.fmales);
        }else if("-1".equals(userInfo.mSex)){
            male_image.setVisibility(View.GONE);
        }

        // The whole address row is hidden only when sex is "-1" and the address is empty. With
        // just one of these true the row stays.
        if("-1".equals(userInfo.mSex) && userInfo.mAddress.length()==0){
            address_view.setVisibility(View.GONE);
        }
        
        concern_btn.setText(Util.editCount(userInfo.mConcernCount));
        fan_btn.setText(Util.editCount(userInfo.mFansCount));
        mv_btn.setText(Util.editCount(userInfo.chapterscount));
        // A status of 0 means not followed and shows the add icon; any other value shows the
        // followed icon.
        addconcern_btn.setBackgroundResource(userInfo.mConcernStatus==0 ? R.drawable.newaddconcern 
                                                                       : R.drawable.newhasconcern);
        
        // Must run before setAdapter so that viewList already holds the page that getCount and
        // getItem return.
        addFragment();
        
        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
	}
	
	void initUI(){
	    username_text=(TextView)findViewById(R.id.username_text);
	    viplevel_text=(TextView)findViewById(R.id.viplevel_text);
	    vipyear_text=(TextView)findViewById(R.id.vipyear_text);
		back_view=(RelativeLayout)findViewById(R.id.back_view);
		title_text=(TextView)findViewById(R.id.title_text);
		title_text.setText(getResources().getString(R.string.main_user_information));
		
		viewPager = (ViewPager) findViewById(R.id.stiviewPaper);
		
		load_view=(RelativeLayout)findViewById(R.id.load_view);
		animationDrawable = (AnimationDrawable) ((ImageView) findViewById(R.id.loadImage)).getDrawable();
		reload_btn=(ImageView)findViewById(R.id.reload_btn);
		
		user_image=(ImageView)findViewById(R.id.user_image);
		address_text=(TextView)findViewById(R.id.address_text);
		male_image=(ImageView)findViewById(R.id.male_image);
		
		stickyNavLayout=(StickyNavLayout)findViewById(R.id.diyallayout);
	    bottom_view=(LinearLayout)findViewById(R.id.bottom_view);
	    address_view=(RelativeLayout)findViewById(R.id.address_view);
		
		concern_btn=(Button)findViewById(R.id.concern_btn);
		fan_btn=(Button)findViewById(R.id.fan_btn);
		mv_btn=(Button)findViewById(R.id.mv_btn);
		
		fan_view=(LinearLayout)findViewById(R.id.fan_view);
		concern_view=(LinearLayout)findViewById(R.id.concern_view);
		sendemail_view=(RelativeLayout)findViewById(R.id.sendemail_view);
		addconcern_view=(RelativeLayout)findViewById(R.id.addconcern_view);
		addconcern_btn=(ImageView)findViewById(R.id.addconcern_btn);
		
		stickyNavLayout.init(45, 50);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    //记录正在下载的漫画
	    DownloadHelper.getIntance().setVedioData(this);
	    // The sticky header's scroll offset is kept under "scrollTop" so onRestoreInstanceState
	    // can put it back.
	    outState.putInt("scrollTop", stickyNavLayout.getFinalY());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    // Reads the stored record for otheruserid instead of fetching it again over the network.
	    userInfo=UserDao.getInstan(this).getUserByUserId(otheruserid);
	    showUserUI();
	    // Runs after showUserUI has filled the layout, so the restored offset applies to the shown
	    // content.
	    stickyNavLayout.setFinalY(savedInstanceState.getInt("scrollTop"));
	    //继续下载任务
        DownloadHelper.getIntance().isVedioNeedDownload(this);
	}

	private void addFragment() {
	    // After recreation the fragment manager already holds the restored MainFragment, and it is
	    // reused from index 0. With a null or empty list, or a first fragment of another class,
	    // get or the cast throws, and a new MainFragment is built with markid 4, otheruserid and
	    // the chapter list URL.
	    List<Fragment> fragments = getSupportFragmentManager().getFragments();
	    try{
  	       mvsFragment=(MainFragment)fragments.get(0);
	    }catch(Exception e){
	       mvsFragment=new MainFragment();
	       Bundle bundle = new Bundle();
	       bundle.putInt("markid", 4);
	       bundle.putInt("otheruserid", otheruserid);
	       bundle.putString("url", "http://api.mvstore.example:8080/com_norrorix_Server/JMApi/ChapterQueryAction_userChapters");
	       //传递到fragment里
	       mvsFragment.setArguments(bundle);
  	 }
	    viewList.add(mvsFragment);
	 }

	void addEventListener(){
		back_view.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		fan_view.setOnClickListener(this);
		concern_view.setOnClickListener(this);
		user_image.setOnClickListener(this);
		sendemail_view.setOnClickListener(this);
		addconcern_view.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Applies to every clickable view, so a second tap right after the first is ignored.
		if (Util.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.reload_btn:
	        getData();
	        break;
		case R.id.back_view:
			finish();
			break;
		case R.id.user_image:
			MobclickAgent.onEvent(this,"otherhead_click");
		    Intent intent=new Intent();
		    intent.putExtra("otheruserid", otheruserid);
		    intent.setClass(this,UserInfoDetailActivity.class);
		    startActivity(intent);
		    break;
		case R.id.fan_view://粉丝列表
		    Intent intent1=new Intent();
		    intent1.putExtra("otheruserid", otheruserid);
		    // UserListActivity gets type 1 with the fans title here and type 2 with the attention
		    // title below.
		    intent1.putExtra("type", 1);
		    intent1.putExtra("title", getResources().getString(R.string.fans));
		    intent1.setClass(this,UserListActivity.class);
		    startActivity(intent1);
		    break;
		case R.id.concern_view://用户的关注列表
		    Intent intent2=new Intent();
		    intent2.putExtra("otheruserid", otheruserid);
		    intent2.putExtra("type", 2);
		    intent2.putExtra("title", getResources().getString(R.string.attention));
		    intent2.setClass(this,UserListActivity.class);
		    startActivity(intent2);
		    break;
		case R.id.sendemail_view:
		    Intent intent3=new Intent();
		    // MsgActivity receives the same "用户" fallback name that the header shows for an empty
		    // name.
		    intent3.putExtra("fuid", otheruserid);
		    intent3.putExtra("fusername", userInfo.mName.length()==0 ? "用户" : userInfo.mName);
		    intent3.putExtra("favatarimgurl", userInfo.mAvatarImage);
		    intent3.setClass(this,MsgActivity.class);
		    startActivity(intent3);
		    break;
		case R.id.addconcern_view:
		    // Following needs a complete profile first; if checkInfo fails, the user is sent to
		    // update it and no request starts. The thread gets 1 here and 2 from the unfollow
		    // dialog, and concernSuccess treats type 1 as followed and any other type as
		    // unfollowed.
		    if (userInfo.mConcernStatus == 0) {//关注
		        if(!UpdateUserInfoDialog.getIntance().checkInfo(this)){
		            UpdateUserInfoDialog.getIntance().takeToUpdateInfo(this);
		            return;
		        }
		        new AddOrCancelConcernThread(this, this, 0, 1, otheruserid).start();
		    }else{
		        final NormalDialog normalDialog = new NormalDialog(OtherUserChapterIdActivity.this);
		        normalDialog.setTitle("取消关注提示");
		        normalDialog.setMessage("确定要取消关注吗?");
		        normalDialog.setPositiveButton("确定", new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                // The dialog is dismissed before the unfollow request starts, so each
		                // confirm tap starts at most one request.
		                normalDialog.dismiss();
		                new AddOrCancelConcernThread(OtherUserChapterIdActivity.this,
		                                             OtherUserChapterIdActivity.this, 0, 2, otheruserid).start();
		            }
		        });
		        normalDialog.setNegativeButton("取消", new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {
		                normalDialog.dismiss();
		            }
		        });
		    }
		    break;
	    }
	}

	/**
	 * All three page callbacks are empty because the pager holds a single page.
	 */
	@Override
	public void onPageSelected(int index) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

    @Override
    public void concernSuccess(int type, int position) {
        // With 10 fans, type 1 gives 11 and status 1, and any other type gives 9 and status 0.
        userInfo.mFansCount=type==1 ? userInfo.mFansCount+1 : userInfo.mFansCount-1;
        userInfo.mConcernStatus=type==1 ? 1 : 0;
        addconcern_btn.setBackgroundResource(type==1 ? R.drawable.newhasconcern
                                                     : R.drawable.newaddconcern);
        // Writes the new status for otheruserid to HomeComicDao so lists read from that table show
        // the same state.
        HomeComicDao.getInstan(this).updateConcernStatus(otheruserid, userInfo.mConcernStatus);
        fan_btn.setText(String.valueOf(userInfo.mFansCount));
        //其他地方更新
        if(ChapterDetailActivity.getIntance() != null){
            // Passes on the same type and position it received; position is not otherwise used in
            // this class.
            ChapterDetailActivity.getIntance().concernSuccess(type,position);
        }else{
            // With no open detail to count it (its concernSuccess does), the logged-in user's own
            // following count is updated here, keyed by loginuid rather than otheruserid.
            UserDao.getInstan(this).updateFollowCount(type, loginuid);
        }
    }
	
	/**
	 * 内部适配器类
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is the matching entry in viewList, so the page count always equals that
			// list's size.
			return viewList.get(position);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

	}
}
