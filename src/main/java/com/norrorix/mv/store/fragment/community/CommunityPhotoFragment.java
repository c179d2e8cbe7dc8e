/*
 * Shows one zoomable image whose path comes from the "imgpath" argument and is loaded through the
 * shared ImageLoader. onCreateView inflates the view once and marks it prepared. lazyLoad displays
 * the image only when the fragment is prepared, visible and attached to a live activity.
 */
package com.norrorix.mv.store.fragment.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CommunityPhotoFragment extends BaseFragment {

	public String imgpath;
	private View view;
	private ZoomImageView imageView;

	public boolean isPrepared;

	@Override
	protected void lazyLoad() {
		if (isPrepared && isVisible && getActivity() != null
				&& !getActivity().isFinishing()) {
			ImageLoader.getInstance().displayImage(imgpath, imageView,
					new SimpleImageLoadImpl());
		}
	}

	/**
	 * Puts the loaded bitmap on the zoom view explicitly, then runs the default listener handling.
	 */
	class SimpleImageLoadImpl extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			imageView.setImageBitmap(loadedImage);
			super.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	private void getIntentData() {
		Bundle bundle = getArguments();
		// Requires arguments; no null check is made before reading the path.
		imgpath = bundle.getString("imgpath");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused; on reuse the view is detached from its old parent before it is
		// returned.
		if (view == null) {
			getIntentData();
			isPrepared = true;
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_community_photoscale, null);
			imageView = (ZoomImageView) view.findViewById(R.id.zoom_image);
			lazyLoad();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
}
