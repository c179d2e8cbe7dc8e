/*
 * Shows a paged, three-column staggered grid of online images for the dictionary id passed in the
 * fragment arguments. onActivityCreated reads the arguments, binds the views and either restores a
 * saved list or calls lazyLoad. lazyLoad calls getDatas, which posts a paged request and parses
 * the reply into mImageList. The first success builds the adapter in showUI, and later pages only
 * refresh it. Scrolling to the bottom while the footer is visible requests the next page, and
 * mIsLoaded decides whether the full-screen loader or the footer spinner shows progress.
 */
package com.norrorix.mv.store.fragment.diy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.OnlineImageAdapter;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup;
import com.norrorix.mv.store.view.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*在线图片*/
public class OnlineImageFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter
{
    /**
     * The creation time is appended so each instance gets its own request tag, and onDestroy then
     * cancels only this fragment's calls.
     */
    private final String mTAG = OnlineImageFragment.class.getSimpleName() + System.currentTimeMillis();

    private RecyclerView mRecycler_View;
    private RelativeLayout mLoad_View;
    private AnimationDrawable mAnimationDrawable;
    private ImageView mReload_Img;

    /**
     * Shared by the adapter built in showUI, so pages parsed into it appear after
     * notifyDataSetChanged without building a new adapter.
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<>();
    private String mImgDictId = "";

    private ExStaggeredGridLayoutManager mManager;
    private RecyclerViewAdapter mAdapter;
    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoadIng_View;
    private AnimationDrawable mFooterAnimationDrawable;

    /**
     * Set from the image parser's result and passed on to Util.isShowFooterView; a negative value
     * on the first load is treated as a failure.
     */
    private int mFooterLen;
    private int mFooterHeight;

    /**
     * Becomes true once the views are bound in onActivityCreated; lazyLoad does nothing before
     * that.
     */
    private boolean mIsPrepared = false;
    /**
     * False until the first page is shown; it picks startrow 0 and the full-screen loading and
     * reload views instead of the footer.
     */
    private boolean mIsLoaded = false;
    /**
     * True while a request is in flight, so repeated bottom-scroll events do not start overlapping
     * requests; cleared in onAfter.
     */
    private boolean mIsLoadFlags = false;

    /**
     * Cached across view recreation so the inflated layout and its child references are reused.
     */
    private View mView;
    private LayoutInflater mInflater;

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Drops pending callbacks so they do not touch views after the fragment is gone.
        OkHttpUtils.getInstance().cancelTag(mTAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates only once; later calls hand back the cached view.
        if(mView == null)
        {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header,null);
        }
        else
        {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if(parent != null)
            {
                parent.removeView(mView);
            }
        }

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list, flags and footer length are saved so a restored fragment can redraw without a
        // network call.
        outState.putSerializable("imageList", mImageList);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putSerializable("isLoaded", mIsLoaded);
        outState.putInt("footerLen", mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getIntentData();

        initUI();

        addEventListener();

        // A fresh start marks the fragment prepared and loads. After a restore, the saved list is
        // reused only if it had been fully loaded, and otherwise loading starts over.
        if(savedInstanceState == null)
        {
            mIsPrepared = true;
            lazyLoad();
        }
        else
        {
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");
            if(mIsLoaded && mIsPrepared)
            {
                mImageList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
                mFooterLen = savedInstanceState.getInt("footerLen");
                showUI();
                Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
            }
            else
            {
                lazyLoad();
            }
        }
    }

    private void getIntentData()
    {
        mImgDictId = getArguments().getString("imgDictId");
        // The 60dp footer height is converted to pixels once and passed to Util.isShowFooterView.
        mFooterHeight = Util.dip2px(getActivity(), 60);
        mInflater = LayoutInflater.from(getActivity());
    }

    private void initUI()
    {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        ImageView load_Img_View = (ImageView) mView.findViewById(R.id.load_img);
        // The loading animation comes from the image's drawable, so the layout must set an
        // AnimationDrawable as its source.
        mAnimationDrawable = (AnimationDrawable) load_Img_View.getDrawable();
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);


        // The footer is inflated only once so it survives the views being bound again.
        if(mFooter_View == null)
        {
            mFooter_View = mInflater.inflate(R.layout.layout_load_more, null);
        }
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
        mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
        ImageView footerload_Img_View = (ImageView) mFooter_View.findViewById(R.id.load_img);
        mFooterAnimationDrawable = (AnimationDrawable) footerload_Img_View.getDrawable();
    }

    private void addEventListener()
    {
        // This fragment acts as the scroll filter, and onScrolledToBottom drives paging.
        mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
    }

    @Override
    protected void lazyLoad()
    {
        // Loads only when the activity is alive, the views are bound and the inherited visibility
        // flag is true.
        if (getActivity()==null||getActivity().isFinishing()||mIsPrepared==false||mIsVisible==false)
        {
            return;
        }

        // An empty list means nothing has been fetched yet. Otherwise the existing adapter is just
        // refreshed, which relies on showUI having already created it.
        if (mImageList.size()==0)
        {
            getDatas();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getDatas()
    {
        // Re-entry guard: a second call while a request is pending returns at once.
        if (mIsLoadFlags)
        {
        	return;
        }
        mIsLoadFlags = true;

        HashMap<String, String> map = Util.getMap(getActivity());
        map.put("bgimgdictid", mImgDictId);
        // The offset is the number of rows already held. For example, after two pages of 20 the
        // next request starts at row 40, while the first load always starts at 0.
        map.put("startrow", !mIsLoaded ? String.valueOf(0):String.valueOf(mImageList.size()));
        // Page size is fixed at 20 rows.
        map.put("querynum", String.valueOf(20));

        OkHttpUtils
                .post()
                .url("http://api.example:8080/service/json/querybgimgsofdict")
                .params(map)
                .tag(mTAG)
                .build()
                .execute(new StringCallback()
                {
                    @Override
                    public void onBefore(Request request)
                    {
                        // The first load uses the full-screen loader with the reload icon hidden,
                        // and later pages use the footer spinner.
                        if(!mIsLoaded)
                        {
                            mLoad_View.setVisibility(View.VISIBLE);
                            mReload_Img.setVisibility(View.GONE);
                            if(!mAnimationDrawable.isRunning())
                            {
                                mAnimationDrawable.start();
                            }
                        }
                        else
                        {
                            mLoadMore_Text.setVisibility(View.INVISIBLE);
                            mLoadIng_View.setVisibility(View.VISIBLE);
                            if(!mFooterAnimationDrawable.isRunning())
                            {
                                mFooterAnimationDrawable.start();
                            }
                        }
                    }

                    @Override
                    public void onAfter()
                    {
                        // Clears the in-flight flag and resets both progress areas whatever the
                        // outcome was.
                        mIsLoadFlags = false;
                        mLoad_View.setVisibility(View.GONE);

                        mLoadMore_Text.setVisibility(View.VISIBLE);
                        mLoadIng_View.setVisibility(View.INVISIBLE);

                        if(mAnimationDrawable.isRunning())
                        {
                            mAnimationDrawable.stop();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        // Callbacks can arrive after the activity has gone away, so they are
                        // ignored then.
                        if (getActivity()==null||getActivity().isFinishing())
                        {
                            return;
                        }

                        // The reload icon is offered only when nothing has been shown yet. A
                        // failed later page just shows a toast.
                        if(!mIsLoaded)
                        {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), e.toString());
                    }

                    @Override
                    public void onResponse(String result)
                    {
                        if (getActivity()==null||getActivity().isFinishing())
                        {
                            return;
                        }
                        
                        try
                        {
                            JSONObject jsonObject = new JSONObject(result);
                            // A code of 0 is handled as a server-side failure, and its msg text is
                            // shown.
                            if (jsonObject.getInt("code") == 0)
                            {
                                if (!mIsLoaded)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                }
                                Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                                return;
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Parsed rows are appended into mImageList by the utility, and its
                            // return value becomes the footer length.
                            mFooterLen = JsonDataUtil.getIntance().jsonOnlineImageDatas(getActivity(), jsonArray, mImageList);
                            if (!mIsLoaded)
                            {
                                // A negative result on the first load leaves the grid unbuilt and
                                // shows the reload icon.
                                if(mFooterLen<0)
                                {
                                    mReload_Img.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // Set before showUI so the next getDatas call pages from the
                                // current list size.
                                mIsLoaded = true;
                                showUI();
                            }
                            else
                            {
                                // Later pages reuse the adapter, whose backing list already holds
                                // the new rows.
                                mAdapter.notifyDataSetChanged();
                            }
                            // Footer visibility is updated after every successful page, and
                            // onScrolledToBottom checks it before paging.
                            Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
                        }
                        catch (JSONException e)
                        {
                            if (!mIsLoaded)
                            {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(getActivity(), e.toString());
                        }
                    }
                });
    }

    private void showUI()
    {
        if(mImageList == null||mImageList.size()<0)
        {
            mRecycler_View.setVisibility(View.GONE);
            return;
        }

        // The item adapter is wrapped so that a footer can be attached, with the same list
        // instance as its data.
        mAdapter = new RecyclerViewAdapter(new OnlineImageAdapter(getActivity(), mRecycler_View, mImageList, 0));
        mRecycler_View.setAdapter(mAdapter);
        // Three vertical columns, and the span lookup is given the same count so that wrapper rows
        // can use the full width.
        mManager = new ExStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mManager.setSpanSizeLookup(new SpanSizeLookup(mAdapter, 3));
        mRecycler_View.setLayoutManager(mManager);
        // The footer is added only after the adapter and layout manager are set.
        RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
    }

    @Override
    public void onScrolledToBottom()
    {
        // Paging happens only while the footer is visible, so once the footer is hidden, reaching
        // the bottom makes no request.
        if(mFooter_View.getVisibility() == View.VISIBLE)
        {
            getDatas();
        }
    }
}
