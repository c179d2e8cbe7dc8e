/*
 * Lists purchasable products in a RecyclerView and tracks one selected row. fromType picks the
 * layout: 0 gives an export-recharge row with a selection circle and coin count. Any other value
 * gives a VIP row with name, tip and split line, sized to an equal share of the screen width.
 * Tapping a row stores its position, passes its ProductInfo to the SelectCustomFilter and rebinds
 * every row so the highlight moves. The item count and row width are worked out once, in the
 * constructor.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ProductInfo;

import java.util.ArrayList;

public class UserRechargeAdapter extends RecyclerView.Adapter<UserRechargeAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<ProductInfo> mProductList = new ArrayList<ProductInfo>();
    private LayoutInflater mInflater;
    private SelectCustomFilter mCustomFilter;
    private int mFromType;
    /**
     * Starts at 0 by Java default, so the first product shows as selected before any tap.
     */
    private int mCurrentPosition; //当前选中的位置
    /**
     * Used only by non-zero types, which set each row's layout width to this value.
     */
    private int mItemWidth;
    private int mSize;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mItem_View;

        private ImageView mSelect_Img;
        private TextView mMonth_Text;
        private TextView mCoin_Text;
        private View mSplitLine_View;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);

            // Which child views exist depends on the layout that mFromType selected. Type 0 fills
            // mSelect_Img; other types fill mMonth_Text and mSplitLine_View and leave the rest
            // null.
            if (mFromType == 0) {
                mSelect_Img = (ImageView) itemView.findViewById(R.id.select_img);
            } else {
                mMonth_Text = (TextView) itemView.findViewById(R.id.month_text);
                mSplitLine_View = itemView.findViewById(R.id.splitline_view);
            }

            mCoin_Text = (TextView) itemView.findViewById(R.id.coin_text);
        }
    }

    public UserRechargeAdapter(Context context, SelectCustomFilter customFilter,
                               ArrayList<ProductInfo> productList, int fromType) {
        mContext = context;
        mCustomFilter = customFilter;
        mProductList = productList;
        mFromType = fromType;
        mInflater = LayoutInflater.from(context);
        mSize = mProductList.size();
        // The screen width, less one pixel per product plus one more, is divided evenly. For
        // example 1080 px and 3 products give (1080-3-1)/3 = 358 px. An empty list yields 0 and
        // avoids dividing by zero.
        mItemWidth = mSize > 0 ? (mContext.getResources().getDisplayMetrics().widthPixels -
                mSize - 1) / mSize : 0;
    }

    @Override
    public int getItemCount() {
        return mSize;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same mFromType that picks this layout also decides which views MyViewHolder looks
        // up, so the two always match.
        return mFromType == 0 ? new MyViewHolder(mInflater
                .inflate(R.layout.layout_user_export_recharge_item, parent, false))
                : new MyViewHolder(mInflater.inflate(R.layout.item_user_vip_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int position) {

        ProductInfo productInfo = mProductList.get(position);

        if (mFromType == 0) {
            if (position == mCurrentPosition) {
                viewHolder.mSelect_Img.setImageResource(R.mipmap.ic_user_export_circle_selected);
            } else {
                viewHolder.mSelect_Img.setImageResource(R.mipmap.ic_user_export_circle_normal);
            }
            // The coin count is followed by the jm_count_str suffix.
            viewHolder.mCoin_Text.setText(String.valueOf(productInfo.mCoin) + mContext.getString(R.string.jm_count_str));
        } else {
            viewHolder.mItem_View.getLayoutParams().width = mItemWidth;
            // The last row hides its split line; with 3 products that is position 2.
            if (position == mProductList.size() - 1) {
                viewHolder.mSplitLine_View.setVisibility(View.GONE);
            } else {
                viewHolder.mSplitLine_View.setVisibility(View.VISIBLE);
            }
            if (position == mCurrentPosition) {
                viewHolder.mItem_View.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_selector_bg));
            } else {
                viewHolder.mItem_View.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
            }
            viewHolder.mMonth_Text.setText(productInfo.mName);
            viewHolder.mCoin_Text.setText(productInfo.mTip);
        }


        viewHolder.mItem_View.setOnClickListener(new OnItemClickListenerImpl(productInfo, position));
    }

    private class OnItemClickListenerImpl implements View.OnClickListener {

        private ProductInfo productInfo;
        private int position;

        public OnItemClickListenerImpl(ProductInfo productInfo, int position) {
            this.productInfo = productInfo;
            this.position = position;
        }


        @Override
        public void onClick(View v) {
            // The position is stored before notifyDataSetChanged, so the rebind already sees the
            // new selection and redraws both old and new rows.
            mCurrentPosition = position;
            mCustomFilter.selectProduct(productInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the caller to receive the product picked by each tap.
     */
    public interface SelectCustomFilter {
        void selectProduct(ProductInfo productInfo);
    }
}
