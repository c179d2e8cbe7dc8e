/*
 * Single-method callback that receives one boolean flag.
 */
package com.norrorix.mv.store.utils.customfilter;

public interface ChooseOnlineMusicfilter {
    public void showonlinemusic(boolean IsFirstLocal);
}
