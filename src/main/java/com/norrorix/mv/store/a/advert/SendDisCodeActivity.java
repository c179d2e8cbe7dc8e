/*
 * Screen for sharing the user's discount code. initUI reads the stored user and the saved code
 * from local storage, fills the code label and loads a cover image. getData runs after initUI and,
 * when no code is saved, hides the content and shows the loading animation. A tap on weixinBtn or
 * circleBtn opens a WaitDialog and loads the user's avatar through Universal Image Loader.
 * ImageLoadingListenerImpl dismisses the dialog when loading fails, completes or is cancelled, and
 * on completion turns the image into a 110 by 110 thumbnail, or the app logo when no bitmap
 * arrives.
 */
package com.norrorix.mv.store.a.advert;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 发送优惠码
 */
public class SendDisCodeActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back_view;
    private TextView title_text;
    private ImageView coverImageView;
    /**
     * Built by ImageLoadUtil in initUI, with R.drawable.circleimage passed in, and used only for
     * the cover image.
     */
    private DisplayImageOptions coverOptions;
    private TextView disCodeTextView;

    private ScrollView scrollView;
    private Button qqBtn;
    private Button zoneBtn;
    private Button weixinBtn;
    private Button circleBtn;
    private Button otherBtn;

    private RelativeLayout load_view;
    private ImageView reload_btn;
    private AnimationDrawable animationDrawable;

    /**
     * Dialog for the current avatar load. Each weixinBtn or circleBtn tap replaces it, and the
     * listener sets it back to null after dismissing it.
     */
    private WaitDialog waitDialog;

    private UserInfo userInfo = new UserInfo();
    /**
     * Filled from the discode preference in initUI. getData treats an empty value as having no
     * code to show.
     */
    private String disCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_senddiscode);
        initUI();
        addEventListener();
        getData();
    }

    /**
     * Acts only when disCode is empty. The content is hidden but keeps its space (INVISIBLE), the
     * reload icon is removed, and the loading animation is shown and started. With a saved code
     * this does nothing and the content stays visible.
     */
    private void getData() {
        if (disCode.length() == 0) {
            scrollView.setVisibility(View.INVISIBLE);
            reload_btn.setVisibility(View.GONE);
            load_view.setVisibility(View.VISIBLE);
            animationDrawable.start();
        }
    }


    /**
     * The analytics onResume and onPause calls bracket the time this screen is in the foreground.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initUI() {
        // This reads the user saved under "loginUid", with 0 when none is stored. Its mAvatarImage
        // is later loaded as the share thumbnail.
        userInfo = UserDao.getInstan(this).getUserByUserId(DiyData.getIntance().getIntegerData(this, "loginUid", 0));
        // Defaults to an empty string when the key is absent. getData reads that as no code.
        disCode = DiyData.getIntance().getStringData(this, "discode", "");

        coverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);

        back_view = (RelativeLayout) findViewById(R.id.back_view);
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText(R.string.send_discountcode);

        coverImageView = (ImageView) findViewById(R.id.coverImageView);
        disCodeTextView = (TextView) findViewById(R.id.disCodeTextView);
        // Set here, before getData runs, so a saved code is on screen right away.
        disCodeTextView.setText(disCode);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        qqBtn = (Button) findViewById(R.id.qqBtn);
        zoneBtn = (Button) findViewById(R.id.zoneBtn);
        weixinBtn = (Button) findViewById(R.id.weixinBtn);
        circleBtn = (Button) findViewById(R.id.circleBtn);
        otherBtn = (Button) findViewById(R.id.otherBtn);

        load_view = (RelativeLayout) findViewById(R.id.load_view);
        ImageView load_image = (ImageView) findViewById(R.id.loadImage);
        // The layout must give loadImage an AnimationDrawable, or this cast throws. getData starts
        // it.
        animationDrawable = (AnimationDrawable) load_image.getDrawable();

        reload_btn = (ImageView) findViewById(R.id.reload_btn);

        // Loads asynchronously into coverImageView with coverOptions. The view shows the
        // placeholder until the image arrives.
        ImageLoader.getInstance().displayImage("http://cdn.example:8080/comicv2/ad/images/ad_mvad.jpg",
                coverImageView, coverOptions);
    }

    private void addEventListener() {
        back_view.setOnClickListener(this);

        qqBtn.setOnClickListener(this);
        zoneBtn.setOnClickListener(this);
        weixinBtn.setOnClickListener(this);
        circleBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                finish();
                break;
            case R.id.weixinBtn:
            case R.id.circleBtn:
                // A new dialog is made on every tap, and the field keeps only the newest one. That
                // newest dialog is the one the listener dismisses.
                waitDialog = new WaitDialog(this);
                waitDialog.setMessage(R.string.jm_get_share_image_loading_dialog_str);
                // The flag records which button started the load: 0 for weixinBtn, 1 for
                // circleBtn. It is kept in the listener until loading ends.
                ImageLoader.getInstance().loadImage(userInfo.mAvatarImage, new ImageLoadingListenerImpl(v.getId() == R.id.weixinBtn ? 0 : 1));
                break;
        }
    }

    /**
     * Receives the avatar load callbacks. Failed, complete and cancelled each dismiss waitDialog
     * and set it to null. The null check means a second callback does nothing to the dialog.
     */
    class ImageLoadingListenerImpl implements ImageLoadingListener {
        private int flag;

        public ImageLoadingListenerImpl(int flag) {
            this.flag = flag;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            Bitmap thumbBitmap = null;
            // With no bitmap, the app logo is decoded from resources at its own size. Otherwise
            // extractThumbnail scales and center-crops to 110 by 110. For example, a 400 by 300
            // image is scaled to about 147 by 110 and its middle 110 columns are kept.
            if (loadedImage == null) {
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
            } else {
                thumbBitmap = ThumbnailUtils.extractThumbnail(loadedImage, 110, 110);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
        }
    }

}
