package com.cyterio.app.reduceweight.update;

/**
 * 版本解析器
 * 自定义，用于解析得到的数据，如何解析
 */
public interface VersionParser {
    /**
     * 自定义解析版本数据
     * @param response 更新请求
     * @return 版本对象
     */
    Version onParse(String response);
}
