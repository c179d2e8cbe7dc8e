/*
 * Backs a RecyclerView of FodderInfo items with rows from layout_fodder_item. Binding only decides
 * whether a row shows the paging footer with a running load animation, which happens on the last
 * row when len is a nonzero multiple of ten. setLen stores a new len and rebinds every row so the
 * footer is decided again. FormLayoutOnClickImpl opens an AdverPopupWindow above a given layout.
 * Both it and the adapter's own onClick ignore clicks that Util.isFastDoubleClick flags.
 */
package com.norrorix.mv.store.adapter.advert;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.advert.FodderInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.view.adver.AdverPopupWindow;

import java.util.ArrayList;

/*
 * 素材库数据适配器
 */
public class FodderAdapter extends RecyclerView.Adapter<FodderAdapter.MyViewHolder> implements View.OnClickListener {
    private ArrayList<FodderInfo> list = new ArrayList<>();
    private Context context;

    /**
     * Written by each FormLayoutOnClickImpl constructor, so it holds the position of the most
     * recently created listener rather than the one last clicked.
     */
    private int currPosition;

    /**
     * Replaced by a new popup on every accepted click of a FormLayoutOnClickImpl.
     */
    private AdverPopupWindow popupWindow;

    private int len;


    public FodderAdapter(Context context, ArrayList<FodderInfo> list, int len) {
        this.context = context;
        this.list = list;
        this.len = len;
    }

    public void setLen (int len) {
        this.len = len;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params while RecyclerView does the attaching.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_fodder_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        /**
         * 当滑到列表底端时
         */
        boolean flag = position == list.size()-1;
        // Example: with 20 items and len 20, position 19 shows the footer; len 15 hides it, and so
        // does len 0 because of the len != 0 check, even though 0 % 10 is 0.
        flag = flag&(len%10==0);
        flag = flag&(len!=0);
        if (flag) {
            holder.footerView.setVisibility(View.VISIBLE);
            holder.animationDrawable.start();
        } else {
            holder.footerView.setVisibility(View.GONE);
        }

    }



    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView fodderImageView; // 照片素材封面
        ImageView adImageView; // 素材库播放器

        EditText formEditText;
        LinearLayout formLayout; //格式请求布局
        TextView formTextView;

        LinearLayout footerView; // 分页滚动布局

        ImageView loadImage; // 加载动画图片
        AnimationDrawable animationDrawable; // 加载动画

        public MyViewHolder(View view) {
            super(view);

            fodderImageView = (ImageView) view.findViewById(R.id.fodderImageView);

            adImageView = (ImageView) view.findViewById(R.id.adImageView);

            footerView = (LinearLayout) view.findViewById(R.id.footerView);

            loadImage = (ImageView)view.findViewById(R.id.load_progressBar);
            // The image's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException when a row is created.
            animationDrawable=(AnimationDrawable)loadImage.getDrawable();
        }
    }

    /**
     * 格式请求弹出按钮
     * */
    class FormLayoutOnClickImpl implements View.OnClickListener{

        private LinearLayout formLayout;

        public FormLayoutOnClickImpl(int position, LinearLayout formLayout) {
            currPosition = position;
            this.formLayout = formLayout;
        }

        @Override
        public void onClick(View v) {

            /** 防止连续重复点击报异常bug */
            if(Util.isFastDoubleClick()){
                return;
            }

            // Converts 130 dp to pixels for the popup width, for example 260 px on a screen with
            // density 2.0.
            int mWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, context.getResources().getDisplayMetrics());
            popupWindow = new AdverPopupWindow(context, mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            int location[] = new int[2];
            // Fills location with the layout's left and top in window coordinates, which is the
            // anchor the popup is placed from.
            formLayout.getLocationInWindow(location); //获取在当前窗口内的绝对坐标

            // 弹出窗口显示在布局上方
            popupWindow.showAtLocation(formLayout, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
            // Passing this makes all three popup buttons run this same onClick.
            popupWindow.setAutomaticButton(this);
            popupWindow.setManualButton(this);
            popupWindow.setStopButton(this);
        }
    }

    @Override
    public void onClick(View v) {

        /** 防止连续重复点击报异常bug */
        if(Util.isFastDoubleClick()){
            return;
        }

        switch (v.getId()) {
            default:
                break;
        }

    }
}
