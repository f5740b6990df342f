/*
 * Plain serializable bean carrying a name, an icon URL and a download URL. Because it is
 * Serializable, AppCacheUtils.put writes it to disk as well as keeping it in memory.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;

/**
 * 离线音频包
 */
public class ApkInfo implements Serializable {
    private String name;
    private String iconUrl;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
