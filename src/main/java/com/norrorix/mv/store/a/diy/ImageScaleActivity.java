/*
 * Shows one local image, given as a file path in the "filePath" intent extra, in a zoomable view.
 * onCreate reads the extra, finds the view and loads the image in that order. Back closes the
 * screen with a fade-out animation.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.os.Bundle;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.imageview.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 查看图片的详情
 */
public class ImageScaleActivity extends Activity {
    
    /** 文件的路劲 **/
    private String mFilePath;
    private ZoomImageView mZoom_Img;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_scale);
        getIntentData();
        initUI();
        loadImage();
    }
    
    /** 
     * @see android.app.Activity#onResume()
    */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /** 
     * @see android.app.Activity#onPause()
    */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @description 获取Intent传递的数据
     */
    private void getIntentData() {
        mFilePath = getIntent().getStringExtra("filePath");
    }
    
    private void initUI() {
        mZoom_Img = (ZoomImageView) findViewById(R.id.zoom_img);
    }
    
    private void loadImage() {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mFilePath), mZoom_Img);
    }
    
    @Override
	public void onBackPressed() {
		finish();
		// The enter animation is zero, so only the leaving screen animates, using
		// layout_alpha_out.
		overridePendingTransition(0, R.anim.layout_alpha_out);
	}
    
}
