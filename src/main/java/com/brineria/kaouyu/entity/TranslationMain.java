/*
 * Holds the values of one TranslationMain record as 42 private fields, each reached only through a
 * matching get/set pair that stores or returns the value unchanged. Fields are of three kinds:
 * String for text, Object where this class leaves the type open, and List<String> for the two list
 * fields. No method checks or links values, so fields can be filled in any order, and a
 * half-filled object is as valid to this class as a full one.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * There is no declared constructor, so only the implicit no-argument one exists, and every field,
 * the two lists included, starts as null.
 */
public class TranslationMain {

    /**
     * isFav is a String, not a boolean, so it uses the get prefix: getIsFav and setIsFav form the
     * JavaBeans property isFav, matching the field name. Its accessors sit at the very end of the
     * class.
     */
    private String isFav;
    private String item_id;
    private String parent_id;
    private String source_id;
    private String item_format;
    private String stem_text;
    /**
     * Object-typed fields like this one accept a value of any class; the getter hands it back as
     * Object, so a caller must test or cast it, and a wrong cast fails with ClassCastException in
     * the caller, not here.
     */
    private Object stem_audio;
    private Object stem_image;
    private Object stem_movie;
    private Object stem_word;
    private String option_list;
    private String option_num;
    private String key_type;
    private String keys;
    private String key_num;
    /**
     * score is Object, not a number, so arithmetic needs a cast or parse by the caller; a String
     * "5" and an Integer 5 are both accepted as they are.
     */
    private Object score;
    private Object source_version;
    private String item_type;
    private String item_level;
    private String test_point;
    private String direction;
    private Object display_type;
    private String item_subtype;
    /**
     * item_subtype_name is separate from item_subtype; setting one leaves the other untouched, so
     * callers keep them in step themselves.
     */
    private String item_subtype_name;
    private Object essay_kind;
    private Object essay_structure;
    private String feedback;
    private Object item_name;
    private Object author;
    private String create_time;
    /**
     * modify_time and del_time are Object while create_time is a String, so the three time values
     * can hold different types.
     */
    private Object modify_time;
    private Object del_time;
    private String status;
    private Object source_topic;
    private String copyright_state;
    private String origin_type;
    private String year_month;
    /**
     * from is not a reserved word in Java, so it is a legal field name, reached through getFrom
     * and setFrom.
     */
    private String from;
    private String wid;
    /**
     * Both list fields hold List<String> references, not copies; null and an empty list stay
     * distinct values.
     */
    private List<String> test_point_name;
    private List<String> new_test_point_id;
    private String tra_answer;
    /**
     * Setters store the argument as given, with no null check, trimming or format test. Related
     * values stay independent: setOption_list does not update option_num, and setKeys does not
     * update key_num.
     */
    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setItem_format(String item_format) {
        this.item_format = item_format;
    }

    public void setStem_text(String stem_text) {
        this.stem_text = stem_text;
    }

    public void setStem_audio(Object stem_audio) {
        this.stem_audio = stem_audio;
    }

    public void setStem_image(Object stem_image) {
        this.stem_image = stem_image;
    }

    public void setStem_movie(Object stem_movie) {
        this.stem_movie = stem_movie;
    }

    public void setStem_word(Object stem_word) {
        this.stem_word = stem_word;
    }

    public void setOption_list(String option_list) {
        this.option_list = option_list;
    }

    public void setOption_num(String option_num) {
        this.option_num = option_num;
    }

    public void setKey_type(String key_type) {
        this.key_type = key_type;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setKey_num(String key_num) {
        this.key_num = key_num;
    }

    public void setScore(Object score) {
        this.score = score;
    }

    public void setSource_version(Object source_version) {
        this.source_version = source_version;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setItem_level(String item_level) {
        this.item_level = item_level;
    }

    public void setTest_point(String test_point) {
        this.test_point = test_point;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setDisplay_type(Object display_type) {
        this.display_type = display_type;
    }

    public void setItem_subtype(String item_subtype) {
        this.item_subtype = item_subtype;
    }

    public void setEssay_kind(Object essay_kind) {
        this.essay_kind = essay_kind;
    }

    public void setEssay_structure(Object essay_structure) {
        this.essay_structure = essay_structure;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setItem_name(Object item_name) {
        this.item_name = item_name;
    }

    public void setAuthor(Object author) {
        this.author = author;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setModify_time(Object modify_time) {
        this.modify_time = modify_time;
    }

    public void setDel_time(Object del_time) {
        this.del_time = del_time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSource_topic(Object source_topic) {
        this.source_topic = source_topic;
    }

    public void setCopyright_state(String copyright_state) {
        this.copyright_state = copyright_state;
    }

    public void setOrigin_type(String origin_type) {
        this.origin_type = origin_type;
    }

    public void setYear_month(String year_month) {
        this.year_month = year_month;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    /**
     * The caller's list object itself is kept, so items the caller adds to it later also appear
     * through getTest_point_name.
     */
    public void setTest_point_name(List<String> test_point_name) {
        this.test_point_name = test_point_name;
    }

    public void setNew_test_point_id(List<String> new_test_point_id) {
        this.new_test_point_id = new_test_point_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getItem_format() {
        return item_format;
    }

    public String getStem_text() {
        return stem_text;
    }

    public Object getStem_audio() {
        return stem_audio;
    }

    public Object getStem_image() {
        return stem_image;
    }

    public Object getStem_movie() {
        return stem_movie;
    }

    public Object getStem_word() {
        return stem_word;
    }

    public String getOption_list() {
        return option_list;
    }

    public String getOption_num() {
        return option_num;
    }

    public String getKey_type() {
        return key_type;
    }

    public String getKeys() {
        return keys;
    }

    public String getKey_num() {
        return key_num;
    }

    public Object getScore() {
        return score;
    }

    public Object getSource_version() {
        return source_version;
    }

    public String getItem_type() {
        return item_type;
    }

    public String getItem_level() {
        return item_level;
    }

    public String getTest_point() {
        return test_point;
    }

    public String getDirection() {
        return direction;
    }

    public Object getDisplay_type() {
        return display_type;
    }

    public String getItem_subtype() {
        return item_subtype;
    }

    public Object getEssay_kind() {
        return essay_kind;
    }

    public Object getEssay_structure() {
        return essay_structure;
    }

    public String getFeedback() {
        return feedback;
    }

    public Object getItem_name() {
        return item_name;
    }

    public Object getAuthor() {
        return author;
    }

    public String getCreate_time() {
        return create_time;
    }

    public Object getModify_time() {
        return modify_time;
    }

    public Object getDel_time() {
        return del_time;
    }

    public String getStatus() {
        return status;
    }

    public Object getSource_topic() {
        return source_topic;
    }

    public String getCopyright_state() {
        return copyright_state;
    }

    public String getOrigin_type() {
        return origin_type;
    }

    public String getYear_month() {
        return year_month;
    }

    public String getFrom() {
        return from;
    }

    public String getWid() {
        return wid;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object's state
     * too.
     */
    public List<String> getTest_point_name() {
        return test_point_name;
    }

    public List<String> getNew_test_point_id() {
        return new_test_point_id;
    }

    /**
     * The item_subtype_name, tra_answer and isFav accessors come after the list getters, outside
     * the setters-then-getters order of the rest of the class, but behave the same.
     */
    public String getItem_subtype_name() {
        return item_subtype_name;
    }

    public void setItem_subtype_name(String item_subtype_name) {
        this.item_subtype_name = item_subtype_name;
    }

    public String getTra_answer() {
        return tra_answer;
    }

    public void setTra_answer(String tra_answer) {
        this.tra_answer = tra_answer;
    }
    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }
}
