/*
 * Collects a title, a short note, chosen tags, a cover and a public or private choice for a DIY
 * MV, then packs and uploads it. On a fresh start it fetches the tag list and shows it in a grid.
 * The upload button validates the input and asks the server for the next index number.
 * UpLoadThread and CopyThread then build a per-upload directory and a ZIP, and handler2 brings
 * each result back to the main thread. From there the callbacks run in order: GetInterfaceThread
 * supplies the URLs, the music is checked or uploaded, each photo is checked or uploaded in turn
 * by currentIndex, and the ZIP is uploaded last; the stored "isuploadsuccess" flag then turns the
 * next button or back tap into a close.
 */
package com.norrorix.mv.store.a.diy.diyhigh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.media.MediaTagAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.TagInfo;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.SavelabelDao;
import com.norrorix.mv.store.myui.ShareDialog;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.UploadDialog;
import com.norrorix.mv.store.upload.ImageUploadThread;
import com.norrorix.mv.store.upload.MusicUploadThread;
import com.norrorix.mv.store.upload.ZipUploadThread;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.CheckImageThread;
import com.norrorix.mv.store.utils.commom.CheckMusicThread;
import com.norrorix.mv.store.utils.commom.GetInterfaceThread;
import com.norrorix.mv.store.utils.customfilter.CheckImageCustomFilter;
import com.norrorix.mv.store.utils.customfilter.DiyCustomerFilter;
import com.norrorix.mv.store.utils.customfilter.ImageUploadCustomFilter;
import com.norrorix.mv.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.norrorix.mv.store.view.JMGridView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpClientManager;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces so the worker threads created here (interface, image, music
 * and ZIP) report back into this same activity, which starts the next step from each callback.
 */
public class DiyHighUpLoadActivity extends Activity implements InterFaceCustomFilter,View.OnClickListener,DiyCustomerFilter,CheckImageCustomFilter,ImageUploadCustomFilter{
	/**
	 * Tag entries filled by showSerialInfo from the tag response; kept in the saved state so the
	 * grid can be redrawn after recreation without a new request.
	 */
	private ArrayList<TagInfo> list = new ArrayList<TagInfo>();
	private RadioGroup privateorpublic;
	private RadioButton rButton;
	/**
	 * Replaced wholesale by UpLoadThread with the rows from PhotoDao; currentIndex walks it during
	 * upload and its size sets the progress steps.
	 */
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	private ArrayList<String> zipList = new ArrayList<String>();// 目的是要提供 ZIP 中的文件
	/**
	 * checkImgURL starts empty; it and the other two URLs are set only in getInterFaceSuccess,
	 * before any check or upload uses them.
	 */
	private String checkImgURL ="",imgURL,mp3URL;
	/**
	 * chapterid is 13 or 14 from getData; indexno is the server's latest index plus one, or 1 when
	 * the server has none; currentIndex counts finished photo steps.
	 */
	private int loginuid,chapterid,indexno,currentIndex;
	/**
	 * Directory returned by createDir for this user, template and index; initData appends file
	 * names straight onto it.
	 */
	private String serv_path;
	private MusicInfo musicInfo = new MusicInfo();
	/**
	 * musicMd5 is reset to empty at the start of each initData and stays empty when there is no
	 * music, which makes getInterFaceSuccess skip the music check.
	 */
	private String musicMd5, zipURL;
	
	private ImageView del_edittext,loadImage,reload_btn;
	private EditText input_title;
	private Button next_buttonF;
	private JMGridView gridView;
	private TextView title_text;
	private RelativeLayout back_view,loadView;
	private ImageButton scene_pic;
	private EditText saysomething;// 一句话作用 输入  “说点什么”
	private UploadDialog pDialog,mDialog;// 上传
	private WaitDialog waitDialog;
	private AnimationDrawable animationDrawable;
	/**
	 * Computed once when the class loads; every request here carries it so onDestroy can cancel
	 * them all by tag.
	 */
	public static final String TAG = DiyHighUpLoadActivity.class.getSimpleName() + System.currentTimeMillis();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diyhigh_upload);
		instant = this;
		init();
		// Only a fresh start resets the flag and fetches tags; on recreation
		// onRestoreInstanceState restores the list and ids and redraws the grid without a request.
		if (savedInstanceState == null) {
			DiyData.getIntance().insertBooleanData(DiyHighUpLoadActivity.this, "isuploadsuccess", false);
			getData();
		}
	}
	
	private void init(){
		loadImage = (ImageView) findViewById(R.id.loadImage);
		// The cast relies on loadImage's drawable in the layout being a frame animation; getData
		// starts it and onAfter stops it.
		animationDrawable = (AnimationDrawable) loadImage.getDrawable();
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		reload_btn = (ImageView) findViewById(R.id.reload_btn);
		del_edittext = (ImageView) findViewById(R.id.del_edittext);
		input_title = (EditText) findViewById(R.id.input_title);
		saysomething = (EditText) findViewById(R.id.saysomething);
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		scene_pic = (ImageButton) findViewById(R.id.scene_pic);
		privateorpublic = (RadioGroup) findViewById(R.id.privateorpublic);
		rButton = (RadioButton) findViewById(R.id.radioButton1);
		// Checked before onclicklistener attaches RadioListener, so this default choice writes
		// nothing to "isopen".
		rButton.setChecked(true);
		next_buttonF = (Button) findViewById(R.id.next_buttonF);
		// Inflated with no parent and added by hand to the tag_view container.
		gridView = (JMGridView)getLayoutInflater().inflate(R.layout.tag_gridview, null);
		LinearLayout layout = (LinearLayout) findViewById(R.id.tag_view);
		layout.addView(gridView);
		
		title_text.setText("上传发布");
		next_buttonF.setText("上传");
		onclicklistener();
	}
	
	
	private void onclicklistener() {
		back_view.setOnClickListener(this);
		del_edittext.setOnClickListener(this);
		scene_pic.setOnClickListener(this);
		privateorpublic.setOnCheckedChangeListener(new RadioListener());
		next_buttonF.setOnClickListener(this); 
		reload_btn.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			// The flag is set to true only after a ZIP upload succeeds. A key that was never
			// stored reads as false. The next tap clears it and counts one more MV for the
			// user before closing the display.
			if (DiyData.getIntance().getBoolean(DiyHighUpLoadActivity.this, "isuploadsuccess",false)) {
				DiyData.getIntance().insertBooleanData(DiyHighUpLoadActivity.this, "isuploadsuccess",false);
				UserDao.getInstan(instant).updateMVCount(1,loginuid);// 更新MV作品数~
				finish();
				Cocos2dxActivity.closeDisplay();
			}
			// Leaving removes the s0.so temp style file and resets "backfrom" to 0.
			FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/style/s0.so");
			FileStorageXML.saveXmlFile(DiyHighUpLoadActivity.this, "diyPic", "backfrom", 0);
			finish();
			break;
         
		case R.id.next_buttonF:
			// After a successful upload the button reads "remake"; tapping it counts the MV,
			// closes the display and stores 10000 under "closedisplay" instead of uploading again.
			if (DiyData.getIntance().getBoolean(DiyHighUpLoadActivity.this,"isuploadsuccess", false)) {
				DiyData.getIntance().insertBooleanData(
						DiyHighUpLoadActivity.this, "isuploadsuccess", false);
				UserDao.getInstan(instant)
						.updateMVCount(1, loginuid);// 更新MV作品数
				finish();
				Cocos2dxActivity.closeDisplay();
				FileStorageXML.saveXmlFile(DiyHighUpLoadActivity.this, "DiyMV","closedisplay", 10000);
				return;// 本地视频已经上传成功
			}
			
			final String diytitle = input_title.getText().toString().trim();
			final String str = saysomething.getText().toString().trim();
			// Checks run in order and only the first failure is shown: empty title, empty note,
			// title over 10 characters, note over 400. Lengths are taken after trim, so an
			// 11-character title is rejected while a 10-character one with spaces around it
			// passes.
			if (diytitle.toString().length() == 0) {
				Util.toastMessage(DiyHighUpLoadActivity.this, "请先填写标题");
			} else if (str.length() == 0) {
				Util.toastMessage(DiyHighUpLoadActivity.this, "请先填写心得");
			} else if (diytitle.length() > 10) {
				Util.toastMessage(DiyHighUpLoadActivity.this, "标题输入过长,请保证在10个字以内");
			} else if (str.length() > 400) {
				Util.toastMessage(DiyHighUpLoadActivity.this, "心得输入过长,请保证在400个字以内");
			} else {
				// Tags must have been saved through SavelabelDao, and a cover name must be stored
				// under "diy_covername" by the cover chooser.
				int labelcount = SavelabelDao.getInstan(this).getSaveLabelCount();
				if (labelcount == 0){
					Util.toastMessage(DiyHighUpLoadActivity.this, "请先选择标签");
					return;
				}
				String coverName = DiyData.getIntance().getStringData(this, "diy_covername", "");
				if (coverName.length() == 0){
					Util.toastMessage(DiyHighUpLoadActivity.this, "请先选择封面");
					return;
				}
				
				DiyData.getIntance().insertStringData(DiyHighUpLoadActivity.this, "diy_title", diytitle);
				DiyData.getIntance().insertStringData(DiyHighUpLoadActivity.this, "diy_intro", str);
				
				// The dialog is kept in the field and later handed through handler2 to
				// GetInterfaceThread.
				waitDialog = new WaitDialog(this);
				waitDialog.setMessage("正在获取文件信息中...");
				waitDialog.setCancelable(false);

				Map<String, String> params = new HashMap<String, String>();
				params.put("loginuid", String.valueOf(loginuid));
				params.put("templateid", String.valueOf(chapterid));
				// Posts the user id and template id; the reply's "data" array gives the latest
				// stored index for that template.
				new OkHttpRequest.Builder().url("http://www.app.example:8080/mv_Server/JMApi/TemplateAction_getTemplateIndexno").tag(TAG).params(params).post(new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								// Skips UI work when the reply arrives after the activity has
								// started finishing.
								if(DiyHighUpLoadActivity.this != null && !DiyHighUpLoadActivity.this.isFinishing()){
									if (waitDialog != null) {
										waitDialog.dismiss();
										waitDialog = null;
									}
									Util.toastMessage(DiyHighUpLoadActivity.this, R.string.jm_net_is_not_connect_str);
								}
							}
                            
							@Override
							public void onResponse(String response) {
								  try {
									 if(DiyHighUpLoadActivity.this != null && !DiyHighUpLoadActivity.this.isFinishing()){
										JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
										//获取服务器index
										if (jsonArray.length() == 0) {
											indexno = 1;
										} else {
											JSONObject resObject = jsonArray.getJSONObject(0);
											indexno = resObject.getInt("indexno") + 1;
										}
										// File and database work runs on its own thread; the
										// result comes back through handler2 as message 1.
										new UpLoadThread().start();
									 }
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});				
				
			} 
			break;

		case R.id.del_edittext:
			input_title.setText("");
			break;
			
		// The chooser is started with from=10030; onWindowFocusChanged later looks for that value
		// under "whichActivity" to reload the cover.
		case R.id.scene_pic:// 现在可以去改 封面图
			Intent intent = new Intent(DiyHighUpLoadActivity.this, DiyHighCoverPhotoChooseActivity.class);
			intent.putExtra("from", 10030);
			startActivity(intent);
			break;
			
		case R.id.reload_btn:
			getData();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Stores "isopen" as 0 for the first button and 1 for the second; other ids write nothing.
	 */
	class RadioListener implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			System.out.println("checkedId = " + checkedId);
			switch (checkedId) {
			case R.id.radioButton1:
				DiyData.getIntance().insertIntegerData(DiyHighUpLoadActivity.this,"isopen", 0);
				System.out.println("公开");
				break;
			case R.id.radioButton2:
				System.out.println("私有");
				DiyData.getIntance().insertIntegerData(DiyHighUpLoadActivity.this, "isopen", 1);
				break;
			}
		}

	}
	/**
	 * Reads a JSON style file, and for each entry in "datas" with a non-empty "ac" sets
	 * "progresstimer" to getprogresstimer's answer, then writes the result to txtto. Entries
	 * without "ac" are left unchanged. Returns false on any JSON error, and then nothing is
	 * written to txtto.
	 */
	private boolean changprecess(String txtfrom, String txtto) {
		String so = FileStorageSD.readSDcardFile(txtfrom);
		String precess = "0";
		try {
			JSONObject jsb = new JSONObject(so);
			JSONArray mArray = jsb.getJSONArray("datas");
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject object = mArray.getJSONObject(i);
				String ac = "";
				// getString throws when "ac" is absent; the catch leaves ac empty so that entry is
				// skipped.
				try {
					ac = object.getString("ac");
				} catch (Exception e) {
				}
				if (ac.length() > 0) {
					precess = getprogresstimer(ac);
					object.put("progresstimer", precess);
				}
			}

			so = jsb.toString();
		} catch (JSONException e) {
			return false;
		}

	     FileStorageSD.saveFileString(txtto, so);
		return true;
	}

	/**
	 * Returns "1" when ac contains "type:41," anywhere and "0" otherwise; for example
	 * "x:2,type:41,y:0" gives "1" and "type:4" gives "0".
	 */
	private String getprogresstimer(String ac) {
		String pr = "0";
		int indexatatime = ac.indexOf("type:41,");
		if (indexatatime >= 0) {
			pr = "1";
		}
		return pr;
	}
	//拷贝so 进行改值并打包
	private class CopyThread extends Thread{
		public void run() {
			Message m = Message.obtain();
			m.what = 3;
			m.obj = initData();
			handler2.sendMessage(m);
			super.run();
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled there: 1 comes from UpLoadThread and 3 from CopyThread.
	 */
	private Handler handler2 = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// With no photos to upload the chain stops here; otherwise CopyThread builds the
				// ZIP.
				if (photoList.size() != 0) {
					new CopyThread().start();
				} else {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					Util.toastMessage(DiyHighUpLoadActivity.this,"本地临时目录下不存在图片!");
				}
				break;
				case 3:
				String result = (String)msg.obj;
				// A non-empty result is an error text from initData and is shown as a toast.
				if (result.length() != 0 ) {
					if (waitDialog != null) {
						waitDialog.dismiss();
					}
					Util.toastMessage(DiyHighUpLoadActivity.this, result);
				}else{
					// The wait dialog is handed on so GetInterfaceThread can keep it until
					// getInterFaceSuccess dismisses it.
					new GetInterfaceThread(DiyHighUpLoadActivity.this, DiyHighUpLoadActivity.this, waitDialog).start();
				}
				 break;

			default:
				break;
			}
		}
		
	};

	//修改so、重命名图片、打包ZIP，返回空串表示成功
	private String initData() {
		musicMd5 = "";
		zipList.clear();
		if (photoList.size() != 0) {
			ArrayList<String> soList = new ArrayList<String>();
			// Names found in the temp style directory; each is rewritten under the same name in
			// serv_path and queued for the ZIP.
			soList = DiyHelper.getIntance().getlocialFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/");
			for (int i =0; i < soList.size(); i++) {
				String txtfrom = "/mnt/sdcard/9man/mcomics/recorder/temp/style/"+ soList.get(i);
				String txtto = serv_path + soList.get(i);
				if (!changprecess(txtfrom, txtto)) {
					return "progresstimer = 1 修改失败";
				}
				zipList.add(serv_path + soList.get(i));
			}
			//文件名称转换成 MD5
			boolean bo = DiyHelper.getIntance().replaceImageName(serv_path,String.valueOf(loginuid));
			if (!bo) {
				return  "MD5路径生成失败";
			}
			String coverName = DiyData.getIntance().getStringData(DiyHighUpLoadActivity.this, "diy_covername", "");
			// The cover is copied as comicimg_bh; File.length is 0 for a missing file too, so a
			// failed copy is caught here.
			if (coverName.length() != 0 ) {
				String des = serv_path + "comicimg_bh";
				FileHelper.getIntance().copyFile(coverName, des);
				if (new File(des).length() == 0) {
					return "封面图片生成失败";
				}
				zipList.add(des);
			}
			musicInfo = MusicDao.getInstan(this).getMusicInfo();
			// Local music (0) is copied into the musicfiles directory and the returned name is
			// kept; online music (1) already lives there, so only the directory prefix is
			// stripped, e.g. ".../musicfiles/abc.mp3" becomes "abc.mp3". Any other value leaves
			// musicMd5 empty and fails below.
			if (musicInfo.ishasmusic == 1) {// 有音乐文件
				if (musicInfo.islocaloronline == 0) {// 本地的音乐文件
					if (new File(musicInfo.secondpath).length() == 0) {
						return "TEMP_MP3文件不存在";
					}
					musicMd5 = PhotoFileCopyUtils.getIntance().fileCopy(musicInfo.secondpath,"/mnt/sdcard/9man/mcomics/musicfiles/", 4);
				}else if (musicInfo.islocaloronline == 1) {// 在线音乐文件
					musicMd5 = musicInfo.secondpath.replace("/mnt/sdcard/9man/mcomics/musicfiles/", "");
				}
				if (musicMd5 == null || musicMd5.length() == 0) {
					return "musicMd5 IS NULL";
				}
				// Writes the relative path "musicfiles/<name>" into modifysoundarray.so, which is
				// zipped only if it is not empty.
				String musicSo = serv_path + "modifysoundarray.so";
				DiyHelper.getIntance().writeMusicSoFile(musicSo, "musicfiles/"+ musicMd5);
				if (new File(musicSo).length() > 0 && musicMd5.length() > 0) {
					zipList.add(musicSo);
				}
			}
			
			// Each entry is added by its parent directory (with a trailing separator) and its file
			// name; any exception's text becomes the error result.
			try {
				ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(
						            new StringBuilder().append(serv_path).append("diy0.zip").toString()));
				for (int i = 0; i < zipList.size(); i++) {
					File file = new File(zipList.get(i));
					DiyHelper.getIntance().ZipFiles(new StringBuilder().append(file.getParent()).append(File.separator).toString(), 
							                        file.getName(),outZip);
				}
				outZip.finish();
				outZip.close();
			} catch (Exception e) {
				return e.toString();
			}
			return "";
		} else {
			return "上传图片未生成,请重试";
		}
	}
	
	/**
	 * A fresh dialog at 0 percent is made for each photo phase and passed to every check and
	 * upload thread.
	 */
	void showUpload(){
		pDialog = new UploadDialog(this);// 上传的动态显示
		pDialog.setProgress(0);
	}
	
	/**
	 * Each callback calls this again: while currentIndex is inside photoList the current photo is
	 * checked on the server, and once it passes the end the ZIP upload starts.
	 */
	public void ChuLiImage(){
		if (currentIndex < photoList.size()) {
			new CheckImageThread(this,this,photoList.get(currentIndex).filename,loginuid,pDialog,null).start(checkImgURL);
		} else {
			new ZipUploadThread(this,this,loginuid,chapterid,indexno,musicMd5,pDialog).start(zipURL);
		}
	}
	@Override
	public void getInterFaceSuccess(String zipURL, String imgURL,String mp3URL, String headURL, String checkImgURL,String checkMusicURL, String checkVideoURL, String videoURL) {
		this.zipURL = zipURL;
		this.imgURL = imgURL;
		this.mp3URL = mp3URL;
		this.checkImgURL = checkImgURL;
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	   if (musicInfo.ishasmusic == 1 && musicMd5.length() > 0) {
			waitDialog = new WaitDialog(this);
			waitDialog.setMessage("正在校验音乐文件中...");
			new CheckMusicThread(this, this, musicMd5, checkMusicURL,waitDialog).start();
		} else {
			currentIndex = 0;
			showUpload();
			ChuLiImage();
		}
	}
	@Override
	public void checkImage(int exist, String md5filename) {
		if (exist == 1) {
			imageUploadSuccess();
		} else {
			new ImageUploadThread(this, this, loginuid, md5filename, pDialog,null).start(imgURL);// 图片上传成功后的再调用
		}
	}
	
	@Override
	public void imageUploadSuccess() {
		// Progress uses size+1 steps so the last one belongs to the ZIP; with 4 photos the first
		// success shows 1*100/5 = 20, the fourth shows 80 and the ZIP reaches 100.
		currentIndex ++;
		pDialog.setProgress((currentIndex * 100)/(photoList.size()+1)+0);
		ChuLiImage();
	}
	@Override
	public void checkMusic(int exist) {
		
		// A music file already on the server goes straight to the photo phase; otherwise it is
		// uploaded with its own dialog and musicUploadSuccess continues.
		if (exist == 1) {// MP3 已经存在
			currentIndex = 0;
			showUpload();
			ChuLiImage();
		} else {
			mDialog = new UploadDialog(this);// 上传的动态显示
			mDialog.setProgress(0);// 音乐文件上传进度
			
			new MusicUploadThread(this,this,musicMd5,mDialog).start(mp3URL);
		}
	}

	@Override
	public void zipUploadSuccess(Comic c) {
		currentIndex ++;
		pDialog.setProgress((currentIndex * 100)/(photoList.size()+1)+0);
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
		Util.toastMessage(DiyHighUpLoadActivity.this, "上传成功");// 视频上传成功
		next_buttonF.setText(getResources().getString(R.string.remake));
		DiyData.getIntance().insertBooleanData(DiyHighUpLoadActivity.this, "isuploadsuccess", true);
		ShareDialog sharedialog = new ShareDialog(DiyHighUpLoadActivity.this, c, 10);
		sharedialog.setTitle(getString(R.string.sharedialog));
	}
	
	@Override
	public void musicUploadSuccess() {
		currentIndex = 0;
		showUpload();
		ChuLiImage();
	}
	
	/**
	 * Set in onCreate and passed to UserDao.getInstan when counting the MV.
	 */
	public static DiyHighUpLoadActivity instant;
	/**
	 * Uses the indexno set just before it starts to create the upload directory, clears it, loads
	 * the photos for this user with type 2, and posts message 1 back to the main thread.
	 */
	class UpLoadThread extends Thread{
		public void run() {
			photoList.clear();
			serv_path = DiyHelper.getIntance().createDir(loginuid, chapterid, indexno);
			//1.删除该目录下原有的文件
			FileHelper.getIntance().deleteTemp(serv_path);
			//2.读取待上传的图片列表
			photoList = PhotoDao.getInstan(DiyHighUpLoadActivity.this).getUploadPhotoList(loginuid, 2);
			Message m1 = Message.obtain();
			m1.what = 1;
			handler2.sendMessage(m1);
		};
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("list", list);
		outState.putSerializable("loginuid", loginuid);
		outState.putSerializable("chapterid", chapterid);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		list = (ArrayList<TagInfo>) savedInstanceState.getSerializable("list");
		// Saved as boxed Integers, so the casts unbox them back to int.
		loginuid = (Integer) savedInstanceState.getSerializable("loginuid");
		chapterid = (Integer) savedInstanceState.getSerializable("chapterid");
		showUI();
	}
	
	/**
	 * Reads the user id (0 when never stored) and picks template 13, or 14 when "diy_tplhvflag" is
	 * 1, before requesting the tag list.
	 */
	void getData(){
		loadView.setVisibility(View.VISIBLE);
		loadImage.setVisibility(View.VISIBLE);
		loginuid = DiyData.getIntance().getIntegerData(DiyHighUpLoadActivity.this, "loginUid", 0);
		int flag = FileStorageXML.readXmlFile(DiyHighUpLoadActivity.this, "DiyMV", "diy_tplhvflag", 0);
		if (flag == 1) {
			chapterid = 14;
		}else{
			chapterid = 13;
		}
		animationDrawable.start();
		reload_btn.setVisibility(View.GONE);
		new OkHttpRequest.Builder().url("http://www.app.example:8080/mv_Server/JMApi/TagQueryAction_getTags").tag(TAG).get(new ResultCallback<String>() {
			
			@Override
			public void onAfter() {
				animationDrawable.stop();
				loadView.setVisibility(View.GONE);
			}
			
			@Override
			public void onError(Request request, Exception e) {
				if (DiyHighUpLoadActivity.this != null&& !DiyHighUpLoadActivity.this.isFinishing()) {
					Util.toastMessage(DiyHighUpLoadActivity.this,R.string.jm_net_is_not_connect_str);
					reload_btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponse(String response) {
				try {
					if (DiyHighUpLoadActivity.this != null && !DiyHighUpLoadActivity.this.isFinishing()) {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// A code of 0 is reported as server busy and offers the reload button; any
						// other code fills list from the response.
						if (code == 0) {
							Util.toastMessage(
									DiyHighUpLoadActivity.this, "服务器忙");
							reload_btn.setVisibility(View.VISIBLE);
						} else {
							DiyHelper.getIntance().showSerialInfo(jsonObject, list);
							showUI();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Replaces the adapter each time so the grid shows the current contents of list.
	 */
	private void showUI(){
		gridView.setAdapter(new MediaTagAdapter(list, DiyHighUpLoadActivity.this));
	}

	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests still in flight under this class's tag.
		OkHttpClientManager.getInstance().cancelTag(TAG);
	}

	@Override
	public void onBackPressed() {
		FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/style/s0.so");
		FileStorageXML.saveXmlFile(DiyHighUpLoadActivity.this, "diyPic", "backfrom", 0);
		finish();
	}

	/**
	 * When the window regains focus after the cover chooser set "whichActivity" to 10030, the
	 * marker is reset to 0 so later focus changes do nothing, and the chosen cover is loaded from
	 * disk and shown on the cover button.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			int fromactivity = FileStorageXML.readXmlFile(DiyHighUpLoadActivity.this, "DiyMV", "whichActivity",0);
			if (fromactivity == 10030) {
				FileStorageXML.saveXmlFile(DiyHighUpLoadActivity.this, "DiyMV","whichActivity", 0);
				String diycovername = DiyData.getIntance().getStringData(DiyHighUpLoadActivity.this,"diy_covername", "");
				System.out.println("diycovername = " + diycovername);
				Map<String, Object> map = new HashMap<String, Object>();
				map = DiyHelper.getIntance().getDiskBitmapSingle(diycovername);
				Bitmap bitmap = (Bitmap) map.get("picmap");
				scene_pic.setImageBitmap(bitmap);
			}
		}
	}
}
