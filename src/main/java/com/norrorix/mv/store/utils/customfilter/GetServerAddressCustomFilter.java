package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 获取服务器地址自定义接口
 */
public interface GetServerAddressCustomFilter {
    /**
     * 获取服务器地址
     * @param serveraddress
     */
    public void getServerAddress(String serveraddress);
}
