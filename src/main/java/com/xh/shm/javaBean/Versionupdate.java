/*
 * Update check answer: the latest version string and the installer's download URL.
 */
package com.xh.shm.javaBean;

public class Versionupdate {
    private String version; // "主版本.次版本"
    private String url; // 安装包下载地址

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
