/*
 * Popup menu for one Comic item, with entries chosen by type. Clicking any entry closes the popup
 * and, unless Util reports a fast double click, opens one of five actions. These are the share
 * dialog, the export screen, a report dialog, a delete confirmation, or the lyric editor. Report
 * and delete finish on background threads, using the comic's chapter id and, for delete, the
 * filter and position given to the second constructor. Several actions cast the context to
 * Activity, so the popup must be built with an Activity context.
 */
package com.norrorix.mv.store.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.lrc.AddLrcActivity;
import com.norrorix.mv.store.a.user.ExportActivity;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.myui.ReportDialog;
import com.norrorix.mv.store.myui.ShareDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.commom.DeleteChapterThread;
import com.norrorix.mv.store.utils.commom.ReportChapterThread;
import com.norrorix.mv.store.utils.customfilter.ChapterCustomFilter;

@SuppressLint("ViewConstructor")
public class HomePopupWindow extends BasePopupWindow implements View.OnClickListener {
	private Comic comic;
	private Context mContext;
	private TextView share_text,report_text,delete_text, imports_text,lrc_text;
	/**
	 * Types other than 1 to 5 leave every entry as the layout defines it.
	 */
	private int type;// selects which menu entries are shown

	private View share_underline_view, imports_underline_view, report_underline_view, delete_underline_view;

	/**
	 * Filter and list position handed to DeleteChapterThread; only the second constructor sets
	 * them.
	 */
	private ChapterCustomFilter customFilter;
	private int position;

	/**
	 * With this constructor customFilter stays null and position stays 0, and delete() passes
	 * those values on.
	 */
	public HomePopupWindow(Context mContext, int width, int height, Comic comic, int type) {
		super(LayoutInflater.from(mContext).inflate(R.layout.hots_item_popupwindow, null),width, height);
		this.comic = comic;
		this.mContext = mContext;
		this.type = type;
		initViews();
		this.setAnimationStyle(R.style.Popup_Animation_Alpha);

	}

	public HomePopupWindow(Context mContext, ChapterCustomFilter customFilter, int width, int height, Comic comic, int type, int position) {
		super(LayoutInflater.from(mContext).inflate(R.layout.hots_item_popupwindow, null),width, height);
		this.comic = comic;
		this.mContext = mContext;
		this.type = type;
		this.customFilter = customFilter;
		this.position = position;
		initViews();
		this.setAnimationStyle(R.style.Popup_Animation_Alpha);

	}

	@Override
	public void initViews() {
		share_text = (TextView) findViewById(R.id.share_text);
		report_text = (TextView) findViewById(R.id.report_text);
		delete_text = (TextView) findViewById(R.id.delete_text);
		imports_text = (TextView) findViewById(R.id.imports_text);
		lrc_text = (TextView) findViewById(R.id.lrc_text);

		share_underline_view = (View) findViewById(R.id.share_underline_view);
		imports_underline_view = (View) findViewById(R.id.imports_underline_view);
		report_underline_view = (View) findViewById(R.id.report_underline_view);
		delete_underline_view = (View) findViewById(R.id.delete_underline_view);
		// Each listed type shows its own entries plus the lyric entry.
		switch (type) {
		case 1:
			delete_text.setVisibility(View.VISIBLE);
			delete_underline_view.setVisibility(View.VISIBLE);
			lrc_text.setVisibility(View.VISIBLE);
			break;
		case 2:
			report_text.setVisibility(View.VISIBLE);
			report_underline_view.setVisibility(View.VISIBLE);
			lrc_text.setVisibility(View.VISIBLE);
			break;
		case 3:
			share_underline_view.setVisibility(View.VISIBLE);
			share_text.setVisibility(View.VISIBLE);
			lrc_text.setVisibility(View.VISIBLE);
			break;
		case 4:
			imports_underline_view.setVisibility(View.VISIBLE);
			imports_text.setVisibility(View.VISIBLE);
			lrc_text.setVisibility(View.VISIBLE);
		case 5:
			share_underline_view.setVisibility(View.VISIBLE);
			share_text.setVisibility(View.VISIBLE);
			report_text.setVisibility(View.VISIBLE);
			report_underline_view.setVisibility(View.VISIBLE);
			imports_text.setVisibility(View.VISIBLE);
			imports_underline_view.setVisibility(View.VISIBLE);
			lrc_text.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void initEvents() {
		share_text.setOnClickListener(this);
		report_text.setOnClickListener(this);
		imports_text.setOnClickListener(this);
		delete_text.setOnClickListener(this);
		lrc_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed on every click, even one rejected as a fast double click.
		dismiss();
		if(!Util.isFastDoubleClick()){
			switch(v.getId()) {
			case R.id.share_text:
				new ShareDialog(mContext,comic,2).setTitle(R.string.jm_sharedialog_str);
				break;
			case R.id.imports_text:
				imports();
				break;
			case R.id.report_text:
				report();
				break;
			case R.id.delete_text:
				delete();
				break;
			case R.id.lrc_text:
				// The lyric editor opens only for a work with a song file. Otherwise a toast says
				// no song was added, so no lyrics are needed.
				if(comic.songfilename != null && comic.songfilename.length() != 0){
					Intent intent = new Intent(mContext, AddLrcActivity.class);
					// The editor and the export screen both receive the chapter id under the
					// "chapterid" key.
					intent.putExtra("chapterid", comic.chapterid);
		        	mContext.startActivity(intent);
				    ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Util.toastMessage(mContext, "此作品未添加歌曲,无需添加歌词");
				}	
				break;
			}
		}
	}
	
	
	/**
	 * Opens the export screen with a left-push transition; it checks for a fast double click a
	 * second time.
	 */
	private void imports(){
		if (!Util.isFastDoubleClick()) {
	        Intent intent = new Intent(mContext, ExportActivity.class);
	        intent.putExtra("chapterid", comic.chapterid);
	        mContext.startActivity(intent);
	        ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Asks for confirmation first; nothing is deleted unless the positive button is pressed.
	 */
	private void delete(){
		final NormalDialog dialog = new NormalDialog((Activity)mContext);
	    dialog.setTitle(R.string.jm_prompt_tips_str);
	    dialog.setMessage(R.string.jm_delete_message_str);
	    dialog.setPositiveButton(R.string.jm_sure_str,
	    		new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	dialog.dismiss();
	                	// The dialog is closed before the deletion thread starts, so the user is
	                	// not kept waiting on it.
	                	new DeleteChapterThread(mContext,customFilter, comic.chapterid,position).start();
	                }
	        });
	    dialog.setNegativeButton(R.string.jm_cancel_str,
	    		new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	dialog.dismiss();
	                }
	          });
	}
	
	/**
	 * Builds a report dialog whose confirm button sends the selected reason on a background
	 * thread.
	 */
	private void report(){
		final ReportDialog reportDialog = new ReportDialog(mContext);
		reportDialog.setTitle(R.string.jm_report_str);
		reportDialog.setPositiveButton(R.string.jm_sure_str,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String data = reportDialog.getEndData();
						// With no reason selected, a toast asks the user to choose one and the
						// dialog stays open.
						if(data.length() ==0){
							Util.toastMessage(mContext, "请选择举报内容");
						}else{
							reportDialog.dismiss();
							new ReportChapterThread(mContext,comic,data).start();
						}
					}
				});
		reportDialog.setNegativeButton(R.string.jm_cancel_str,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reportDialog.dismiss();
					}
				});
	}
}
