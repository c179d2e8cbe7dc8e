package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 导出自定义接口
 */
public interface ExportCustomFilter {
    /**
     * 导出成功
     */
    public void exportSuccess();
}
