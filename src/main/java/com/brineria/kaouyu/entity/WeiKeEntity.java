/*
 * Bean for one list item with title, source, time, logo and url strings. time is kept as a raw
 * string, so sorting or formatting must parse it first. logo and url are not checked for format.
 */
package com.brineria.kaouyu.entity;

/**
 * 微课
 */
public class WeiKeEntity {
    private String title;
    private String source;
    private String time;
    private String logo;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
