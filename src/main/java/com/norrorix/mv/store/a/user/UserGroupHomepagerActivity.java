/*
 * Shows one group's home page. The GroupInfo passed in the intent is kept, and a
 * QueryGroupMemberByUserIdThread is started for the group; this activity is passed as its
 * OneIntOneUserInfoFilter. When oneIntOneUserInfo delivers the user, showUI fills the name, id,
 * member count, zone and cover, and puts a blurred copy of the cover, or of the placeholder,
 * behind the header. Scrolling fades the title bar background in over the first 45dp. Taps open
 * related screens with group data, or open dialogs. Group and user are saved in the instance
 * state, so a recreated activity redraws without querying again.
 */
package com.norrorix.mv.store.a.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.dialog.user.GotoInviteDialog;
import com.norrorix.mv.store.dialog.user.GroupIntroductionDialog;
import com.norrorix.mv.store.dialog.user.InviteDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.filter.OneIntOneUserInfoFilter;
import com.norrorix.mv.store.utils.thread.user.group.QueryGroupMemberByUserIdThread;
import com.norrorix.mv.store.utils.user.BitMapToDrawable;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.norrorix.mv.store.view.scrollview.MyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

public class UserGroupHomepagerActivity extends Activity
        implements View.OnClickListener, MyScrollView.ScrollListener, OneIntOneUserInfoFilter {
    /**
     * Static handle set in getIntentData and returned by getInstance; it is passed as the context
     * for the query thread and the dialogs, and points at the most recently created instance.
     */
    public static UserGroupHomepagerActivity mInstance;
    private View mHead_View;
    private RelativeLayout mBackView, mTitlebg_View;
    private ImageView mBackground_Img;
    private MyImageView mCover_Img;
    private TextView mTitle_View, mGroupId_Text, mMember_Text, mFirst_View, mSecond_View, mDistrict_Text;
    private MyScrollView mScroll_View;
    private LinearLayout mMember_View, mContacts_View, mMessage_View, mDeskMate_View, mSpeak_View,
            mPhoto_View, mContent_View;
    private DisplayImageOptions mOptions;
    /**
     * Height of the fade range in pixels, 45dp converted in getIntentData; scrollOritention
     * divides by it, so it must not be zero when scrolling starts.
     */
    private int mHeadHight = 0;
    private GroupInfo mGroupInfo;
    /**
     * Holds the blurred background bitmap built by showUI or by the image listener; onDestroy
     * recycles it.
     */
    private Bitmap mBitMap;
    /**
     * Read from the intent extra "mFromType" and 1 if the extra is missing; only the value 0 makes
     * the handler create a GotoInviteDialog.
     */
    private int mFromType = 1;
    private GotoInviteDialog mDialog;

    public static UserGroupHomepagerActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_homepager);
        getIntentData();
        initUI();
        addEvententListener();
        // A fresh start queries the membership. On recreation, onRestoreInstanceState puts back
        // group and user and calls showUI itself.
        if (savedInstanceState == null) {
            getData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the header back to transparent and the title background to alpha 0; only
        // scrollOritention changes that alpha again.
        mHead_View.setBackgroundColor(getResources().getColor(R.color.transparents));
        mTitlebg_View.getBackground().setAlpha(0);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the header takes the opaque title color and a fully opaque background.
        mHead_View.setBackgroundColor(getResources().getColor(R.color.color_title_headbg));
        mTitlebg_View.getBackground().setAlpha(255);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitMap != null) {
            mBitMap.recycle();
            mBitMap = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putSerializable("mGroupInfo", mGroupInfo);
        outState.putSerializable("mUserInfo", mUserInfo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle saved) {
        super.onRestoreInstanceState(saved);
        // showUI reads fields of mGroupInfo directly, so the saved group has to be present here.
        mGroupInfo = (GroupInfo) saved.getSerializable("mGroupInfo");
        mUserInfo = (UserInfo) saved.getSerializable("mUserInfo");
        showUI();
    }

    private void getIntentData() {
        mInstance = this;
        // Loading options that use the group placeholder image while the cover downloads.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_group_before_loading, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
        mHeadHight = Util.dip2px(this, 45f);
        mGroupInfo = (GroupInfo) this.getIntent().getSerializableExtra("groupInfo");
        // Assigned after mGroupInfo; every later path reads mGroupInfo.mGroupId, so the
        // "groupInfo" extra is required.
        mFromType = this.getIntent().getIntExtra("mFromType", 1);
    }

    private void initUI() {
        mTitlebg_View = (RelativeLayout) this.findViewById(R.id.titlebg_view);
        mTitle_View = (TextView) this.findViewById(R.id.title_text);
        mBackView = (RelativeLayout) this.findViewById(R.id.back_view);
        mHead_View = (View) this.findViewById(R.id.head_view);
        mScroll_View = (MyScrollView) this.findViewById(R.id.scroll_view);
        mMember_View = (LinearLayout) this.findViewById(R.id.member_view);
        mGroupId_Text = (TextView) this.findViewById(R.id.groupid_text);
        mMember_Text = (TextView) this.findViewById(R.id.member_text);
        mCover_Img = (MyImageView) this.findViewById(R.id.cover_img);
        mBackground_Img = (ImageView) this.findViewById(R.id.background_img);
        mContacts_View = (LinearLayout) this.findViewById(R.id.contacts_view);
        mMessage_View = (LinearLayout) this.findViewById(R.id.message_view);
        mDeskMate_View = (LinearLayout) this.findViewById(R.id.deskmate_view);
        mSpeak_View = (LinearLayout) this.findViewById(R.id.speak_view);
        mPhoto_View = (LinearLayout) this.findViewById(R.id.photo_view);
        mFirst_View = (TextView) this.findViewById(R.id.first_view);
        mSecond_View = (TextView) this.findViewById(R.id.second_view);
        mDistrict_Text = (TextView) this.findViewById(R.id.district_text);
        mContent_View = (LinearLayout) this.findViewById(R.id.content_view);
    }

    private void addEvententListener() {
        mBackView.setOnClickListener(this);
        mMember_View.setOnClickListener(this);
        mScroll_View.setScrollListener(this);
        mContacts_View.setOnClickListener(this);
        mMessage_View.setOnClickListener(this);
        mDeskMate_View.setOnClickListener(this);
        mFirst_View.setOnClickListener(this);
        mSecond_View.setOnClickListener(this);
        mPhoto_View.setOnClickListener(this);
        mSpeak_View.setOnClickListener(this);
        mCover_Img.setOnClickListener(this);
        mContent_View.setOnClickListener(this);
    }

    /**
     * The id and 0 go to the query thread; the result comes back through oneIntOneUserInfo, which
     * stores the user and calls showUI.
     */
    private void getData() {
        // 获取用户自己作为组成员信息
        new QueryGroupMemberByUserIdThread(mInstance, this, mGroupInfo.mGroupId,
                0).start();
    }

    private void showUI() {
        // If the cover URL is not usable, the placeholder resource is decoded, blurred and used as
        // the background. Otherwise the loader shows the cover, and SimpleImageLoadingListenerImpl
        // later blurs the loaded bitmap into the background.
        if (!Util.isAvailableImgUrl(mGroupInfo.mCoverImgPath)) {
            mBitMap = BitMapToDrawable.BoxBlurFilter(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_group_before_loading));
            mBackground_Img.setImageBitmap(mBitMap);
        } else {
            ImageLoader.getInstance().displayImage(mGroupInfo.mCoverImgPath, mCover_Img, mOptions,
                    new SimpleImageLoadingListenerImpl());
        }
        mTitle_View.setText(mGroupInfo.mGroupName);
        // Shows the id after a fixed label; the next line appends a unit suffix to mActivePerson.
        mGroupId_Text.setText("群号码：" + mGroupInfo.mGroupId);
        mMember_Text.setText(mGroupInfo.mActivePerson + "人");
        mDistrict_Text.setText(mGroupInfo.mZone);
        // Posts message 1 to mHandler, so the invite dialog is created after the current UI work.
        // The handler ignores the message code.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * The handler is created when the activity object is built. It only acts when mFromType is 0,
     * and keeps the dialog in mDialog so the invite_view case can close it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mFromType == 0) {
                mDialog = new GotoInviteDialog(UserGroupHomepagerActivity.this, mInstance);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick filters rapid repeat taps. A filtered tap does nothing.
        if (!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.member_view:
                    Intent intentGroupMember = new Intent(this, UserGroupMemberActivity.class);
                    intentGroupMember.putExtra("groupId", mGroupInfo.mGroupId);
                    intentGroupMember.putExtra("mGroupInfo", mGroupInfo);
                    startActivity(intentGroupMember);
                    Util.openActivity(this);
                    break;
                case R.id.contacts_view:
                    Intent intentContacts = new Intent(this, UserContactsActivity.class);
                    intentContacts.putExtra("mGroupInfo", mGroupInfo);
                    startActivity(intentContacts);
                    Util.openActivity(this);
                    break;
                // Two views share each of these targets: message_view and first_view open the
                // message list, and second_view and speak_view open the speech list. Both lists
                // get a from-type of 0.
                case R.id.message_view:
                case R.id.first_view:
                    Intent intentMessages = new Intent(this, UserPublishMsgsActivity.class);
                    intentMessages.putExtra("mFromType", 0);
                    startActivity(intentMessages);
                    Util.openActivity(this);
                    break;
                case R.id.deskmate_view:
                    Intent intentDesk = new Intent(this, UserGroupDeskMateActivity.class);
                    intentDesk.putExtra("mGroupId", mGroupInfo.mGroupId);
                    startActivity(intentDesk);
                    Util.openActivity(this);
                    break;
                case R.id.second_view:
                case R.id.speak_view:
                    Intent intentSpeechList = new Intent(this, UserSpeechListActivity.class);
                    intentSpeechList.putExtra("fromType", 0);
                    startActivity(intentSpeechList);
                    Util.openActivity(this);
                    break;
                case R.id.photo_view:
                    Intent intentChapter = new Intent(this, UserChapterGroupActivity.class);
                    intentChapter.putExtra("mGroupId", mGroupInfo.mGroupId);
                    startActivity(intentChapter);
                    Util.openActivity(this);
                    break;
                case R.id.cover_img:
                    Intent img = new Intent(this, SingleImageActivity.class);
                    img.putExtra("filePath", mGroupInfo.mCoverImgPath);
                    startActivity(img);
                    Util.openActivity(this);
                    break;
                case R.id.content_view:
                    // mUserInfo is null until the membership query has answered, and the dialog
                    // gets whatever value is current.
                    new GroupIntroductionDialog(mInstance, mGroupInfo, mUserInfo);
                    break;
                case R.id.invite_view:
                    // Any GotoInviteDialog that the handler created is closed before InviteDialog
                    // opens for the same group.
                    if (mDialog != null) {
                        mDialog.closeDialog();
                    }
                    // 邀请好友
                    new InviteDialog(mInstance, mGroupInfo.mGroupId);
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Closing goes through Util.closeActivity instead of the default back handling.
        Util.closeActivity(this);
    }

    /**
     * Public entry point: replaces the group and runs showUI again, so texts and images are
     * rebuilt from the new data.
     */
    public void reFreshData(GroupInfo groupInfo) {
        mGroupInfo = groupInfo;
        showUI();
    }

    private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // The loader has already put the unblurred image into mCover_Img. Here a blurred copy
            // becomes the background and replaces mBitMap.
            mBitMap = BitMapToDrawable.BoxBlurFilter(bitmap);
            mBackground_Img.setImageBitmap(mBitMap);
        }
    }

    /**
     * The current user's membership record. It is set by oneIntOneUserInfo, saved with the
     * instance state, and passed to GroupIntroductionDialog.
     */
    private UserInfo mUserInfo;

    // 滚动监听
    @Override
    public void scrollOritention(int l, int t, int oldl, int oldt) {
        // Alpha grows in a straight line with the scroll offset, using integer math. With
        // mHeadHight 90 and t 45, the alpha is 45*255/90 = 127. Offsets at or past 90 give 255,
        // and offsets of 0 or less give 0.
        if (t > 0 && t < mHeadHight) {
            int alpha = (t * 255 / mHeadHight);
            mTitlebg_View.getBackground().setAlpha(alpha);
        } else if (t >= mHeadHight) {
            mTitlebg_View.getBackground().setAlpha(255);
        } else {
            mTitlebg_View.getBackground().setAlpha(0);
        }
    }

    @Override
    public void oneIntOneUserInfo(int type, UserInfo userInfo) {
        // The type argument is ignored. Each delivery replaces the user and redraws the whole
        // page.
        mUserInfo = userInfo;
        showUI();
    }
}
