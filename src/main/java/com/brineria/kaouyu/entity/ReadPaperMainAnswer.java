/*
 * Holds one child question inside a paper group: the same item fields as a standalone item (ids,
 * type, format, stem text, options, key, test points, audio, name), the learner's answer and
 * feedback, a favourite flag, and a MoKaoAnswer record. Every field has a plain getter and setter
 * with no validation, so unset fields read null. Instances of it can be held in the son list of
 * ReadPaperMain.
 */
package com.brineria.kaouyu.entity;

import java.io.Serializable;
import java.util.List;

public class ReadPaperMainAnswer implements Serializable {
    private String item_id;
    private String parent_id;
    private String source_id;
    private String item_type;
    private String item_subtype;
    private String item_format;
    private String stem_text;
    private String option_list;
    private String keys;
    private String test_point;
    /**
     * stem_audio is typed Object, so readers cast it themselves; because the class is
     * Serializable, serializing an instance needs this value to be serializable too.
     */
    private Object stem_audio;
    private String item_name;
    /**
     * Both list setters keep the caller's list reference and the getters return it unchanged, so
     * outside edits to that list are visible through this object.
     */
    private List<String> test_point_name;
    private List<String> new_test_point_id;

    /**
     * tra_answer and feedback are plain text set by the caller; nothing here compares tra_answer
     * with keys.
     */
    private String tra_answer;
    private String feedback;
    private String isFav;
    /**
     * record is a MoKaoAnswer; serializing this object also requires that record be serializable
     * or null.
     */
    private MoKaoAnswer record;

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public void setItem_subtype(String item_subtype) {
        this.item_subtype = item_subtype;
    }

    public void setItem_format(String item_format) {
        this.item_format = item_format;
    }

    public void setStem_text(String stem_text) {
        this.stem_text = stem_text;
    }

    public void setOption_list(String option_list) {
        this.option_list = option_list;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setTest_point(String test_point) {
        this.test_point = test_point;
    }

    public void setStem_audio(Object stem_audio) {
        this.stem_audio = stem_audio;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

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

    public String getItem_type() {
        return item_type;
    }

    public String getItem_subtype() {
        return item_subtype;
    }

    public String getItem_format() {
        return item_format;
    }

    public String getStem_text() {
        return stem_text;
    }

    public String getOption_list() {
        return option_list;
    }

    public String getKeys() {
        return keys;
    }

    public String getTest_point() {
        return test_point;
    }

    public Object getStem_audio() {
        return stem_audio;
    }

    public String getItem_name() {
        return item_name;
    }

    public List<String> getTest_point_name() {
        return test_point_name;
    }

    public List<String> getNew_test_point_id() {
        return new_test_point_id;
    }

    public String getTra_answer() {
        return tra_answer;
    }

    public void setTra_answer(String tra_answer) {
        this.tra_answer = tra_answer;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getIsFav() {
        return isFav;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    /**
     * Returns null until setRecord is called, since the field has no initial value.
     */
    public MoKaoAnswer getRecord() {
        return record;
    }

    public void setRecord(MoKaoAnswer record) {
        this.record = record;
    }
}
