/*
 * Shows a three-column vertical grid of local items for one category chosen by the "maintype"
 * argument, with the list read through WidgetClassifyHelper. The inflated view is kept in a field,
 * so the layout is inflated and the data loaded only the first time a view is created. flishUI
 * lets callers reload the list, which replaces the adapter when the result is not empty.
 */
package com.norrorix.mv.store.fragment.diyhigh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.diyhigh.LoicalCartoonRecycleAdapter;
import com.norrorix.mv.store.utils.diy.diyhigh.WidgetClassifyHelper;

import java.util.ArrayList;

public class WidgetLocialPage extends Fragment{
	private RecyclerView mRecyclerView;
	private LoicalCartoonRecycleAdapter mAdapter;
	/**
	 * Read once in onCreate; it picks the data source in getData and is also handed to the
	 * adapter.
	 */
	private int type;
	private ArrayList<String> mData=new ArrayList<String>();
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle=this.getArguments();
		// A bundle without "maintype" yields 0, which matches no branch in getData, so the grid
		// stays empty.
		type=bundle.getInt("maintype");
	}
	
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
    	// Later calls return the cached view unchanged; onDestroyView has already removed it from
    	// its previous parent.
    	if(view==null){
    		view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_locial_widget, null);
    		initView(view);
    		getData();
    	}
        return view;
    }
    
    private void initView(View view){
    	mRecyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);
    	GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),3);
    	layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    	mRecyclerView.setLayoutManager(layoutManager);
    }
    
    private void getData(){
    	// Values 1 and 2 use the same helper method with different files; any value outside 1 to 4
    	// leaves mData as it was.
    	if(type==3){
    		mData=WidgetClassifyHelper.getInstent().getLocialCartoon();
    	}else if(type==1){
    		mData=WidgetClassifyHelper.getInstent().getLocialWidget("/mnt/sdcard/9man/mcomics/unit/labeldata.so");
    	}else if(type==2){
    		mData=WidgetClassifyHelper.getInstent().getLocialWidget("/mnt/sdcard/9man/mcomics/unit/textlabeldata.so");
    	}else if(type==4){
    		mData=WidgetClassifyHelper.getInstent().getLocialPlist();
    	}
    	
    	// An empty result sets no adapter, so any adapter already attached keeps showing its old
    	// list.
    	if(mData.size()!=0){
    		showUI();
    	}
    }
    
    
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view lets the next onCreateView hand it to a new container.
		if(view!=null){
			((ViewGroup)view.getParent()).removeView(view);
		}
	}



	private void showUI(){
    	// A fresh adapter is built on every non-empty load, so a reload through flishUI swaps out
    	// the old one.
    	mAdapter=new LoicalCartoonRecycleAdapter(mData,getActivity(),type);
    	mRecyclerView.setAdapter(mAdapter);
    }
    
    public void flishUI(){
    	System.out.println("flishUI");
    	getData();
    }
}
