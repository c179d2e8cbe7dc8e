/*
 * Shows template categories as a three-column grid of name cells and, on a tap, loads that
 * category's templates from the server and hands a popup built from them to a callback. Each list
 * entry is a map read by key: "name" for the label and "templatedictid" for the query.
 * onBindViewHolder resets the holder's cached templates and load flag, and the click listener
 * calls getTemplates. getTemplates either reuses the holder's cached list or posts a request whose
 * endpoint and fields depend on mFromType. The popup is not shown here; it is passed to the
 * ReverseImageCategoryWindowFilter, and that same filter is also given to the popup itself.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.view.popup.ImageCategoryPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCategoryAdapter extends
        RecyclerView.Adapter<TemplateCategoryAdapter.MyViewHolder> {
    /**
     * Receives each ImageCategoryPopupView this adapter builds; the adapter also passes the same
     * filter instance into every popup it creates.
     */
    public interface ReverseImageCategoryWindowFilter {
        public void reverseImageCategoryWindow(ImageCategoryPopupView pop);
    }

    /**
     * Millisecond timestamp taken at construction and used as the OkHttp request tag, so every
     * request from one adapter instance shares one tag.
     */
    private final String mTAG = System.currentTimeMillis() + "";
    private ImageCategoryPopupView.ChooseActionFilter mChooseFilter;
    private Context mContext;
    private ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter;
    private LayoutInflater mInflater;
    /**
     * Cell size in pixels: the width is one third of the screen width, and the height is 50dp
     * converted by Util.dip2px.
     */
    private int mViewWidth, mViewHight;
    private int mLine;
    private int mFlag;
    private int mImgCount;
    /**
     * 0 selects the querytemplatesofdict endpoint; any other value selects the image-text
     * endpoint, which is also sent mFlag.
     */
    private int mFromType;
    /**
     * Each map must supply "name" and "templatedictid"; the constructor replaces this empty list
     * with the caller's list.
     */
    private ArrayList<HashMap<String, String>> mTemplateCategorys = new ArrayList<HashMap<String, String>>();

    public TemplateCategoryAdapter(Context context,
                                   ImageCategoryPopupView.ChooseActionFilter chooseFilter, int fromType, int flag, int imgcount,
                                   ArrayList<HashMap<String, String>> TemplateCategorys,
                                   ReverseImageCategoryWindowFilter reverseImageCategoryWindowFilter) {
        mContext = context;
        mChooseFilter = chooseFilter;
        mFromType = fromType;
        mFlag = flag;
        mImgCount = imgcount;
        // The caller's list is kept by reference rather than copied, so later changes to it show
        // up here.
        mTemplateCategorys = TemplateCategorys;
        mInflater = LayoutInflater.from(mContext);
        // Rounds the row count up, e.g. 7 categories gives 7 % 3 = 1, so 7 / 3 + 1 = 3 rows.
        mLine = mTemplateCategorys.size() % 3 == 0 ? mTemplateCategorys.size() / 3
                : mTemplateCategorys.size() / 3 + 1;
        mViewHight = Util.dip2px(context, 50);
        mViewWidth = Util.getScreenWidth(context) / 3;
        this.reverseImageCategoryWindowFilter = reverseImageCategoryWindowFilter;
    }

    @Override
    public int getItemCount() {
        return mTemplateCategorys.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder viewHolder = new MyViewHolder(mInflater.inflate(
                R.layout.item_image_templatecategory, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                mViewWidth, mViewHight);
        holder.mCategoryItem_View.setLayoutParams(params);

        // Positions 2, 5, 8 and so on end a row of three, so their right divider is hidden; e.g.
        // position 5 gives (5 + 1) % 3 == 0.
        if ((position + 1) % 3 == 0) {
            holder.mRight_View.setVisibility(View.GONE);
        } else {
            holder.mRight_View.setVisibility(View.VISIBLE);
        }
        final HashMap<String, String> map = mTemplateCategorys.get(position);
        holder.mTextView.setText(map.get("name"));
        // Rebinding clears the cache, so a recycled holder never reuses templates loaded for
        // another category, and the next tap fetches again.
        holder.mIsLoad = false;
        holder.mTemaplate = new ArrayList<TemplateInfo>();
        // A new listener is made on each bind so it captures the current position and holder.
        holder.mTextView.setOnClickListener(new MyOnClickListener(position,
                holder));
    }

    public class MyOnClickListener implements View.OnClickListener {
        private int position;
        private MyViewHolder holder;

        public MyOnClickListener(int position, MyViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {

            // The title is the category name with a fixed prefix; it goes to jsonCategoryInfos
            // along with the parsed data.
            getTemplates(
                    holder,
                    mTemplateCategorys.get(position).get("templatedictid"),
                    "返回-" + mTemplateCategorys.get(position).get("name"));

        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mCategoryItem_View;
        public TextView mTextView;
        public View mRight_View, mBottom_View;
        /**
         * Templates fetched for this cell; mIsLoad turns true only after a fetch returns at least
         * one template.
         */
        public ArrayList<TemplateInfo> mTemaplate = new ArrayList<TemplateInfo>();
        public boolean mIsLoad = false;

        public MyViewHolder(View view) {
            super(view);
            mCategoryItem_View = (RelativeLayout) view
                    .findViewById(R.id.categoryitem_view);
            mTextView = (TextView) view.findViewById(R.id.category_tv);
            mRight_View = (View) view.findViewById(R.id.right_view);
            mBottom_View = (View) view.findViewById(R.id.bottom_view);

        }
    }

    /**
     * If the holder already has a loaded list, the popup is built at once; otherwise a query is
     * posted and the popup is built in onAfter. The captured holder makes the result land in the
     * cell that was tapped.
     */
    public void getTemplates(final MyViewHolder holder,
                             final String templatedictid, final String title) {
        if (holder.mIsLoad) {
            ImageCategoryPopupView pop = new ImageCategoryPopupView(mContext,
                    mChooseFilter, holder.mTemaplate,
                    reverseImageCategoryWindowFilter);
            reverseImageCategoryWindowFilter.reverseImageCategoryWindow(pop);
        } else {
            String httpUrl = "";
            // Util.getMap supplies the base parameters, and the query fields below are added to
            // that map.
            Map<String, String> params = Util.getMap(mContext);
            if (mFromType == 0) {
                httpUrl = "http://server.example:8080/jmtravel/json/querytemplatesofdict";
            } else {
                httpUrl = "http://server.example:8080/jmtravel/json/queryimgtexttemplatesofdict1";
                params.put("flag", String.valueOf(mFlag));
            }
            params.put("templatedictid", templatedictid);
            params.put("hvflag",
                    String.valueOf(DiyInfo.getmChapterType(mContext)));// 分类横版竖版处理
            params.put("imgscount", String.valueOf(mImgCount));
            // Starts at row 0 and caps the result at 1000, so one call fetches the whole category
            // up to that limit.
            params.put("startrow", String.valueOf(0));
            params.put("querynum", String.valueOf(1000));
            OkHttpUtils.post().url(httpUrl).params(params).tag(mTAG).build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request) {
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                // Expects a JSON object holding a "data" array. A missing key or
                                // malformed body throws JSONException, which is only logged, and
                                // holder.mTemaplate is left as it was.
                                JSONObject jsonObject = new JSONObject(response);
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("data");
                                holder.mTemaplate = JsonDataUtil
                                        .getIntance()
                                        .jsonCategoryInfos(mContext, jsonArray,
                                                1, title);
                                // An empty result leaves mIsLoad false, so the next tap queries
                                // the server again rather than reusing an empty list.
                                if (holder.mTemaplate.size() > 0) {
                                    holder.mIsLoad = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Uses holder.mTemaplate as it stands at this point, so after a failed
                            // parse the popup gets the list set at bind time or by an earlier
                            // response.
                            ImageCategoryPopupView pop = new ImageCategoryPopupView(
                                    mContext, mChooseFilter,
                                    holder.mTemaplate,
                                    reverseImageCategoryWindowFilter);
                            reverseImageCategoryWindowFilter
                                    .reverseImageCategoryWindow(pop);
                        }
                    });
        }
    }
}
