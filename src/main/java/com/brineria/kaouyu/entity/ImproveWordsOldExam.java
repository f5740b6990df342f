/*
 * Carries one exam item as a flat mutable bean made of many String fields plus one int counter. No
 * setter validates or normalizes its input, so blank, null or malformed values pass through
 * unchanged, and getters return exactly what was stored. Nothing is nested: values such as
 * option_list and keys are single strings, so any structure inside them is for callers to parse.
 */
package com.brineria.kaouyu.entity;

public class ImproveWordsOldExam extends BaseEntity {


    private String direction;
    /**
     * Stored as text, so arithmetic or numeric ordering needs an explicit parse first; compared as
     * strings, "10" sorts before "9".
     */
    private String score;
    private String origin_type;
    private String feedback;
    private String author;
    private String essay_kind;
    /**
     * The time-like fields (del_time, modify_time, create_time and year_month) are plain strings
     * with no format enforced, so ordering or comparing them only works if every writer uses the
     * same layout.
     */
    private String del_time;
    /**
     * key_num and option_num have no enforced link to keys or option_list, so a reader must not
     * assume that a number in one agrees with the contents of the other.
     */
    private String key_num;
    private String key_type;
    private String item_subtype;
    private String modify_time;
    private String source_topic;
    private String item_type;
    /**
     * Only a string reference with no parent object held, so getting the parent item takes a
     * separate lookup by this value.
     */
    private String parent_id;
    /**
     * ImproveWords and ImproveWordsExpl also have a wid field, but no reference between these
     * classes exists here; matching on it is left to callers.
     */
    private String wid;
    private String status;
    private String keys;
    private String source_id;
    private String stem_text;
    private String copyright_state;
    private String option_num;
    private String item_format;
    private String essay_structure;
    private String test_point;
    /**
     * One string rather than a list, so whatever separates the options inside it is decided by the
     * code that writes and reads it.
     */
    private String option_list;
    private String year_month;
    private String item_name;
    private String item_id;
    private String create_time;
    private String item_level;
    private String display_type;
    /**
     * The only primitive field, so it starts at 0 rather than null, and a caller cannot tell
     * "never set" from an explicit zero.
     */
    private int repeat_num;

    public int getRepeat_num() {
        return repeat_num;
    }

    /**
     * Accepts any int, negatives included; nothing here bounds or increments it.
     */
    public void setRepeat_num(int repeat_num) {
        this.repeat_num = repeat_num;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setOrigin_type(String origin_type) {
        this.origin_type = origin_type;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setEssay_kind(String essay_kind) {
        this.essay_kind = essay_kind;
    }

    public void setDel_time(String del_time) {
        this.del_time = del_time;
    }

    public void setKey_num(String key_num) {
        this.key_num = key_num;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public void setItem_subtype(String item_subtype) {
        this.item_subtype = item_subtype;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public void setSource_topic(String source_topic) {
        this.source_topic = source_topic;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setStem_text(String stem_text) {
        this.stem_text = stem_text;
    }

    public void setCopyright_state(String copyright_state) {
        this.copyright_state = copyright_state;
    }

    public void setOption_num(String option_num) {
        this.option_num = option_num;
    }

    public void setItem_format(String item_format) {
        this.item_format = item_format;
    }

    public void setEssay_structure(String essay_structure) {
        this.essay_structure = essay_structure;
    }

    public void setTest_point(String test_point) {
        this.test_point = test_point;
    }

    public void setOption_list(String option_list) {
        this.option_list = option_list;
    }

    public void setYear_month(String year_month) {
        this.year_month = year_month;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setItem_level(String item_level) {
        this.item_level = item_level;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public String getDirection() {
        return direction;
    }

    public String getScore() {
        return score;
    }

    public String getOrigin_type() {
        return origin_type;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getAuthor() {
        return author;
    }

    public String getEssay_kind() {
        return essay_kind;
    }

    public String getDel_time() {
        return del_time;
    }

    public String getKey_num() {
        return key_num;
    }

    public String getKey_type() {
        return key_type;
    }

    public String getItem_subtype() {
        return item_subtype;
    }

    public String getModify_time() {
        return modify_time;
    }

    public String getSource_topic() {
        return source_topic;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getWid() {
        return wid;
    }

    public String getStatus() {
        return status;
    }

    public String getKeys() {
        return keys;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getStem_text() {
        return stem_text;
    }

    public String getCopyright_state() {
        return copyright_state;
    }

    public String getOption_num() {
        return option_num;
    }

    public String getItem_format() {
        return item_format;
    }

    public String getEssay_structure() {
        return essay_structure;
    }

    public String getTest_point() {
        return test_point;
    }

    public String getOption_list() {
        return option_list;
    }

    public String getYear_month() {
        return year_month;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getItem_level() {
        return item_level;
    }

    public String getDisplay_type() {
        return display_type;
    }
}
