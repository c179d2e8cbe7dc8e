/*
 * Shows a welfare page with a header image, two tabs each backed by a child MainFragment tagged
 * "new" or "hot", and a link that opens WelFareDetailActivity. The inflated view is kept in a
 * field and reused on later onCreateView calls after being detached from its old parent. lazyLoad
 * performs the first load only when the fragment is prepared, visible and its activity is alive,
 * and only while count is 0. currentItem, count and isPrepared are saved in onSaveInstanceState
 * and read back in onCreateView, so a restored fragment reloads only the header image.
 */
package com.norrorix.mv.store.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.advert.WelFareDetailActivity;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.StickyNavLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 福利
 */
public class WelfareMainFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private ImageView welFareImageView;
	private TextView hotTextView, newTextView, detailTextView;
	private RelativeLayout hotLayout, newLayout;
	/**
	 * Selected tab: 0 for new, 1 for hot; any other value highlights and shows no tab.
	 */
	private int currentItem;
	/**
	 * Rebuilt at the start of each setTabSelection; hideFragments uses it, so it must run only
	 * after that.
	 */
	private FragmentTransaction transaction;
	/**
	 * Null after a restore until setTabSelection finds them by tag, otherwise created on first
	 * selection.
	 */
	private MainFragment newFragment, hotFragment;
	private StickyNavLayout diyalLayout;
	/**
	 * Set once the view exists; lazyLoad does nothing before that.
	 */
	private boolean isPrepared = false;
	private int count = 0;

	@Override
	protected void lazyLoad() {
		// setTabSelection needs the activity for colours and the child fragment manager, so the
		// load is skipped if it is gone or finishing.
		if (isPrepared && isVisible && getActivity() != null
				&& !getActivity().isFinishing()) {
			// setTabSelection sets count to 1, so the image and first tab load once per view;
			// count survives state restore.
			if (count == 0) {
				loadHeaderImage();
				setTabSelection();
			}
		}
	}

	private void loadHeaderImage() {
		// Loads into welFareImageView, so initUI must have run before this.
		ImageLoader.getInstance().displayImage(
				"http://www.appstore.example:8080/jmcomicv2/ad/images/welfare_bg.png",
				welFareImageView);
	}

	private void initUI() {
		// Inflated without a parent; onCreateView returns it for the container to attach.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.activity_welfare, null);
		welFareImageView = (ImageView) view.findViewById(R.id.welFareImageView);
		diyalLayout = (StickyNavLayout) view.findViewById(R.id.diyallayout);
		newLayout = (RelativeLayout) view.findViewById(R.id.newlayout);
		hotLayout = (RelativeLayout) view.findViewById(R.id.hotlayout);
		newTextView = (TextView) view.findViewById(R.id.newTextView);
		hotTextView = (TextView) view.findViewById(R.id.hotTextView);
		detailTextView = (TextView) view.findViewById(R.id.detailTextView);
		// The new tab starts highlighted to match currentItem's default of 0.
		newTextView
				.setTextColor(getActivity().getResources().getColor(
						R.color.headbg));
		addEventListener();
	}

	private void addEventListener() {
		newLayout.setOnClickListener(this);
		hotLayout.setOnClickListener(this);
		detailTextView.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentItem", currentItem);
		outState.putInt("count", count);
		outState.putBoolean("isPrepared", isPrepared);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Returning null leaves the fragment with no view when the activity is gone or finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return null;
		}

		if (view == null) {
			initUI();
			if (savedInstanceState == null) {
				isPrepared = true;
				// First creation: mark ready and try the load now; lazyLoad's own checks decide
				// whether it runs.
				lazyLoad();
			} else {
				isPrepared = savedInstanceState.getBoolean("isPrepared");
				currentItem = savedInstanceState.getInt("currentItem");
				count = savedInstanceState.getInt("count");
				// A restored count of 1 means a tab was already set up, so only the header image
				// is reloaded here.
				if (count != 0) {
					loadHeaderImage();
				}
			}
		} else {
			// The cached view may still be attached to its previous container, and adding a view
			// that already has a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	private void setTabSelection() {
		// One transaction per selection: hide both tabs, add or show the chosen one, then commit.
		transaction = getChildFragmentManager().beginTransaction();
		// After a restore the fields are null but the child manager may still hold fragments under
		// these tags; looking them up avoids adding a second fragment under the same tag.
		if (newFragment == null) {
			newFragment = (MainFragment) getChildFragmentManager().findFragmentByTag("new");
		}
		if (hotFragment == null) {
			hotFragment = (MainFragment) getChildFragmentManager().findFragmentByTag("hot");
		}
		hideFragments();
		clearSelection();
		this.count = 1;
		switch (currentItem) {
		case 0:
			newTextView.setTextColor(getActivity().getResources().getColor(
					R.color.headbg));
			if (newFragment == null) {
				newFragment = new MainFragment();
				newFragment.setArguments(setBundle());
				transaction.add(R.id.stiviewPaper, newFragment, "new");
			} else {
				transaction.show(newFragment);
			}
			// Set directly on the child after clearSelection marked both as not visible.
			newFragment.isVisible = true;
			break;
		case 1:
			hotTextView.setTextColor(getActivity().getResources().getColor(
					R.color.headbg));
			if (hotFragment == null) {
				hotFragment = new MainFragment();
				hotFragment.setArguments(setBundle());
				transaction.add(R.id.stiviewPaper, hotFragment, "hot");
			} else {
				transaction.show(hotFragment);
			}
			hotFragment.isVisible = true;
			break;
		default:
			break;
		}
		transaction.commit();
	}

	public Bundle setBundle() {
		Bundle bundle = new Bundle();
		// Tab 0 gives type 1 and tab 1 gives type 2; markid and aid are fixed for both.
		bundle.putInt("type", currentItem == 0 ? 1 : 2);
		bundle.putInt("markid", 5);
		bundle.putString("aid", "500001");
		return bundle;
	}

	private void clearSelection() {
		newTextView.setTextColor(Color.BLACK);
		hotTextView.setTextColor(Color.BLACK);
		if (newFragment != null) {
			newFragment.isVisible = false;
		}
		if (hotFragment != null) {
			hotFragment.isVisible = false;
		}
	}

	private void hideFragments() {
		if (newFragment != null) {
			// A tab not yet created is skipped, so the first selection hides nothing.
			transaction.hide(newFragment);
		}
		if (hotFragment != null) {
			transaction.hide(hotFragment);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.newlayout:
			currentItem = 0;
			// Keeps the StickyNavLayout on the same index before the fragments are switched.
			diyalLayout.setCurrentItem(currentItem);
			setTabSelection();
			break;
		case R.id.hotlayout:
			currentItem = 1;
			diyalLayout.setCurrentItem(currentItem);
			setTabSelection();
			break;
		case R.id.detailTextView:
			startActivity(new Intent(getActivity(), WelFareDetailActivity.class));
			break;
		default:
			break;
		}
	}
}
