package com.cyterio.app.reduceweight.update;

/**
 * 检查更新的回调
 */
public interface Callback {
    /**
     * 版本数据
     */
    void onVersion(Version version);
}
