/*
 * Holds a process-wide flag for the ncp.myapi.enable system property. It is read once at class
 * load, defaulting to false, and re-read whenever the configuration reports a change to that key.
 */
package kd.bos.nocode.utils;

import kd.bos.util.ConfigurationUtil;

public class MyApiUtil {
    /**
     * volatile makes the listener's update visible to threads calling isEnableMyApi.
     */
    private static volatile boolean enableMyApi = false;

    private static String NCP_ENABLE_MY_API = "ncp.myapi.enable";

    static {
        // 启动时读取一次
        enableMyApi = Boolean.parseBoolean(System.getProperty(NCP_ENABLE_MY_API, "false"));

        // 监听配置变更，动态刷新
        ConfigurationUtil.observeChange(NCP_ENABLE_MY_API, (key, newValue) -> {
            enableMyApi = Boolean.parseBoolean(System.getProperty(NCP_ENABLE_MY_API));
        });
    }

    public static boolean isEnableMyApi() {
        return enableMyApi;
    }
}
