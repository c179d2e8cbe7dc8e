/*
 * Binds Comic entries to list rows showing a cover, an author avatar and name, and, unless the
 * mark id is 7, a support count and an optional distance line. The mark id given at construction
 * fixes one view type for every row, so recycled rows always carry the holder fields the binding
 * expects. A tap on the cover, avatar or name records that row's position before opening another
 * screen, and a later notifySupportData call replaces the recorded row and refreshes. Distances
 * compare the viewer's "lat,lon" string with each comic's.
 */
package com.norrorix.mv.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.ChapterDetailActivity;
import com.norrorix.mv.store.a.UserListActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Set to the most recently constructed adapter, so getIntance returns that one even while
	 * older adapters are still attached to lists.
	 */
	public static MainAdapter mIntance;
	private int mMarkid;
	private ArrayList<Comic> mComicList = new ArrayList<Comic>();
	/**
	 * Viewer location as "lat,lon" in degrees; an empty string makes every distance unknown.
	 */
	public String mMladdress = "";
	private int mYwidth;

	private DisplayMetrics dm;
	private DisplayImageOptions mCoverOptions;
	private DisplayImageOptions mUserOptions;
	private DecimalFormat df = new DecimalFormat("#.#");

	private int mTYPE_F;
	private int mTYPE_T = 1;
	/**
	 * Row whose cover, avatar or name was last tapped, or -1 when nothing is pending;
	 * notifySupportData consumes it.
	 */
	private int mCurrentPosition = -1;

	public MainAdapter(Context context, ArrayList<Comic> comicList, int markid, String mladdress) {
		mIntance = this;
		this.mContext = context;
		this.mComicList = comicList;
		this.mMarkid = markid;
		this.mMladdress = mladdress;
		this.mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 280);
		this.mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 280);

		dm = context.getResources().getDisplayMetrics();
		// Fixed cover width in pixels, half the screen: a 1080-pixel-wide display gives 540.
		mYwidth = dm.widthPixels / 2;
	}

	public static MainAdapter getIntance() {
		return mIntance;
	}

	/**
	 * Returns without effect unless a row tap has set mCurrentPosition; it then resets to -1, so a
	 * repeated call cannot overwrite the same row until another tap.
	 */
	public void notifySupportData(int supportcount, Comic supportcomic) {
		if (mCurrentPosition == -1 || mComicList.size() <= 0 || mContext == null) {
			return;
		}

		mComicList.set(mCurrentPosition, supportcomic);
		mCurrentPosition = -1;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mComicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mComicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Depends only on mMarkid, so all rows of one adapter share a type: 7 gives mTYPE_T (1),
		// anything else gives mTYPE_F (0 by default).
		return mMarkid == 7 ? mTYPE_T : mTYPE_F;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final Comic comic = mComicList.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// 获得绘制类型
			int type = getItemViewType(position);
			convertView = LayoutInflater.from(mContext).inflate(R.layout.infos_list, null);
			// Only the default type looks up the support and distance views; for mark id 7 these
			// holder fields stay null, which holds because the binding below reads them only when
			// mMarkid is not 7.
			if (type == mTYPE_F) {
				viewHolder.praLayout = (RelativeLayout) convertView.findViewById(R.id.pralayout);
				viewHolder.praCountTextView = (TextView) convertView.findViewById(R.id.praCountTextView);
				viewHolder.intanceLayout = (LinearLayout) convertView.findViewById(R.id.intancelayout);
				viewHolder.intanceTextView = (TextView) convertView.findViewById(R.id.intanceTextView);
			}

			viewHolder.coverImageView = (ImageView) convertView.findViewById(R.id.coverImageView);
			viewHolder.userImageView = (CircleImageView) convertView.findViewById(R.id.userImageView);
			viewHolder.usernameTextView = (TextView) convertView.findViewById(R.id.usernameTextView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The URL kept as the view tag lets a recycled row skip resizing and reloading when it
		// already shows this cover; the tag is updated first so later binds compare against the
		// new URL.
		if (!comic.fullcoverimg.equals(viewHolder.coverImageView.getTag())) {
			viewHolder.coverImageView.setTag(comic.fullcoverimg);

			LinearLayout.LayoutParams ilp = (LinearLayout.LayoutParams) viewHolder.coverImageView.getLayoutParams();
			ilp.width = mYwidth;
			// Keeps the cover's ratio at the fixed width: coverimgheight 800 and coverimgwidth 600
			// at width 540 give 540*800/600 = 720; if either is 0 the height is 1.5 times the
			// width, 810.
			ilp.height = comic.coverimgheight != 0 && comic.coverimgwidth != 0 ? mYwidth * comic.coverimgheight
					/ comic.coverimgwidth : (int) (mYwidth * 1.5);
			viewHolder.coverImageView.setLayoutParams(ilp);
			// The placeholder goes in first so a recycled view does not keep the previous row's
			// cover while the new one loads; the listener then resizes from the real bitmap.
			viewHolder.coverImageView.setImageResource(R.drawable.jm_image_bg_default);
			ImageLoader.getInstance().displayImage(comic.fullcoverimg, viewHolder.coverImageView, mCoverOptions,
					new SimpleImageLoaderImpl());
		}

		// 大头像
		if (!comic.avatarimgurl.equals(viewHolder.userImageView.getTag())) {
			viewHolder.userImageView.setTag(comic.avatarimgurl);

			// An empty URL or one ending in "/" is treated as missing, and a fixed drawable-scheme
			// image is shown instead.
			if (comic.avatarimgurl.endsWith("/") || comic.avatarimgurl.length() <= 0) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.DRAWABLE.wrap("2130837593"), viewHolder.userImageView,
						mUserOptions);
			} else {
				ImageLoader.getInstance().displayImage(comic.avatarimgurl, viewHolder.userImageView, mUserOptions);
			}
		}

		viewHolder.usernameTextView.setText(comic.username);
		viewHolder.usernameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isFastDoubleClick()) {
					// Recording the row here is what lets a later notifySupportData call replace
					// this entry.
					mCurrentPosition = position;
					CommonHelper.getIntance().intentToUserActivity(mContext, comic.uid);
				}
			}
		});

		viewHolder.userImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isFastDoubleClick()) {
					mCurrentPosition = position;
					CommonHelper.getIntance().intentToUserActivity(mContext, comic.uid);
				}
			}
		});

		viewHolder.coverImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!Util.isFastDoubleClick()) {
					mCurrentPosition = position;
					Intent detailIntent = new Intent(mContext, ChapterDetailActivity.class);
					detailIntent.putExtra("chapterid", comic.chapterid);
					detailIntent.putExtra("title", comic.title);
					mContext.startActivity(detailIntent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});

		if (mMarkid != 7) {
			viewHolder.praCountTextView.setText(String.valueOf(comic.supportcount));

			// Only mark id 2 shows distance, and the line is hidden again when measureRange
			// returns its unknown-location text.
			if (mMarkid == 2) {
				viewHolder.intanceLayout.setVisibility(View.VISIBLE);
				String intance = measureRange(comic.laddress);
				viewHolder.intanceTextView.setText(intance);
				if (intance.equals("地理位置不详")) {
					viewHolder.intanceLayout.setVisibility(View.GONE);
				}
			} else {
				viewHolder.intanceLayout.setVisibility(View.GONE);
			}

			// Opens the user list with type 3 for this chapter; unlike the other taps it leaves
			// mCurrentPosition unchanged.
			viewHolder.praLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserListActivity.class);
					intent.putExtra("title", comic.title);
					intent.putExtra("type", 3);
					intent.putExtra("chapterid", comic.chapterid);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
		return convertView;
	}

	/**
	 * Views found once per inflated row, stored as the row's tag and reused on recycle.
	 */
	public class ViewHolder {
		public ImageView coverImageView;
		public CircleImageView userImageView;
		public TextView usernameTextView;
		public TextView shareCountTextView;
		public TextView watchCountTextView;
		public RelativeLayout shareLayout;
		public RelativeLayout praLayout;
		public LinearLayout intanceLayout;
		public TextView intanceTextView;
		public TextView praCountTextView;
	}

	/**
	 * After a cover loads, the view is sized from the bitmap's real ratio instead of the Comic's
	 * stated dimensions, with the height capped at the full screen width.
	 */
	private class SimpleImageLoaderImpl extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			if (loadedImage != null) {
				int imageWidth = loadedImage.getWidth();
				int imageHeight = loadedImage.getHeight();
				LinearLayout.LayoutParams mLP = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				mLP.width = mYwidth;
				// A 600x1600 bitmap at width 540 gives 540*1600/600 = 1440; on a 1080-pixel screen
				// that exceeds the cap and becomes 1080.
				int eheight = (mYwidth * imageHeight / imageWidth);
				if (eheight > dm.widthPixels) {
					eheight = dm.widthPixels;
				}
				mLP.height = eheight;
				imageView.setLayoutParams(mLP);
			}

			super.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	/**
	 * Both strings are split on commas and each needs at least two parts; otherwise, or when a
	 * part is not a number, the unknown-location text is returned. Parts after the second are
	 * ignored.
	 */
	private String measureRange(String laddres) {
		String[] mlad = new String[] {};
		String[] lad = new String[] {};
		if (mMladdress.length() > 0) {
			mlad = mMladdress.split(",");
		}
		if (laddres.length() > 0) {
			lad = laddres.split(",");
		}

		String str = "地理位置不详";
		if (mlad == null || mlad.length < 2 || lad == null || lad.length < 2) {
			return str;
		}
		try {
			double mk = getDistanceBetween(Double.valueOf(mlad[0]), Double.valueOf(mlad[1]), Double.valueOf(lad[0]),
					Double.valueOf(lad[1]));
			// Below 1000 m the whole-kilometre part is 0 and metres are shown, else kilometres,
			// with one optional decimal: 850.3 gives "850.3m", 12340 gives "12.3km".
			str = (int) (mk / 1000) == 0 ? df.format(mk) + "m" : (df.format(mk / 1000) + "km");
		} catch (NumberFormatException e) {

		}
		return str;
	}

	/**
	 * Arguments are in degrees and the result is in metres. Degree differences are converted with
	 * R * π / 180 (about 111,192 m per degree), the longitude one also scaled by the cosine of the
	 * mean latitude, and combined by Pythagoras.
	 */
	private double getDistanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double R = 6370856;
		double C = R
				* Math.cos(mPI * ((lat1 + lat2) / 2) / 180.0)
				* (mPI / 180);

		final double distance_lat = Math.abs(lat1 - lat2) * R * (mPI / 180);
		final double distance_lon = Math.abs(lon1 - lon2) * C;

		// A 0.01-degree latitude difference with equal longitudes gives about 1,112 m, shown as
		// "1.1km".
		final double distance = Math.sqrt(distance_lat * distance_lat + distance_lon * distance_lon);

		return distance;
	}

	static final double mPI = Math.PI;
}
