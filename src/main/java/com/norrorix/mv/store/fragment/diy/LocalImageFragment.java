/*
 * Hosts two child fragments in R.id.content_view and shows the one chosen by mCurrentItem,
 * creating it on first use and hiding the other. onActivityCreated marks the fragment prepared and
 * calls lazyLoad. lazyLoad continues to setTabSelection only while the activity is alive and the
 * inherited mIsVisible flag is set. setTabSelection opens the transaction that hideFragments then
 * fills, so these two calls must run in that order.
 */
package com.norrorix.mv.store.fragment.diy;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.view.BaseFragment;

/**
 * 本地图片
 *
 */
public class LocalImageFragment extends BaseFragment
{
    /**
     * Tags passed when the children are added: index 0 for the category fragment and index 1 for
     * the show fragment, matching the mCurrentItem cases.
     */
    private final String[] mArrs = new String[]{ImageCategoryFragment.class.getSimpleName(), ImageShowFragment.class.getSimpleName()};

    private View mView;
    /**
     * Private and only read in setTabSelection, so it keeps its default 0 and the category
     * fragment is the one shown.
     */
    private int mCurrentItem;

    /**
     * Shared by setTabSelection and hideFragments; hideFragments relies on beginTransaction having
     * set it first.
     */
    private FragmentTransaction mTransaction;

    private ImageCategoryFragment mCategoryFragment;
    private ImageShowFragment mShowFragment;
    private boolean mIsPrepared = false;

    /**
     * Static reference, set to this instance in onActivityCreated.
     */
    public static LocalImageFragment mIntance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across view recreation, and a reused view is first detached
        // from its old parent because a view can have only one parent.
        if (mView == null)
        {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_fragment_without_header, null);
        } else
        {
            ViewGroup parent = (ViewGroup) mView.getParent();

            if (parent != null)
            {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mIntance = this;

        // Must be set before lazyLoad, which returns early while it is false.
        mIsPrepared = true;

        lazyLoad();
    }

    @Override
    protected void lazyLoad()
    {
        if (getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        if (!mIsPrepared || !mIsVisible)
        {
            return;
        }

        setTabSelection();
    }

    /**
     * 根据mCurrentItem来设置显示的页面
     */
    private void setTabSelection()
    {
        mTransaction = getChildFragmentManager().beginTransaction();

        hideFragments();

        // A value matching no case leaves a transaction that only hides both children.
        switch (mCurrentItem)
        {
            case 0:
                // The first selection creates the child with a fromType equal to its index and
                // adds it under its tag; later selections only show the existing instance.
                if (mCategoryFragment == null)
                {
                    mCategoryFragment = new ImageCategoryFragment();

                    Bundle bundle = new Bundle();

                    bundle.putInt("fromType", 0);

                    mCategoryFragment.setArguments(bundle);

                    mTransaction.add(R.id.content_view, mCategoryFragment, mArrs[0]);
                } else
                {
                    mTransaction.show(mCategoryFragment);
                }
                break;
            case 1:
                if (mShowFragment == null)
                {
                    mShowFragment = new ImageShowFragment();

                    Bundle bundle = new Bundle();

                    bundle.putInt("fromType", 1);

                    mShowFragment.setArguments(bundle);

                    mTransaction.add(R.id.content_view, mShowFragment, mArrs[1]);
                } else
                {
                    mTransaction.show(mShowFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, but
        // then the change is not part of the saved state.
        mTransaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideFragments()
    {
        if (mCategoryFragment != null)
        {
            mTransaction.hide(mCategoryFragment);
        }

        if ( mShowFragment != null)
        {
            mTransaction.hide(mShowFragment);
        }
    }
}
