/*
 * Builds a prompt, with confirm and cancel buttons, shown when local music is chosen without
 * membership. Confirm dismisses the prompt, tells the filter showonlinemusic(true), opens
 * VipMainActivity and then calls Util.openActivity. Cancel dismisses it and tells the filter
 * showonlinemusic(false).
 */
package com.norrorix.mv.store.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.vip.VipMainActivity;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChooseOnlineMusicfilter;

/**
 * 本地音乐只对会员开放：非会员选择本地音乐时弹出提示。
 * 确定：记下“从本地音乐去开通会员”并打开会员页，回来时由页面重新检查会员；取消：回到在线音乐页。
 */
public class LocalMusicDialogHelper {

	public void showBackDialog(final Context context, final ChooseOnlineMusicfilter filter) {
		final NormalDialog dialog = new NormalDialog(context);
		dialog.setTitle(R.string.jm_prompt_tips_str);
		dialog.setMessage(R.string.jm_local_music_vip_str);
		dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The filter may be null; in that case both buttons only dismiss the dialog, and
				// confirm also opens the membership page.
				if (filter != null) {
					filter.showonlinemusic(true);
				}
				context.startActivity(new Intent(context, VipMainActivity.class));
				Util.openActivity(context);
			}
		});
		dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (filter != null) {
					filter.showonlinemusic(false);
				}
			}
		});
	}
}
