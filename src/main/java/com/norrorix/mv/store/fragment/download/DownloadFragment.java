/*
 * Shows a paged list of downloadable videos fetched by POST from the "url" argument, 20 records
 * per request. The first request fills the screen with a loading view, and later pages show a
 * spinner in a footer row. Scrolling to the bottom asks for the next page only while that footer
 * is visible. Each record is stored through Mp4Dao, and its progress is worked out from the size
 * of the local file. The list and load flags are saved across recreation, and changeProgress
 * updates one visible row while its download runs.
 */
package com.norrorix.mv.store.fragment.download;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.download.DowningAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.db.download.Mp4Dao;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends BaseFragment implements RecyclerScrollListener.ScrollCustomFilter, View.OnClickListener {
    /**
     * The timestamp makes the request tag differ between instances.
     */
    private final String mTAG = DownloadFragment.class.getSimpleName() + System.currentTimeMillis();

    private int mLoginUid;
    private RecyclerView mRecycler_View;

    private View mFooter_View;
    private TextView mLoadMore_Text;
    private RelativeLayout mLoading_View;
    private AnimationDrawable mFooterAnimationDrawable;

    private ArrayList<Comic> mComicList = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;

    private RelativeLayout mLoad_View;
    private ImageView mReload_Img;
    private AnimationDrawable mAnimationDrawable;

    private String mUrl = "";
    /**
     * Set on the first activity creation; lazyLoad does nothing until it is true.
     */
    private boolean mIsPrepared = false;
    /**
     * Becomes true only after a first page parses without error; until then, requests start again
     * at row 0 and use the full-screen loader.
     */
    private boolean mIsLoaded = false;
    /**
     * Blocks a second request while one is running; onAfter clears it.
     */
    private boolean mIsLoadFlags = false;

    /**
     * Holds the record count of the last response, or -1 if any record in it failed to parse; the
     * footer logic depends on it.
     */
    private int mFooterLen;//脚布局长度

    private View mView;

    /**
     * Holds 60dp in pixels, used as a negative top padding to collapse the hidden footer.
     */
    private int mFooterHeight;

    private int mFromType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            // The cached view may still be attached to the container of an earlier view, so it is
            // detached before it is returned.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("comicList", mComicList);
        outState.putBoolean("isPrepared", mIsPrepared);
        outState.putBoolean("isLoaded", mIsLoaded);
        // Saving the last page size lets a restore decide again whether the footer should show.
        outState.putInt("footerLen", mFooterLen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();

        if (savedInstanceState == null) {
            mIsPrepared = true;
            lazyLoad();
        } else {
            mIsPrepared = savedInstanceState.getBoolean("isPrepared");
            mIsLoaded = savedInstanceState.getBoolean("isLoaded");

            // The saved list is reused only if a first page had loaded; otherwise lazyLoad fetches
            // again.
            if (mIsPrepared && mIsLoaded) {
                mComicList = (ArrayList<Comic>) savedInstanceState.getSerializable("comicList");
                mFooterLen = savedInstanceState.getInt("footerLen");
                showUI();
                showorhidemFooterView(mFooterLen);
            } else {
                lazyLoad();
            }
        }
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        mUrl = bundle.getString("url");
        mFromType = bundle.getInt("fromType");
        mLoginUid = DiyData.getIntance().getIntegerData(getActivity(), "loginUid", 0);
        // 60dp at a density of 2.0 gives 120 pixels.
        mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    private void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
        mFooter_View = LayoutInflater.from(getActivity()).inflate(R.layout.jm_listview_load_more_item, null);
        mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.load_more_textView);
        mLoading_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_layout);
        mFooterAnimationDrawable = (AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_progressBar)).getDrawable();
        mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
        mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
        mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
    }

    private void addEventListener() {
        mRecycler_View.setOnScrollListener(new RecyclerScrollListener(this));
        mReload_Img.setOnClickListener(this);
    }

    @Override
    protected void lazyLoad() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // isVisible comes from BaseFragment; loading waits until the fragment is both prepared and
        // visible.
        if (!mIsPrepared || !isVisible) {
            return;
        }

        // The fetch runs only while the list is empty, so showing the fragment again does not
        // reload it.
        if (mComicList.size() == 0) {
            getDatas();
        }
    }

    private void getDatas() {
        if (!mIsLoadFlags) {
            mIsLoadFlags = true;
            HashMap<String, String> map = new HashMap<>();
            map.put("loginuid", String.valueOf(mLoginUid));
            // The offset is the current list size once loaded: after two full pages it sends 40.
            map.put("startrow", !mIsLoaded ? String.valueOf(0) : String.valueOf(mComicList.size()));
            // The page size of 20 must match the modulo check in showorhidemFooterView.
            map.put("querynum", String.valueOf(20));
            OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    // The first load hides the list behind the central loader, and later loads
                    // only animate the footer.
                    if (!mIsLoaded) {
                        mRecycler_View.setVisibility(View.GONE);
                        mLoad_View.setVisibility(View.VISIBLE);
                        mReload_Img.setVisibility(View.GONE);
                        if (!mAnimationDrawable.isRunning()) {
                            mAnimationDrawable.start();
                        }
                    } else {
                        mLoadMore_Text.setVisibility(View.GONE);
                        mLoading_View.setVisibility(View.VISIBLE);
                        if (!mFooterAnimationDrawable.isRunning()) {
                            mFooterAnimationDrawable.start();
                        }
                    }
                }

                @Override
                public void onAfter() {
                    // Both loaders are hidden here, whichever one was shown.
                    mIsLoadFlags = false;
                    mLoad_View.setVisibility(View.GONE);
                    mLoadMore_Text.setVisibility(View.VISIBLE);
                    mLoading_View.setVisibility(View.GONE);
                    if (mAnimationDrawable.isRunning()) {
                        mAnimationDrawable.stop();
                    }
                    if (mFooterAnimationDrawable.isRunning()) {
                        mFooterAnimationDrawable.stop();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (!mIsLoaded) {
                        mReload_Img.setVisibility(View.VISIBLE);
                    }
                    Util.toastMessage(getActivity(), e.toString());
                }

                @Override
                public void onResponse(String result) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 0 shows the server message, but the "data" array is still
                        // parsed below.
                        if (jsonObject.getInt("code") == 0) {
                            if (!mIsLoaded) {
                                mReload_Img.setVisibility(View.VISIBLE);
                            }
                            Util.toastMessage(getActivity(), jsonObject.getString("msg"));
                        }
                        showJsonArray(jsonObject.getJSONArray("data"));
                        if (!mIsLoaded) {
                            // If a record failed on the first load, the partial list is dropped
                            // and mIsLoaded stays false, so a retry starts from row 0.
                            if (mFooterLen < 0) {
                                mComicList.clear();
                                mReload_Img.setVisibility(View.VISIBLE);
                                return;
                            }
                            mIsLoaded = true;
                            mRecycler_View.setVisibility(View.VISIBLE);
                            showUI();
                        } else {
                            // Later pages were appended to the same list, so a refresh of the
                            // existing adapter is enough.
                            mAdapter.notifyDataSetChanged();
                        }
                        showorhidemFooterView(mFooterLen);
                    } catch (JSONException e) {
                        if (!mIsLoaded) {
                            mReload_Img.setVisibility(View.VISIBLE);
                        }
                        Util.toastMessage(getActivity(), e.toString());
                    }
                }
            });
        }
    }

    private void showorhidemFooterView(int len) {
        // The footer shows only after a full page. With 20 records it stays visible and more can
        // load. With 13, 0 or -1 (-1 % 20 is -1 in Java) it is hidden.
        if (len == 0 || len % 20 != 0) {
            mFooter_View.setVisibility(View.GONE);
            // Visibility alone leaves the footer's space in place; the negative padding collapses
            // it.
            mFooter_View.setPadding(0, -mFooterHeight, 0, 0);
        } else {
            mFooter_View.setVisibility(View.VISIBLE);
            mFooter_View.setPadding(0, 0, 0, 0);
        }
    }

    private void showJsonArray(JSONArray jsonArray) {
        // The count is taken before parsing, and any failed record overwrites it with -1.
        mFooterLen = jsonArray.length();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                Comic comic = new Comic();
                JSONObject resObject = jsonArray.getJSONObject(i);

                comic.uid = resObject.getInt("uid");
                comic.mStatus = resObject.getInt("backstagestatus");
                comic.chapterid = resObject.getInt("chapterid");
                comic.title = Util.bigToName(resObject.getString("title"), "标题");
                comic.sharecontent = Util.bigToName(resObject.getString("sharecontent"), "心得");
                // A record with uid 7 and chapterid 3 gets the prefix followed by "id=7&cid=3".
                comic.shareurl = resObject.getString("exportprefix") + "id=" + comic.uid + "&cid=" + comic.chapterid;
                comic.indexno = resObject.getInt("indexno");
                comic.templateid = resObject.getInt("templateid");
                comic.smallfullcoverimg = resObject.getString("fileprefix") + comic.uid + File.separator + comic.templateid + File.separator + comic.indexno + File.separator + resObject.getString("smallfullcoverimg");
                comic.vediourl = resObject.getString("vediourl");
                comic.fromType = mFromType;

                String[] urls = comic.vediourl.split("/");
                // Only the last path segment of the video url becomes the local file name, so two
                // urls ending in the same name share one file.
                comic.filepath = "/mnt/sdcard/9manDownload/" + urls[urls.length - 1];
                comic.vedioSize = resObject.getLong("vediosize");
                File file = new File(comic.filepath);
                // File.length() returns 0 when the file does not exist yet.
                comic.completeSize = file.length();
                try {
                    // This is the percentage already on disk: 25 of 100 bytes gives 25. A
                    // vediosize of 0 makes the long division throw, and the catch sets 0.
                    comic.proValue = (int) (file.length() * 100 / comic.vedioSize);
                } catch (Exception e) {
                    comic.proValue = 0;
                }
                Mp4Dao.getInstan(getActivity()).insertMp4Info(comic);
                mComicList.add(comic);
            } catch (Exception e) {
                Util.toastMessage(getActivity(), e.toString());
                mFooterLen = -1;
            }
        }
    }

    private void showUI() {
        mAdapter = new RecyclerViewAdapter(new DowningAdapter(getActivity(), mComicList));
        mRecycler_View.setAdapter(mAdapter);
        mRecycler_View.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Wrapping in RecyclerViewAdapter is what lets RecyclerViewUtils append the footer row.
        RecyclerViewUtils.addFooterView(mRecycler_View, mFooter_View);
    }

    public void changeProgress(Comic cMode, String errorMessage) {
        // The row is found by a tag equal to its video url. Nothing happens if that row is not on
        // screen or if the item comes from another fromType.
        View moulde_view = mRecycler_View.findViewWithTag(cMode.vediourl);
        if (moulde_view == null || cMode.fromType != mFromType) {
            return;
        }

        ProgressBar progressBar = (ProgressBar) moulde_view.findViewById(R.id.progressBar);
        progressBar.setProgress(cMode.proValue);
        TextView sizeTextView = (TextView) moulde_view.findViewById(R.id.sizeTextView);
        sizeTextView.setText(DownloadHelper.getIntance().getdownloadText(cMode.completeSize, cMode.vedioSize));
        TextView percentText = (TextView) moulde_view.findViewById(R.id.percentTextView);
        percentText.setText(String.valueOf(cMode.proValue) + "%");
        // A finished or failed download sets status 1 and writes the item back at the index stored
        // in the progress bar's tag.
        if (cMode.completeSize == cMode.vedioSize || errorMessage != null) {
            if (errorMessage != null) {
                Util.toastDialogMessage(getActivity(), errorMessage);
            }
            cMode.mStatus = 1;
            mComicList.set((Integer) progressBar.getTag(), cMode);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrolledToBottom() {
        // A hidden footer means the last page was short or failed, so no further page is
        // requested.
        if (mFooter_View.getVisibility() == View.VISIBLE) {
            getDatas();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_img) {
            // A retry after a failed first load still sends startrow 0, because mIsLoaded is
            // unchanged.
            getDatas();
        }
    }
}
