/*
 * Single-method callback that receives one int argument.
 */
package com.norrorix.mv.store.utils.customfilter;

public interface SceneCustomFilter {
    public void paySuccess(int uslessId);
}
