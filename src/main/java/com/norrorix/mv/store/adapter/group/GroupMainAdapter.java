/*
 * Binds a list of GroupMainInfo entries to list rows, inflating one row layout and reusing it
 * through a ViewHolder kept in the row's tag. The type given to the constructor decides what each
 * row shows: type 1 hides the location row and the member count, and type 2 fills the location row
 * with a shortened address and a formatted distance. Cover images go through the Universal Image
 * Loader singleton with one set of display options built in the constructor. The list is kept by
 * reference, not copied, so later changes to it appear once notifyDataSetChanged is called.
 */
package com.norrorix.mv.store.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.group.GroupMainInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GroupMainAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * This empty list is replaced in the constructor by the caller's list.
     */
    private ArrayList<GroupMainInfo> mGroupList = new ArrayList<GroupMainInfo>();

    /**
     * Display mode: 1 hides the location row and member count, and only 2 fills the location text.
     */
    private int mType;

    /**
     * Shared by every cover image load, so it is built once here rather than once per row.
     */
    private DisplayImageOptions mUserOptions;

    @SuppressWarnings("deprecation")
    public GroupMainAdapter(Context context, ArrayList<GroupMainInfo> groupList,
            int type) {
        this.mContext = context;
        this.mGroupList = groupList;
        this.mType = type;
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(
                R.drawable.circleimage, true, true, false,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMainInfo info = mGroupList.get(position);
        ViewHolder viewHolder;
        // A row is inflated and its children looked up only when no recycled view is offered; the
        // holder saved with setTag spares findViewById on later binds.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.group_main_lv_view, null);
            viewHolder.intancelayout = (RelativeLayout) convertView
                    .findViewById(R.id.intancelayout);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.itemlayout);
            viewHolder.intanceTextView = (TextView) convertView
                    .findViewById(R.id.intanceTextView);
            viewHolder.userImageView = (ImageView) convertView
                    .findViewById(R.id.userImageView);
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.titleTextView);
            viewHolder.memberCountTextView = (TextView) convertView
                    .findViewById(R.id.memberCountTextView);
            viewHolder.tagNameTextView = (TextView) convertView
                    .findViewById(R.id.tagNameTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any type other than 1 shows the location row.
        viewHolder.intancelayout.setVisibility(mType == 1 ? View.GONE
                : View.VISIBLE);

        if (mType == 2) {
            String range;
            // Under 1000 the raw distance is shown with an m suffix; otherwise it is divided by
            // 1000 and formatted with at most one decimal, so 1234 gives 1.234 and then "1.2km",
            // and 15000 gives "15km" because # drops a trailing zero.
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
            String addressname = info.addressname;
            // For example "Park:Gate 3" becomes "Park"; a string made only of colons splits into
            // an empty array, so the length check keeps the original text.
            if (addressname.length() > 0) {
                String[] addressnames = addressname.split(":");
                if (addressnames.length > 0)
                    addressname = addressnames[0];
            }
            // An empty address, including one that began with ':', shows the fixed fallback text
            // and no distance.
            viewHolder.intanceTextView.setText(addressname.length() == 0 ? "地理位置不详"
                    : new StringBuilder().append(addressname).append(" ")
                            .append(range).toString());
        }

        // The URL is stored in the image view's tag so a recycled row already showing this cover
        // skips a new load; a different URL replaces the tag before loading.
        if (!info.coverimg.equals(viewHolder.userImageView.getTag())) {
            viewHolder.userImageView.setTag(info.coverimg);

            // An empty URL or one ending in '/' is treated as having no image, and a bundled
            // drawable is shown through the loader's drawable scheme instead.
            if (info.coverimg.endsWith("/") || info.coverimg.length() <= 0) {
                ImageLoader.getInstance().displayImage(
                        ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"),
                        viewHolder.userImageView, mUserOptions);
            } else {
                ImageLoader.getInstance().displayImage(info.coverimg,
                        viewHolder.userImageView, mUserOptions);
            }
        }

        viewHolder.titleTextView.setText(info.name);
        viewHolder.tagNameTextView.setText(info.taglabel);
        viewHolder.memberCountTextView.setVisibility(mType == 1 ? View.GONE
                : View.VISIBLE);
        // The count is turned into a string first, because passing an int straight to setText
        // would be read as a string resource id.
        viewHolder.memberCountTextView.setText(new StringBuilder().append(
                info.memcount).toString());
        return convertView;
    }

    /**
     * Holds the row's child views so each bind reads them from the tag instead of searching the
     * view tree.
     */
    public class ViewHolder {
        public RelativeLayout itemLayout;
        public RelativeLayout intancelayout;
        public TextView intanceTextView;
        public ImageView userImageView;
        public TextView titleTextView;
        public TextView memberCountTextView;
        public TextView tagNameTextView;
    }
}
