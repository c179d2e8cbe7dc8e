/*
 * Collects group search criteria (group type, district, start date and end date) and opens
 * UserGroupListActivity with them. Each field row opens a popup: the type list receives the type
 * TextView, while the district and date popups report back through oneStringFilter and
 * oneIntOneString. Whenever lazyLoad passes its checks, showUI resets every label to its default.
 * The search button reads the current label texts into a bundle, so the defaults are sent if the
 * user changes nothing.
 */
package com.norrorix.mv.store.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserGroupListActivity;
import com.norrorix.mv.store.district.main.DistrictPopupWindow;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.OneIntOneStringFilter;
import com.norrorix.mv.store.utils.filter.OneStringFilter;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.popup.SchoolDatePopupwindow;
import com.norrorix.mv.store.view.popup.StringListPopupwindow;

public class SearchGroupByConditionFragment extends BaseFragment implements View.OnClickListener
        , OneIntOneStringFilter, OneStringFilter {

    private boolean mIsPrepared = false;
    private TextView mSearch_Btn;//搜索
    private View mView;
    private LinearLayout mSchooltp_View;//学校-类型
    private TextView mSchooltp_Text;//学校类型
    private LinearLayout mSchooldt_View;//地区
    private TextView mSchooldt_Text;//地区
    private StringListPopupwindow mString_Pop;//类型
    private DistrictPopupWindow mAddress_Pop;//地区
    /**
     * Date-kind codes passed to the date popup and returned in oneIntOneString to pick which label
     * to fill.
     */
    private final int SCHOOLSTART = 2, SCHOOLEND = 3;
    private TextView mStart_Text,mEnd_Text;//日期
    private SchoolDatePopupwindow mDate_Pop;//日期
    private LinearLayout mStart_View,mEnd_View;//自定义日期选中
    private int mScreenWidth;

    @Override
    protected void lazyLoad() {
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        showUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once; on later calls it is detached from its old parent before
        // being returned again.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_group_by_condition, container, false);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getIntentData();
        initUI();
        addEventListener();
        mIsPrepared = true;
    }

    private void getIntentData(){
        mScreenWidth = Util.getScreenWidth(getContext());
    }

    private void initUI() {
        mSearch_Btn = (TextView) mView.findViewById(R.id.search_btn);
        mSchooltp_View = (LinearLayout) mView.findViewById(R.id.schooltp_view);
        mSchooltp_Text = (TextView) mView.findViewById(R.id.schooltp_text);
        mSchooldt_View = (LinearLayout) mView.findViewById(R.id.schooldt_view);
        mSchooldt_Text = (TextView) mView.findViewById(R.id.schooldt_text);

        mStart_Text = (TextView) mView.findViewById(R.id.start_text);
        mEnd_Text = (TextView) mView.findViewById(R.id.end_text);

        mStart_View = (LinearLayout) mView.findViewById(R.id.start_view);
        mEnd_View = (LinearLayout) mView.findViewById(R.id.end_view);
    }

    private void addEventListener() {
        mSearch_Btn.setOnClickListener(this);
        mSchooltp_View.setOnClickListener(this);
        mSchooldt_View.setOnClickListener(this);
        mStart_View.setOnClickListener(this);
        mEnd_View.setOnClickListener(this);
    }

    private void showUI() {
        // Index 1 of the grouptype array is the default type, and the date and district labels get
        // their placeholder strings.
        mSchooltp_Text.setText(getResources().getStringArray(R.array.grouptype)[1]);
        mSchooldt_Text.setText(R.string.jm_diqu_str);
        mStart_Text.setText(R.string.jm_time_maker_str);
        mEnd_Text.setText(R.string.jm_time_maker_str);
    }

    @Override
    public void onClick(View v) {
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.search_btn:
                Intent intentMore = new Intent(getContext(), UserGroupListActivity.class);
                Bundle bundle = new Bundle();
                // type 2 marks a search by conditions, while SearchGroupByNumberFragment sends
                // type 1 for a search by number.
                bundle.putInt("fromType", 1);
                bundle.putInt("type", 2);
                // The type is sent as its position in the grouptype array, found by matching the
                // label text with Util.getPosition.
                bundle.putInt("grouptype", Util.getPosition(getContext(),
                        getResources().getStringArray(R.array.grouptype), mSchooltp_Text.getText().toString()));
                bundle.putString("startdate", mStart_Text.getText().toString());
                bundle.putString("zone", mSchooldt_Text.getText().toString());
                // schoolname carries the same group-type label text that grouptype was taken from.
                bundle.putString("schoolname", mSchooltp_Text.getText().toString());
                bundle.putString("enddate", mEnd_Text.getText().toString());
                intentMore.putExtra("bundle", bundle);
                startActivity(intentMore);
                Util.openActivity(getContext());
                break;
            case R.id.schooltp_view:
                // A new popup is built only when none is showing, so repeated taps do not stack
                // popups.
                if(mString_Pop == null || !mString_Pop.isShowing()) {
                    mString_Pop = new StringListPopupwindow(getContext(),
                            getResources().getStringArray(R.array.grouptype), mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, mSchooltp_Text);
                    // Popups span the screen width, wrap their height and are placed at the bottom
                    // centre relative to the top_head view.
                    mString_Pop.showAtLocation((View) mView.findViewById(R.id.top_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.schooldt_view:
                if(mAddress_Pop == null || !mAddress_Pop.isShowing()) {
                    // Passing this lets the district popup return its choice through
                    // oneStringFilter.
                    mAddress_Pop = new DistrictPopupWindow(getContext(), this,  mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAddress_Pop.showAtLocation((View) mView.findViewById(R.id.top_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.start_view:
                setDatePicker(SCHOOLSTART);
                break;
            case R.id.end_view:
                setDatePicker(SCHOOLEND);
                break;
        }
    }

    //日期
    private void setDatePicker(int datetype){
        // One date popup field serves both start and end; datetype tells the popup which kind it
        // is picking, and oneIntOneString receives it back.
        if(mDate_Pop == null || !mDate_Pop.isShowing()) {
            mDate_Pop = new SchoolDatePopupwindow(getContext(), this,  mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, datetype);
            mDate_Pop.showAtLocation((View) mView.findViewById(R.id.top_head), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    // 确定日期返回
    @Override
    public void oneIntOneString(int intArgument, String stringArgument) {
        // Only the codes SCHOOLSTART (2) and SCHOOLEND (3) are handled; any other value is
        // ignored.
        switch (intArgument) {
            case SCHOOLSTART:
                mStart_Text.setText(stringArgument);
                break;
            case SCHOOLEND:
                mEnd_Text.setText(stringArgument);
                break;
        }
    }

    // 地址返回
    @Override
    public void oneStringFilter(String argument) {
        mSchooldt_Text.setText(argument);
    }
}
