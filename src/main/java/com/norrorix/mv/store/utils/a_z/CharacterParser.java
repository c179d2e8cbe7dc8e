/*
 * Single, eagerly created parser whose pinyin4j output format is fixed in the constructor.
 * getSelling converts a string character by character with that shared format, keeping the first
 * reading of each Chinese character.
 */
package com.norrorix.mv.store.utils.a_z;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于联系人按首字母排序和搜索
 */
public class CharacterParser {

	private static CharacterParser mInstance = new CharacterParser();

	private HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, for example 绿 becomes lv, so the output stays in plain ASCII
		// letters for sorting and matching.
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return mInstance;
	}

	/**
	 * 把字符串中的汉字换成小写无声调的拼音（多音字取第一个读音），其它字符不变，如"张三a"为"zhangsana"
	 */
	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, so letters, digits
				// and punctuation go to the else branch and are appended unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The exception is only logged; pinyins stays null, so the character is then
				// copied as it is.
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
