/*
 * Sorts UserInfo entries by mUpperCase, with "@" first, "#" last and every other value in
 * String.compareTo order.
 */
package com.norrorix.mv.store.utils.a_z;

import com.norrorix.mv.store.bean.UserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		// Checked first so that two "@" or two "#" entries tie.
		if (o1.mUpperCase.equals(o2.mUpperCase)) {
			return 0;
		} else if (o1.mUpperCase.equals("@")|| o2.mUpperCase.equals("#")) {
			return -1;
		} else if (o1.mUpperCase.equals("#")|| o2.mUpperCase.equals("@")) {
			return 1;
		} else {
			return o1.mUpperCase.compareTo(o2.mUpperCase);
		}
	}
}
