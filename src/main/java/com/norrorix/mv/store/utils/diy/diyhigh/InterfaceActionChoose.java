/*
 * Three callbacks, each given an item position and the View concerned.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import android.view.View;

/** <p>
 * 动作选择弹出框接口
 */
public interface InterfaceActionChoose {

	void ActionShow(int position, View v);

	void ActionDismess(int position, View v);

	void ActionMid(int position, View v);

}
