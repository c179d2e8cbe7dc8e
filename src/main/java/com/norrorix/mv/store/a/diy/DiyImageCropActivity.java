/*
 * Lets the user crop, rotate and flip one image file of a DIY project and write the result back
 * into the project data. onCreate reads the intent, decodes the file into mBitmap and keeps that
 * first decode in mBitmap_Before. Clicks change mShapeType and rebuild the mask layer through
 * defineCropParams, transform mBitmap in the rotate panel, or crop it through EnjoyCropLayout,
 * while changeAfterCrop switches the screen between its edit and result states. Closing saves
 * mBitmap, and a background task stores the new file name and refreshes the chooser screen, after
 * which both bitmaps are recycled and the activity finishes. Back presses skip the save but end
 * the same way. When the image info marks clipping as fixed (mClipping equal to 1), the shape
 * comes from the info and the shape buttons get no listeners.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.core.BaseLayerView;
import com.norrorix.mv.store.utils.core.clippath.ClipPathCircle;
import com.norrorix.mv.store.utils.core.clippath.ClipPathHorSquare;
import com.norrorix.mv.store.utils.core.clippath.ClipPathHorSquareRound;
import com.norrorix.mv.store.utils.core.clippath.ClipPathLayerView;
import com.norrorix.mv.store.utils.core.clippath.ClipPathSquare;
import com.norrorix.mv.store.utils.core.clippath.ClipPathSquareRound;
import com.norrorix.mv.store.utils.core.clippath.ClipPathVerSquare;
import com.norrorix.mv.store.utils.core.clippath.ClipPathVerSquareRound;
import com.norrorix.mv.store.utils.core.mask.ColorMask;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.crop.EnjoyCropLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 图片裁剪页面 裁剪分成两步 第一步裁剪形状 第二部裁剪图片
 */
public class DiyImageCropActivity extends Activity implements View.OnClickListener {

	/**
	 * Working image: first the decoded file, then replaced by each rotate, flip and crop. It is
	 * what saveBitmap writes.
	 */
	private Bitmap mBitmap;// 裁剪的图片
	/**
	 * Starts as the same object as mBitmap and is never reassigned, so restoring it drops both
	 * crops and rotations.
	 */
	private Bitmap mBitmap_Before;// 裁剪前的图

	private ArrayList<String> mBitmaps = new ArrayList<String>();

	private EnjoyCropLayout mEnjoyCropLayout;

	private ImageInfo mImageInfo;

	/**
	 * Holds one of the constants 1 to 7 below. It starts at 1 in free mode, or takes mClippingType
	 * when clipping is fixed.
	 */
	private int mShapeType;// 裁剪形状
	/**
	 * For example, a 1080-pixel screen gives 864. It sizes every clip shape and is passed to crop.
	 */
	private int mWidth;// 裁剪宽度 屏幕宽的4/5

	private LinearLayout mXuanZhuan_Btn;// 旋转按钮
	private LinearLayout mCaiJian_Btn;// 裁剪按钮

	private LinearLayout mHengBan_Btn;// 横版按钮
	private LinearLayout mShuBan_Btn;// 竖版按钮
	private LinearLayout mFangXing_Btn;// 方形按钮
	private LinearLayout mYuanXing_Btn;// 圆形按钮

	private ImageView mHengBan_Img;// 横版图标
	private ImageView mShuBan_Img;// 竖版图标
	private ImageView mFangXing_Img;// 方形图标
	private ImageView mYuanXing_Img;// 圆形图标
	private TextView mHengBan_Text;// 横版文字
	private TextView mShuBan_Text;// 竖版文字
	private TextView mFangXing_Text;// 方形文字
	private TextView mYuanXing_Text;// 圆形文字

	private LinearLayout mShunShiZhen_Btn;// 顺时针按钮
	private LinearLayout mNiShiZhen_Btn;// 逆时针按钮
	private LinearLayout mShuiPing_Btn;// 水平翻转按钮
	private LinearLayout mChuiZhi_Btn;// 垂直翻转按钮

	private TextView mRound_Btn;// 圆角按钮
	private TextView mDoCaiJian_Btn;// 确定裁剪按钮

	private RelativeLayout mClose_View;// 关闭按钮 点击保存并关闭
	private RelativeLayout mBack_View;// 返回按钮
	private LinearLayout mCaiJian_View;// 裁剪页面
	private RelativeLayout mXuanZhuan_View;// 旋转页面

	private TextView mCut_Text;
	private ImageView mCut_Img;
	private TextView mRotate_Text;
	private ImageView mRotate_Img;
	
	private View mTuXing_View;
	private ImageView mBack_Img;

	private ImageView mXuanZhuan_Image;

	private TextView mGuDing_Text;
	private ImageView mGuDing_Img;

	/**
	 * File name from the intent, appended straight onto mFilePath with no separator.
	 * startActivityBack replaces it with the saved name.
	 */
	private String mMd5 = "";
	private String mFilePath = "";

	/**
	 * List position handed to the chooser screen's reFresh so it can update that entry.
	 */
	private int mPosition;
	/**
	 * Values 1 to 4 are the base shapes and 5 to 7 are rounded versions of 1 to 3. The round
	 * button maps each base rectangle to its rounded form.
	 */
	private final int SQUARE_HOR = 1;
	private final int SQUARE_VER = 2;
	private final int SQUARE = 3;
	private final int ROUNDNEXX = 4;
	private final int SQUARE_HOR_ROUND = 5;
	private final int SQUARE_VER_ROUND = 6;
	private final int SQUARE_ROUND = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diyimagecrop);
		// Order matters: initUI hands mBitmap to the views, and addEventListener and showUI read
		// mImageInfo and the views found here.
		getIntentData();
		initUI();
		addEventListener();
		showUI();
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

	private void getIntentData() {
		mMd5 = getIntent().getStringExtra("filename");
		mImageInfo = (ImageInfo) getIntent().getSerializableExtra("imageinfo");
		mPosition = getIntent().getIntExtra("position", 0);
		// Free mode defaults to the horizontal rectangle. addEventListener overwrites it when
		// clipping is fixed.
		mShapeType = 1;
		mWidth = Util.getScreenWidth(this) * 4 / 5;
		mFilePath = DiyInfo.getmImgPath(this);
		mBitmap = BitmapFactory.decodeFile(mFilePath + mMd5);
		// No copy is made: both fields point to one bitmap until the first rotate or crop assigns
		// a new one to mBitmap.
		mBitmap_Before = mBitmap;
	}

	private void initUI() {
		mEnjoyCropLayout = (EnjoyCropLayout) findViewById(R.id.ll);
		// Mode 1 is the mode changeAfterCrop uses while editing; mode 2 is used for the cropped
		// result.
		mEnjoyCropLayout.setImage(mBitmap, 1);
		mXuanZhuan_Image = (ImageView) findViewById(R.id.xuanzhuan_image);
		mXuanZhuan_Image.setImageBitmap(mBitmap);
		mClose_View = (RelativeLayout) findViewById(R.id.close_view);
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mCaiJian_View = (LinearLayout) findViewById(R.id.caijian_view);
		mXuanZhuan_View = (RelativeLayout) findViewById(R.id.xuanzhuan_view);
		mXuanZhuan_Btn = (LinearLayout) findViewById(R.id.xuanzhuan_btn);
		mCaiJian_Btn = (LinearLayout) findViewById(R.id.caijian_btn);
		mHengBan_Btn = (LinearLayout) findViewById(R.id.hengban_btn);
		mShuBan_Btn = (LinearLayout) findViewById(R.id.shuban_btn);
		mFangXing_Btn = (LinearLayout) findViewById(R.id.fangxing_btn);
		mYuanXing_Btn = (LinearLayout) findViewById(R.id.yuanxing_btn);
		mHengBan_Img = (ImageView) findViewById(R.id.hengban_img);
		mShuBan_Img = (ImageView) findViewById(R.id.shuban_img);
		mFangXing_Img = (ImageView) findViewById(R.id.fangxing_img);
		mYuanXing_Img = (ImageView) findViewById(R.id.yuanxing_img);
		mHengBan_Text = (TextView) findViewById(R.id.hengban_text);
		mShuBan_Text = (TextView) findViewById(R.id.shuban_text);
		mFangXing_Text = (TextView) findViewById(R.id.fangxing_text);
		mYuanXing_Text = (TextView) findViewById(R.id.yuanxing_text);
		mGuDing_Img = (ImageView) findViewById(R.id.guding_img);
		mGuDing_Text = (TextView) findViewById(R.id.guding_text);
		mShunShiZhen_Btn = (LinearLayout) findViewById(R.id.shunshizhen_btn);
		mNiShiZhen_Btn = (LinearLayout) findViewById(R.id.nishizhen_btn);
		mShuiPing_Btn = (LinearLayout) findViewById(R.id.shuiping_btn);
		mChuiZhi_Btn = (LinearLayout) findViewById(R.id.chuizhi_btn);
		mRound_Btn = (TextView) findViewById(R.id.round_btn);
		mDoCaiJian_Btn = (TextView) findViewById(R.id.docaijian_btn);
		mCut_Text = (TextView) findViewById(R.id.cut_text);
		mRotate_Text = (TextView) findViewById(R.id.rotate_text);
		mCut_Img = (ImageView) findViewById(R.id.cut_img);
		mRotate_Img = (ImageView) findViewById(R.id.rotate_img);
		mTuXing_View = findViewById(R.id.tuxing_view);
		mBack_Img = (ImageView) findViewById(R.id.back_img);
	}

	private void addEventListener() {
		mXuanZhuan_Btn.setOnClickListener(this);
		mCaiJian_Btn.setOnClickListener(this);
		// Any value other than 1 counts as free mode here, but the shape highlight in
		// defineCropParams appears only for exactly 0.
		if (mImageInfo.mClipping != 1) {
			mHengBan_Btn.setOnClickListener(this);
			mShuBan_Btn.setOnClickListener(this);
			mFangXing_Btn.setOnClickListener(this);
			mYuanXing_Btn.setOnClickListener(this);
			mRound_Btn.setOnClickListener(this);
		} else {
			// In fixed mode the shape buttons and round button have no listener, so the shape
			// cannot change.
			mShapeType = mImageInfo.mClippingType;
		}
		mShunShiZhen_Btn.setOnClickListener(this);
		mNiShiZhen_Btn.setOnClickListener(this);
		mShuiPing_Btn.setOnClickListener(this);
		mChuiZhi_Btn.setOnClickListener(this);
		mDoCaiJian_Btn.setOnClickListener(this);
		mClose_View.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mBack_Img.setOnClickListener(this);
	}

	private void showUI() {
		defineCropParams();
	}

	/**
	 * 定义各种裁剪效果
	 */
	private void defineCropParams() {
		// Every shape icon and label is reset to the unselected style first, so only the case
		// chosen below ends up highlighted.
		mHengBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
		mShuBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
		mFangXing_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_ffffff);
		mYuanXing_Img.setBackgroundResource(R.drawable.bg_corners_roundness_hollow_ffffff);
		mGuDing_Img.setBackgroundResource(R.drawable.bg_roundness_ffffff);
		mHengBan_Text.setTextColor(getResources().getColor(R.color.color_white));
		mShuBan_Text.setTextColor(getResources().getColor(R.color.color_white));
		mFangXing_Text.setTextColor(getResources().getColor(R.color.color_white));
		mYuanXing_Text.setTextColor(getResources().getColor(R.color.color_white));
		mGuDing_Text.setTextColor(getResources().getColor(R.color.color_white));
		// A new layer with a translucent mask is built on every call and replaces the previous one
		// on the crop layout at the end.
		BaseLayerView layerView = new ClipPathLayerView(this);
		// 设置遮罩类型
		layerView.setMask(ColorMask.getTranslucentMask());
		switch (mShapeType) {
		case SQUARE_HOR:
			// The green highlight appears only in free mode. Fixed mode highlights the separate
			// fixed indicator instead.
			if (mImageInfo.mClipping == 0) {
				mHengBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
				mHengBan_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			mRound_Btn.setVisibility(View.VISIBLE);
			layerView.setShape(new ClipPathHorSquare(mWidth));
			break;
		case SQUARE_VER:
			if (mImageInfo.mClipping == 0) {
				mShuBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
				mShuBan_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			mRound_Btn.setVisibility(View.VISIBLE);
			layerView.setShape(new ClipPathVerSquare(mWidth));
			break;
		case SQUARE:
			if (mImageInfo.mClipping == 0) {
				mFangXing_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
				mFangXing_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			mRound_Btn.setVisibility(View.VISIBLE);
			layerView.setShape(new ClipPathSquare(mWidth));
			break;
		case ROUNDNEXX:
			if (mImageInfo.mClipping == 0) {
				mYuanXing_Img.setBackgroundResource(R.drawable.bg_corners_roundness_hollow_32c27c);
				mYuanXing_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			mRound_Btn.setVisibility(View.GONE);
			// Half the width is passed, so the circle's diameter matches the rectangle widths used
			// by the other shapes.
			layerView.setShape(new ClipPathCircle(mWidth / 2));
			break;
		// The rounded cases leave the round button's visibility as it was, since they are reached
		// from a base shape whose case made it visible.
		case SQUARE_HOR_ROUND:
			if (mImageInfo.mClipping == 0) {
				mHengBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
				mHengBan_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			layerView.setShape(new ClipPathHorSquareRound(mWidth));
			break;
		case SQUARE_VER_ROUND:
			if (mImageInfo.mClipping == 0) {
				mShuBan_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
				mShuBan_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			layerView.setShape(new ClipPathVerSquareRound(mWidth));
			break;
		case SQUARE_ROUND:
			if (mImageInfo.mClipping == 0) {
				mFangXing_Img.setBackgroundResource(R.drawable.bg_corners_10px_hollow_32c27c);
				mFangXing_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			}
			layerView.setShape(new ClipPathSquareRound(mWidth));
			break;
		}
		// Fixed mode hides the round button even if a case above showed it, and marks the fixed
		// indicator as selected.
		if (mImageInfo.mClipping == 1) {
			mRound_Btn.setVisibility(View.GONE);
			mGuDing_Img.setBackgroundResource(R.drawable.bg_roundness_32c27c);
			mGuDing_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
		}
		mEnjoyCropLayout.setLayerView(layerView);
		mEnjoyCropLayout.setRestrict(false);
	}

	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick reports as too quick are dropped entirely.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.close_view:// 关闭按钮点击保存数据并关闭当前界面
				saveBitmap();
				break;
			case R.id.back_img:// 返回按钮点击改回裁剪之前的状态并且重新刷新画面
				changeAfterCrop(3);
				break;
			case R.id.back_view:// 返回按钮点击不保存直接关闭当前界面
				onBackPressed();
				break;
			case R.id.hengban_btn:// 横版裁剪
				mShapeType = SQUARE_HOR;
				defineCropParams();
				break;
			case R.id.shuban_btn:// 竖版裁剪
				mShapeType = SQUARE_VER;
				defineCropParams();
				break;
			case R.id.fangxing_btn:// 正方形裁剪
				mShapeType = SQUARE;
				defineCropParams();
				break;
			case R.id.yuanxing_btn:// 圆形裁剪
				mShapeType = ROUNDNEXX;
				defineCropParams();
				break;
			case R.id.round_btn:// 圆角效果
				// Only the three base rectangles have rounded versions. A circle or an already
				// rounded shape keeps its type, so further taps only rebuild the same layer.
				switch (mShapeType) {
				case SQUARE_HOR:
					mShapeType = SQUARE_HOR_ROUND;
					break;
				case SQUARE_VER:
					mShapeType = SQUARE_VER_ROUND;
					break;
				case SQUARE:
					mShapeType = SQUARE_ROUND;
					break;
				default:
					break;
				}
				defineCropParams();
				break;
			case R.id.shunshizhen_btn:// 顺时针旋转90度
				rotate(1);
				break;
			case R.id.nishizhen_btn:// 逆时针旋转90度
				rotate(2);
				break;
			case R.id.shuiping_btn:// 水平翻转
				rotate(3);
				break;
			case R.id.chuizhi_btn:// 垂直翻转
				rotate(4);
				break;
			case R.id.docaijian_btn:// 执行裁剪函数
				cropBitmap();
				break;
			case R.id.caijian_btn:// 裁剪按钮点击
				changeButtomBackGround(1);
				mCaiJian_View.setVisibility(View.VISIBLE);// 裁剪页面显示
				mXuanZhuan_View.setVisibility(View.GONE);// 旋转页面影藏
				// Reloads the crop layout with the current mBitmap. This is the point where
				// rotations made in the rotate panel reach the crop view.
				changeAfterCrop(2);// 切换成裁剪状态所有需要的东西传入2
				break;
			case R.id.xuanzhuan_btn:// 旋转按钮点击
				changeButtomBackGround(2);
				mCaiJian_View.setVisibility(View.GONE);// 裁剪页面影藏
				mXuanZhuan_View.setVisibility(View.VISIBLE);// 旋转页面显示
				// Shows the latest mBitmap, which may be a crop result, so rotations apply to
				// whatever was last cropped.
				mXuanZhuan_Image.setImageBitmap(mBitmap);// 重新设置旋转图片内容
				break;
			}
		}
	}

	/**
	 * 旋转效果 1为顺时针旋转90度 2为逆时针旋转90度 3为水平翻转 4为垂直翻转
	 */
	private void rotate(int i) {
		// Width and height are taken before the transform. For a quarter turn the result swaps
		// them: a 400×300 image becomes 300×400, while flips keep the size.
		int w = mBitmap.getWidth();// 得到图片的宽，高
		int h = mBitmap.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb); 
		Matrix m = new Matrix();
		switch (i) {
		case 1:
			m.postRotate(90);
			break;
		case 2:
			m.postRotate(-90);
			break;
		case 3:
			m.postScale(-1, 1);
			break;
		case 4:
			m.postScale(1, -1);
			break;
		}
		// Builds the transformed copy with filtering on and replaces mBitmap. The previous bitmap
		// is not recycled here because mBitmap_Before may still point to it.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, m, true);// 新建一个新的旋转后大小的图片
		cv.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new Rect(0, 0, w, h), null);
		// 把原来的图片放到新建的画布上
		mXuanZhuan_Image.setImageBitmap(mBitmap);
		if (newb != null && !newb.isRecycled()) {
			newb.recycle();
		}

	}

	/**
	 * 改变底部按钮背景 1为选中裁剪 2为选中旋转
	 */
	private void changeButtomBackGround(int i) {
		if (i == 1) {
			mCut_Img.setBackgroundResource(R.mipmap.ic_cut_image_selected);
			mRotate_Img.setBackgroundResource(R.mipmap.ic_rotate_image);
			mCut_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
			mRotate_Text.setTextColor(getResources().getColor(R.color.color_tv_normal));
		} else {
			mCut_Img.setBackgroundResource(R.mipmap.ic_cut_image);
			mRotate_Img.setBackgroundResource(R.mipmap.ic_rotate_image_selected);
			mCut_Text.setTextColor(getResources().getColor(R.color.color_tv_normal));
			mRotate_Text.setTextColor(getResources().getColor(R.color.color_title_headbg));
		}

	}

	/**
	 * 裁剪图片 确定裁剪
	 */
	private void cropBitmap() {
		mBitmaps.add(mMd5);
		// Crops using the current shape and width. The result replaces mBitmap, so a later close
		// saves it and a later rotate works on it.
		mBitmap = mEnjoyCropLayout.crop(mShapeType, mWidth);
		changeAfterCrop(1);// 裁剪完成后执行裁剪完毕后所有需要加载的东西
	}

	/**
	 * 裁剪后执行的所有动作
	 * 
	 * @param i
	 *            1为裁剪后状态 2为裁剪模式状态 3为返回状态
	 */
	private void changeAfterCrop(int i) {
		// Modes 2 and 3 return to editing: the confirm button, mask layer and bottom bar come
		// back, and the round button is hidden until a shape is chosen again.
		if (i != 1) {
			mDoCaiJian_Btn.setVisibility(View.VISIBLE);// 显示确定裁剪按钮
			mEnjoyCropLayout.hideLayerView(View.VISIBLE);// 显示遮罩层
			mRound_Btn.setVisibility(View.GONE);// 隐藏圆角按钮
			mTuXing_View.setVisibility(View.VISIBLE);// 底部按钮显示
			if (i == 3) {
				mClose_View.setVisibility(View.GONE);// 关闭按钮隐藏
				// Restores the original decode, discarding every crop, rotation and flip. The
				// close button is hidden, so nothing can be saved until the crop tab is chosen
				// again.
				mBitmap = mBitmap_Before;// 重新设置成裁剪以前的图片
				mEnjoyCropLayout.setImage(mBitmap_Before, 1);// 重新设置第一个页面对应的大图
			} else {
				mEnjoyCropLayout.setImage(mBitmap, 1);// 重新设置第一个页面对应的大图
				mClose_View.setVisibility(View.VISIBLE);// 显示关闭按钮
			}

		} else {// 传入1表示裁剪结束状态
			// Result state: the mask and editing controls are hidden, leaving only the cropped
			// image and the close button.
			mDoCaiJian_Btn.setVisibility(View.INVISIBLE);// 隐藏确定裁剪按钮
			mEnjoyCropLayout.hideLayerView(View.GONE);// 隐藏所有遮罩层
			mTuXing_View.setVisibility(View.INVISIBLE);// 隐藏底部按钮布局
			mRound_Btn.setVisibility(View.GONE);// 隐藏圆角按钮
			mClose_View.setVisibility(View.VISIBLE);// 显示关闭按钮
			mEnjoyCropLayout.setImage(mBitmap, 2);// 重新设置第一个页面对应的大图 不可移动
		}
	}

	private void saveBitmap() {
		// Writes the image on the UI thread before the background task starts. The returned name
		// decides in startActivityBack whether project data is updated.
		String md5 = FileUtil.getIntance().saveBitmapToLocal2(mBitmap, mFilePath, "", 1);
		startActivityBack(md5);
	}

	@Override
	public void onBackPressed() {
		// Does not call the superclass. The activity is finished by startActivityBack after the
		// bitmaps are recycled, so a back press never saves.
		startActivityBack(null);
	}

	private void startActivityBack(final String md5) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// A null or blank name, as from a back press, skips all data updates, but the
				// activity still finishes in onPostExecute.
				if (md5 != null && md5.trim().length() != 0) {
					// The photo at the current image index is first pointed at the new file in the
					// project data, and that data is then written out.
					mMd5 = md5;
					JsonDataUtil.getIntance().jsonUpDatePhoto(DiyImageCropActivity.this,
							DiyInfo.getmImageIndex(DiyImageCropActivity.this), mMd5);
					Util.writeSoToLocal(DiyImageCropActivity.this);
					// The chooser screen is refreshed only if its instance exists. The shared
					// preference flag records that this refresh happened.
					if (ChooseImageToEditActivity.getInstance() != null) {
						ChooseImageToEditActivity.getInstance().reFresh(mPosition, mMd5);
						SharedPreferenceUtil.getIntance().insertBooleanData(DiyImageCropActivity.this,
								"ChooseImageToEditActivity", true);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// Runs on the UI thread after the background work. Both fields can hold the same
				// bitmap when nothing was rotated or cropped, and the isRecycled check stops a
				// second recycle.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}

				if (mBitmap_Before != null && !mBitmap_Before.isRecycled()) {
					mBitmap_Before.recycle();
					mBitmap_Before = null;
				}
				// Finishing comes last, after the project data is written and both bitmaps are
				// released.
				finish();

			}
		}.execute();
	}
}
