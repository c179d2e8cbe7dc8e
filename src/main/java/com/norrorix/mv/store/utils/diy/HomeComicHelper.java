/*
 * Provides two string helpers through a lazily created shared instance: one folds full-width
 * characters to half-width, and the other joins a song name with original and cover singer names
 * into one display label.
 */
package com.norrorix.mv.store.utils.diy;

public class HomeComicHelper {
	
	public static HomeComicHelper intance;
	
	/**
	 * Creates the instance on the first call, with no synchronization, and returns that same
	 * object afterwards.
	 */
	public static HomeComicHelper getIntance(){
		if(intance==null){
			intance = new HomeComicHelper();
		}
		return intance;
	}
	/**
	 * 全角转半角
	 * @param input
	 * @return 半角字符串
	 */
	public String ToDBC(String input) {
		// Works on a copy of the characters, so the input string is left as it is; a null input
		// throws.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space (12288) becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Full-width forms 65281..65374 shift down by 65248 onto ASCII 33..126; for example,
			// 'Ａ' (65313) becomes 'A' (65).
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
	
	/**
	 * Builds the label from whichever names are non-empty, for example ("A", "B", "") gives
	 * "A>原唱:B"; an empty song name gives "", and a null argument throws.
	 */
	public String chuliMusic(String songname,String ycname,String fcname){
		String msg = "";
		// Any original-singer name containing "<unknown>" is treated as absent.
		if(ycname.contains("<unknown>")){
			ycname = "";
		}
		String ycstr = ">原唱:";
		String fcstr = ">翻唱:";
		
		if (songname.length() == 0) {
			msg = "";
		} else {
			if (ycname.length() == 0 && fcname.length() != 0) {
				msg = songname + fcstr + fcname;
			} else if (ycname.length() != 0 && fcname.length() == 0) {
				msg = songname + ycstr + ycname;
			} else if (ycname.length() == 0 && fcname.length() == 0) {
				msg = songname;
			} else if (ycname.length() != 0 && fcname.length() != 0) {
				msg = songname + ycstr + ycname + fcstr + fcname;
			}
		}
		
		return msg;
	}
	

}
