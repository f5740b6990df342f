/*
 * Bean describing one file download: display name, local path, source URL and a status string. The
 * status is a free String here, and this class defines and checks no values for it.
 */
package com.brineria.kaouyu.entity;

/**
 * 下载的试卷文件
 */
public class DownloadFile {
    private String name;
    private String path;
    private String status;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
