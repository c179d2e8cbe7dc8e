/*
 * Searches for a group by its number: one text field and a search button. A non-blank entry opens
 * UserGroupListActivity with a bundle holding fromType 1, type 1 and the entered number, while a
 * blank entry only shows a toast.
 */
package com.norrorix.mv.store.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.user.UserGroupListActivity;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.BaseFragment;

public class SearchGroupByNumberFragment extends BaseFragment implements View.OnClickListener {

    private boolean mIsPrepared = false;
    private EditText mNumbers_Edit;//搜索关键字
    private TextView mSearch_Btn;//搜索
    private View mView;

    @Override
    protected void lazyLoad() {
        if (!mIsVisible || getActivity() == null || getActivity().isFinishing() || !mIsPrepared) {
            return;
        }
        showUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; if it is reused, it is detached from its previous
        // parent first.
        if (mView == null) {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_group_by_number, container, false);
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
        initUI();
        addEventListener();
    }

    private void initUI() {
        mNumbers_Edit = (EditText) mView.findViewById(R.id.numbers_edit);
        mSearch_Btn = (TextView) mView.findViewById(R.id.search_btn);
    }

    private void addEventListener() {
        mSearch_Btn.setOnClickListener(this);
    }

    private void showUI() {

    }

    @Override
    public void onClick(View v) {
        // Util.isFastDoubleClick is checked first so that a quick second tap is ignored.
        if (Util.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.search_btn:
                String number = mNumbers_Edit.getText().toString();
                // Only the blank check trims the text; the number is put in the bundle exactly as
                // typed, surrounding spaces included.
                if (number != null && number.trim().length() != 0) {
                    Intent intentMore = new Intent(getContext(), UserGroupListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromType", 1);
                    // type 1 marks a search by group number, unlike the type 2 condition search.
                    bundle.putInt("type", 1);
                    bundle.putString("groupNumber", number);
                    intentMore.putExtra("bundle", bundle);
                    startActivity(intentMore);
                    Util.openActivity(getContext());
                } else {
                    Util.toastMessage(getContext(), getResources().getString(R.string.jm_number_can_not_be_null_str));
                }
                break;
        }
    }
}
