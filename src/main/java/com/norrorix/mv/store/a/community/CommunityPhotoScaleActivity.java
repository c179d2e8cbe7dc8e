/*
 * Shows the images named in the intent in a full-screen pager, with a row of dots that follows the
 * current page. getIntentData reads the file names, a path prefix and a start index. initUI builds
 * one CommunityPhotoFragment per name, passing prefix plus name as "imgpath", and one dot per
 * fragment. It then opens the start page and selects its dot. onPageSelected moves the selected
 * state to the dot of the new page.
 */
package com.norrorix.mv.store.a.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.fragment.community.CommunityPhotoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommunityPhotoScaleActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener {
    private DisplayMetrics dm;
    private ViewPager viewPager;
    private String[] arrs;
    /**
     * The fragments are built up front and served by index, so fragment i always matches dot i.
     */
    private ArrayList<Fragment> viewList = new ArrayList<Fragment>();
    private CommunityPhotoFragment fragment;
    private int position;
    private String prepath;
    private LinearLayout mDotsLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_photoscale);
        getIntentData();
        initUI();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void getIntentData() {
        Intent intent = this.getIntent();
        // arrs must not be null and position must be a valid index, because initUI loops over arrs
        // and selects the dot at position.
        arrs = (String[]) intent.getSerializableExtra("arrs");
        position = intent.getIntExtra("position", 0);
        prepath = intent.getStringExtra("prepath");
    }
    
    private void initUI() {
        dm = this.getResources().getDisplayMetrics();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);
        for (int i = 0; i < arrs.length; i++) {
            fragment = new CommunityPhotoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("imgpath", prepath + arrs[i]);
            fragment.setArguments(bundle);
            // Each dot is an 8 dp square with an 8 dp left margin; at density 2.0 that is 16
            // pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(8*dm.density), (int)(8*dm.density));
            params.setMargins((int)(8*dm.density), 0, 0, 0);
            mDotsLayout.addView(dotsItem(i),params);
            viewList.add(fragment);
        }
        viewPager.setAdapter(new MyAdapter(this.getSupportFragmentManager()));
        viewPager.setCurrentItem(position);
        // The start page's dot is selected here directly rather than through onPageSelected.
        mDotsLayout.getChildAt(position).setSelected(true);
    }
    
    /**
     * Returns the prebuilt fragments, so the page count equals the number of image names.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
            mDotsLayout.getChildAt(i).setSelected(false);
        }
        mDotsLayout.getChildAt(index).setSelected(true);
    }
    
    public ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, null);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's view id is set to its page index.
        iv.setId(position);
        return iv;
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.push_top_bottom);
    }

}
