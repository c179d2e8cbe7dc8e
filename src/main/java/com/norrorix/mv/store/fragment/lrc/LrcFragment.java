/*
 * Shows the lyric text passed in the arguments under "lrccontent" in one TextView, building the
 * view once and reusing it on later onCreateView calls. The text is set only through lazyLoad,
 * which waits until the view exists and the activity is still running.
 */
package com.norrorix.mv.store.fragment.lrc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.BaseFragment;

/**
 * 显示歌词内容的页面
 */
public class LrcFragment extends BaseFragment {

	private TextView tv;
	private View view;
	private String lrccontent;
	private boolean isPrepared=false; // 标志位，标志已初始化完成

	private void initUI() {
		Bundle mBundle = getArguments();
		// With no arguments the text is empty; a Bundle without the key gives null from getString.
		lrccontent = (mBundle == null) ? "" : mBundle.getString("lrccontent");
		view = getActivity().getLayoutInflater().inflate(
				R.layout.layout_lrc_fragment, null);
		tv = (TextView) view.findViewById(R.id.textView);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			initUI();
			// Set before lazyLoad so its first check does not return early on the first creation.
			isPrepared=true;
			lazyLoad();
		} else {
			// A reused view may still sit in an earlier parent, and Android refuses to attach a
			// view that already has one, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible|| getActivity()==null || getActivity().isFinishing()) {
			return;
		}
		tv.setText(lrccontent);
	}
}
