package com.norrorix.mv.store.adapter.group;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.FriendInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.FastClickUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.AddOrCancelConcernThread;
import com.norrorix.mv.store.utils.customfilter.ConcernCustomFilter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists FriendInfo rows with a follow toggle. As a ConcernCustomFilter it receives concernSuccess
 * from AddOrCancelConcernThread.
 */
public class SocialMainShowAdapter extends BaseAdapter implements
        ConcernCustomFilter {
    private Context mContext;

    private ArrayList<FriendInfo> mFriendList = new ArrayList<FriendInfo>();

    private int mType;

    private int mLoginUid;

    private DisplayImageOptions mUserOptions;

    @SuppressWarnings("deprecation")
    public SocialMainShowAdapter(Context context, ArrayList<FriendInfo> friendList,
            int type) {
        this.mContext = context;
        this.mType = type;
        this.mFriendList = friendList;

        // Read once here, with 0 when nothing is stored. A later login change is not seen by this
        // adapter.
        mLoginUid = DiyData.getIntance().getIntegerData(context, "loginUid", 0);
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
                R.drawable.circleimage, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return mFriendList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendInfo info = mFriendList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_pra_item, null);
            viewHolder.intanceLayout = (RelativeLayout) convertView
                    .findViewById(R.id.intancelayout);
            viewHolder.intanceTextView = (TextView) convertView
                    .findViewById(R.id.intanceTextView);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.itemlayout);
            viewHolder.userImageView = (ImageView) convertView
                    .findViewById(R.id.userImageView);
            viewHolder.usernameTextView = (TextView) convertView
                    .findViewById(R.id.usernameTextView);
            viewHolder.operatImageView = (ImageView) convertView
                    .findViewById(R.id.operateImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.usernameTextView.setText(info.username);
        // The logged-in user's own row has no follow button. fansstatus 0 shows the not-watched
        // drawable and any other value shows the watched one.
        if (info.uid == mLoginUid)
            viewHolder.operatImageView.setVisibility(View.GONE);
        else {
            viewHolder.operatImageView.setVisibility(View.VISIBLE);
            viewHolder.operatImageView
                    .setBackgroundResource(info.fansstatus == 0 ? R.drawable.center_not_watch
                            : R.drawable.center_watch);
        }

        // Same tag check as the cover image: reload only when the avatar URL changes. avatarimgurl
        // must not be null.
        if (!info.avatarimgurl.equals(viewHolder.userImageView.getTag())) {
            viewHolder.userImageView.setTag(info.avatarimgurl);

            if (info.avatarimgurl.endsWith("/")
                    || info.avatarimgurl.length() <= 0) {
                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),
                        viewHolder.userImageView, mUserOptions);
            } else {
                ImageLoader.getInstance().displayImage(info.avatarimgurl,
                        viewHolder.userImageView, mUserOptions);
            }
        }

        // Listeners are set on every bind because a recycled row still holds listeners for its
        // previous position.
        viewHolder.operatImageView.setOnClickListener(new addConcernOrCancelOnclickImpl(
                position));
        viewHolder.usernameTextView
                .setOnClickListener(new NiChengOnClickListenerImpl(position));
        viewHolder.userImageView
                .setOnClickListener(new NiChengOnClickListenerImpl(position));
        viewHolder.itemLayout
                .setOnClickListener(new NiChengOnClickListenerImpl(position));
        // The distance row shows only for mType 2 and is hidden for every other type.
        viewHolder.intanceLayout.setVisibility(mType == 2 ? View.VISIBLE
                : View.GONE);

        if (mType == 2) {
            String range;
            if (info.distance < 1000) {
                range = new StringBuilder().append(info.distance).append("m")
                        .toString();
            } else {
                float metre = info.distance / 1000f;
                DecimalFormat dcmFmt = new DecimalFormat("#.#");
                String metreText = dcmFmt.format(metre);
                range = new StringBuilder().append(metreText).append("km")
                        .toString();
            }

            // Only the part before the first ':' is shown
            String addressname = info.faddressname;
            if (addressname.length() > 0) {
                String[] addressnames = addressname.split(":");
                if (addressnames.length > 0)
                    addressname = addressnames[0];
            }
            viewHolder.intanceTextView.setText(addressname.length() == 0 ? "地理位置不详"
                    : new StringBuilder().append(addressname).append(" ")
                            .append(range).toString());
        }

        return convertView;
    }

    /**
     * Opens the user page of the friend at the captured position.
     */
    private class NiChengOnClickListenerImpl implements View.OnClickListener {
        private int position;

        public NiChengOnClickListenerImpl(int postion) {
            this.position = postion;
        }

        @Override
        public void onClick(View v) {
            // Drops a repeated tap so one click opens one page.
            if (FastClickUtil.isFastDoubleClick())
                return;

            CommonHelper.getIntance().intentToUserActivity(mContext,
                    mFriendList.get(position).uid);
        }
    }

    /**
     * Called with the position captured at click time, so the list must not be reordered or shrunk
     * while the request runs. mContext must be an Activity for the toast cast.
     */
    @Override
    public void concernSuccess(int isconcern, int position) {
        FriendInfo info = mFriendList.get(position);
        // isconcern 1 sets fansstatus to 2 and anything else sets it to 0. The following rebind
        // then switches the button drawable.
        info.fansstatus = isconcern == 1 ? 2 : 0;
        mFriendList.set(position, info);
        this.notifyDataSetChanged();
        Util.toastMessage(((Activity) mContext),
                isconcern == 1 ? "添加关注成功" : "取消关注成功");
    }

    /**
     * 功能描述：关注或取消关注
     */
    class addConcernOrCancelOnclickImpl implements View.OnClickListener {
        private int position;

        public addConcernOrCancelOnclickImpl(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (FastClickUtil.isFastDoubleClick())
                return;

            final FriendInfo info = mFriendList.get(position);

            if (info.fansstatus != 0) {
                // mContext must be an Activity here as well.
                final NormalDialog dialog = new NormalDialog(
                        (Activity) mContext);
                dialog.setTitle(R.string.jm_prompt_tips_str);
                dialog.setMessage(R.string.jm_cancel_concern_message_preson_str);
                dialog.setPositiveButton(R.string.jm_sure_str,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes before the request thread starts. The result
                                // arrives later through concernSuccess.
                                dialog.dismiss();
                                new AddOrCancelConcernThread(mContext,
                                        SocialMainShowAdapter.this, position, 2,
                                        info.uid).start();
                            }
                        });
                dialog.setNegativeButton(R.string.jm_cancel_str,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            } else {
                new AddOrCancelConcernThread(mContext,
                        SocialMainShowAdapter.this, position, 1, info.uid)
                        .start();
            }
        }
    }

    public class ViewHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout intanceLayout;
        public TextView intanceTextView;
        public ImageView userImageView;
        public TextView usernameTextView;
        public ImageView operatImageView;
    }
}
