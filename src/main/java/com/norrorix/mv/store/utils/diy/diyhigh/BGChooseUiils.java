/*
 * Checks whether a background and all of its scene entries are already stored under the local
 * model folder. bgfileislocial first checks the background file itself. It then passes that path
 * to bgfileislocialtow, which reads the entry list through
 * StartDiyHighActivityUtils.getSpectacleSo. Every entry must have its so file, face picture and
 * style pictures present. The first missing item ends the check with false, and a null or empty
 * list also gives false.
 */
package com.norrorix.mv.store.utils.diy.diyhigh;

import com.norrorix.mv.store.bean.diyhigh.DiyHighSpectacleSoInfo;

import java.util.ArrayList;

public class BGChooseUiils {

	public static BGChooseUiils instant;
	/**
	 * Builds the shared instance on the first call; later calls return that same object.
	 */
	public static BGChooseUiils getinstant(){
		if (instant == null) {
			instant = new BGChooseUiils();
		}
		return instant;
	}
	/**
	* 当前背景是否已经下载到本地
	*/
	public boolean bgfileislocial(String bgname){
		boolean trylocial = true;
		String bgpath = "/mnt/sdcard/9man/mcomics/model/" + bgname ;
		boolean bglocial = StartDiyHighActivityUtils.getInstant().isLocial(bgpath);
		if (bglocial) {
			trylocial = bgfileislocialtow(bgpath);
		}else{
			trylocial = false;
		}
		return trylocial;
	}
	/**
	 * Returns true only when the list is non-empty and every entry passes all three checks.
	 */
	public boolean bgfileislocialtow(String bgpath){
		boolean trylocial = false;
		ArrayList<DiyHighSpectacleSoInfo> soList = new ArrayList<DiyHighSpectacleSoInfo>();
		soList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(bgpath);
		if (soList != null && soList.size() != 0) {
			for (int i = 0; i < soList.size(); i++) {
				DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
				spectacleSoInfo = soList.get(i);
				// bg and file are joined with no separator, so bg must end with its own folder
				// separator for the path to resolve.
				String sopath = "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bg + spectacleSoInfo.file;
				String picpath = "/mnt/sdcard/9man/mcomics/model/" + spectacleSoInfo.bgface;
				boolean solocial = StartDiyHighActivityUtils.getInstant().isLocial(sopath);
				boolean piclocial = StartDiyHighActivityUtils.getInstant().isLocial(picpath);
				if (solocial && piclocial) {
					boolean stylepiclocial = StartDiyHighActivityUtils.getInstant().stylepicislocial(sopath);
					if (stylepiclocial) {
						trylocial = true;
					}else{
						trylocial =  false;
						break;
					}
				}else{
					trylocial =  false;
					break;
				}
			}
		}else{
			trylocial = false;
		}
		return trylocial;
	}
}
