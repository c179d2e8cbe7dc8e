/*
 * Switches between two MainFragment children, same-city and nearby, using two text tabs. Both
 * children are placed in content_view under the tags in mArrs. lazyLoad selects a tab only the
 * first time the fragment is prepared and visible. setTabSelection runs one child transaction that
 * hides both children, resets tab colours and isVisible flags, then adds or shows the current
 * child. After recreation, the saved indices are restored and the existing children are found
 * again by tag before a tab is reselected.
 */
package com.norrorix.mv.store.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.List;

/*
 * 	同城和附近
 */
public class CityMainFragment extends BaseFragment implements View.OnClickListener{
	private View mView;
	
	/**
	 * Index matches mCurrentItem; the entries are used as child fragment tags both when adding and
	 * when looking children up after a restore.
	 */
	private String[] mArrs={"CITYWIDE","NEARBY"};   //同城  附近
	
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	
	private FragmentTransaction mTransaction;       
	private MainFragment mFirstFragment;
	private MainFragment mSecondFragment;
	
	/**
	 * Stays 0 until setTabSelection first runs, so lazyLoad creates the first tab once and later
	 * lazyLoad calls do nothing.
	 */
	private int mSelectItem;  //0  没选中  1  选中
	private int mCurrentItem; //0  同城   1  附近
	
	/**
	 * Passed unchanged as markid to both children.
	 */
	private int mMarkid=2;
	
	/**
	 * Set true once the view is built; lazyLoad does nothing before that.
	 */
	private boolean mIsPrepared=false;

	@Override
	protected void lazyLoad() {
		//第一次加载
		if (mIsPrepared&&isVisible&&getActivity()!=null&&!getActivity().isFinishing()) {
			// Example: on first visibility mSelectItem is 0 and mCurrentItem is 0, so the
			// same-city child is created and shown.
			if (mSelectItem==0) {
				setTabSelection();
			}
		}
	}
	
	/*
	 * 初始化UI
	 */
	private void initUI()
	{
		// Inflated with no parent and cached in mView, so later onCreateView calls reuse the same
		// view tree.
		mView=getActivity().getLayoutInflater().inflate(R.layout.activity_city_fragment, null);
		
		mFirst_Text=(TextView)mView.findViewById(R.id.first_text);
		mSecond_Text=(TextView)mView.findViewById(R.id.second_text);
		
		//默认  同城数据
		mFirst_Text.setTextColor(getActivity().getResources().getColor(R.color.headbg));
	}
	
	/*
	 * 监听
	 */
	private void addEventListener()
	{
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mCurrentItem", mCurrentItem);
		outState.putInt("mSelectItem", mSelectItem);
		outState.putBoolean("mIsPrepared", mIsPrepared);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity()==null||getActivity().isFinishing()) 
		{
			return null;
		}
		// A cached view may still be attached to its old parent; it is detached in the else branch
		// because a View can have only one parent.
		if (mView==null) 
		{
			initUI();
			addEventListener();
			
			if (savedInstanceState==null) 
			{
				//第一次加载
				mIsPrepared=true;
				// If isVisible is still false here, nothing is shown yet.
				lazyLoad();
			}else
			{
				mIsPrepared=savedInstanceState.getBoolean("mIsPrepared");
				mCurrentItem=savedInstanceState.getInt("mCurrentItem");
				mSelectItem=savedInstanceState.getInt("mSelectItem");
					
				// Existing children are looked up by tag so setTabSelection shows them instead of
				// adding a second fragment under the same tag.
				List<Fragment> fragments=getChildFragmentManager().getFragments();
				if (fragments!=null&&fragments.size()>0) 
				{
					mFirstFragment=(MainFragment) getChildFragmentManager().findFragmentByTag(mArrs[0]);
					mSecondFragment=(MainFragment) getChildFragmentManager().findFragmentByTag(mArrs[1]);
					setTabSelection();
				}
			}
		}else
		{
			ViewGroup parent=(ViewGroup) mView.getParent();
			if (parent!=null) 
			{
				parent.removeView(mView);
			}
		}
		
		return mView;
	}
	
	/*
	 * 当选中的时候调用这个值
	 */
	private void setTabSelection()
	{
		// A new transaction is started on each call; hideFragments writes into mTransaction, so it
		// must run after this.
		mTransaction=getChildFragmentManager().beginTransaction();
		
		hideFragments();
		// Both tabs are reset to black and both isVisible flags to false; only the current tab is
		// then recoloured and flagged.
		clearSelection();
		
		mSelectItem=1;  //假定这时候已经调用
		
		// Example: the first time mCurrentItem is 1, mSecondFragment is null, so it is created
		// with comictype 1 and added with tag NEARBY, while any existing first child is hidden.
		switch (mCurrentItem) {
		case 0:
			mFirst_Text.setTextColor(getActivity().getResources().getColor(R.color.headbg));
			
			if (mFirstFragment==null) {
				mFirstFragment=new MainFragment();
				mFirstFragment.setArguments(setBundle());
				mTransaction.add(R.id.content_view, mFirstFragment,mArrs[0]);
			}else{
				mTransaction.show(mFirstFragment);
			}
			
			mFirstFragment.isVisible=true;
			break;

		case 1:
			mSecond_Text.setTextColor(getActivity().getResources().getColor(R.color.headbg));
			
			if (mSecondFragment==null) {
				mSecondFragment=new MainFragment();
				mSecondFragment.setArguments(setBundle());
				mTransaction.add(R.id.content_view, mSecondFragment,mArrs[1]);
			}else
			{
				
				mTransaction.show(mSecondFragment);
			}
			mSecondFragment.isVisible=true;
			break;
		}
		// commitAllowingStateLoss does not throw when state is already saved, but in that case the
		// change can be lost.
		mTransaction.commitAllowingStateLoss();  
	} 
	
	/**
	 * 类型 0 同城 1 附近
	 * url 0 同城 1 附近
	 * @return
	 */
	public Bundle setBundle()
	{
		Bundle bundle=new Bundle();
		// comictype is 0 only for mCurrentItem 0; any other value gives 1, and the url is chosen
		// the same way.
		bundle.putInt("comictype", mCurrentItem==0? 0:1);
		bundle.putInt("markid", mMarkid);
		bundle.putString("url", mCurrentItem==0? "http://www.server.example:8080/app_Server/JMApi/ChapterQueryAction_sameCityChapters":"http://www.server.example:8080/app_Server/JMApi/ChapterQueryAction_nearByChapters");
		return bundle;
	}
	
	/*
	 * 清除按钮选中
	 */
	private void clearSelection()
	{
		mFirst_Text.setTextColor(Color.BLACK);
		mSecond_Text.setTextColor(Color.BLACK);
		
		if (mFirstFragment!=null) {
			mFirstFragment.isVisible=false;
		}
		
		if (mSecondFragment!=null) {
			mSecondFragment.isVisible=false;
		}
		
	}
	
	/**
	 * 隐藏所有的fraglment
	 */
	private void hideFragments()
	{
		if (mFirstFragment!=null) {
			mTransaction.hide(mFirstFragment);
		}
		if (mSecondFragment!=null) {
			mTransaction.hide(mSecondFragment);
		}
	}

	/*
	 * 界面UI只有两个，处理第一个跟第二个事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.first_text:
			// Tapping the tab that is already active returns early, so no transaction runs.
			if (mCurrentItem!=0) {
				mCurrentItem=0;
			}else
			{
				return;
			}
			break;
			
		case R.id.second_text:
			if (mCurrentItem!=1) {
				mCurrentItem=1;
			}else
			{
				return;
			}
			break;
		}
		
		// Reached after mCurrentItem has changed, and also for any other view id, in which case
		// the index is unchanged.
		setTabSelection();
	}

}
