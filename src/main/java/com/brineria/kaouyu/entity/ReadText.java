/*
 * Holds a source id and its text as an HTML string, extending BaseEntity; nothing here parses or
 * escapes the HTML.
 */
package com.brineria.kaouyu.entity;

public class ReadText extends BaseEntity{

    private String source_id;
    private String text_html;

    public String getSource_id() {
        return source_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public String getText_html() {
        return text_html;
    }

    public void setText_html(String text_html) {
        this.text_html = text_html;
    }
}
