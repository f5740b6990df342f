/*
 * Holds one vocabulary entry as a mutable bean, with every scalar kept as a String and the
 * explanations held as a list of ImproveWordsExpl objects. No setter parses or validates its
 * input, so null, blank or malformed values are stored as given. Getters return the same
 * references the setters received, so nothing is copied in or out. Accessor names repeat the field
 * names exactly, underscores included, and bean tools derive property names from those get/set
 * names, so renaming one changes the property it maps to.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ImproveWords extends BaseEntity {
    private String audio_us;
    private String def_cn;
    private String band2;
    private String star;//星级
    private String wid;
    private String status;
    private String pron_en;
    private String pron_us;
    private String userid;
    private String word_ori;
    private String porter;
    private String variant;
    private String wordactive;
    private String word_asc;
    /**
     * Like difficulty and the other scalars, this is kept as a String, so a caller that ranks or
     * sorts by it must parse it first; compared as strings, "10" sorts before "9".
     */
    private String exam_freq;
    private String style;
    private String word;
    private String gram;
    private String difficulty;
    /**
     * Stored by reference, and nothing here checks that each entry's wid matches this object's
     * wid, so keeping the two consistent is up to whoever fills the list.
     */
    private List<ImproveWordsExpl> expl;


    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Returns the live list, so adding or removing entries through it changes this entity; it is
     * null until setExpl is called.
     */
    public List<ImproveWordsExpl> getExpl() {
        return expl;
    }

    public void setExpl(List<ImproveWordsExpl> expl) {
        this.expl = expl;
    }

    public void setAudio_us(String audio_us) {
        this.audio_us = audio_us;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPron_en(String pron_en) {
        this.pron_en = pron_en;
    }

    public void setPron_us(String pron_us) {
        this.pron_us = pron_us;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setWord_ori(String word_ori) {
        this.word_ori = word_ori;
    }

    public void setPorter(String porter) {
        this.porter = porter;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setWordactive(String wordactive) {
        this.wordactive = wordactive;
    }

    public void setWord_asc(String word_asc) {
        this.word_asc = word_asc;
    }

    public void setExam_freq(String exam_freq) {
        this.exam_freq = exam_freq;
    }

    public void setStyle(String style) {
        this.style = style;
    }


    public void setWord(String word) {
        this.word = word;
    }

    public void setDef_cn(String def_cn) {
        this.def_cn = def_cn;
    }

    public void setGram(String gram) {
        this.gram = gram;
    }

    public String getAudio_us() {
        return audio_us;
    }

    public String getWid() {
        return wid;
    }

    public String getStatus() {
        return status;
    }

    public String getPron_en() {
        return pron_en;
    }

    public String getPron_us() {
        return pron_us;
    }

    public String getUserid() {
        return userid;
    }

    public String getWord_ori() {
        return word_ori;
    }

    public String getPorter() {
        return porter;
    }

    public String getVariant() {
        return variant;
    }

    public String getWordactive() {
        return wordactive;
    }

    public String getWord_asc() {
        return word_asc;
    }

    public String getExam_freq() {
        return exam_freq;
    }

    public String getStyle() {
        return style;
    }


    public String getWord() {
        return word;
    }

    public String getDef_cn() {
        return def_cn;
    }

    public String getGram() {
        return gram;
    }

    public String getBand2() {
        return band2;
    }

    public void setBand2(String band2) {
        this.band2 = band2;
    }

    /**
     * Returns whatever text was last set; no range or format is enforced on it.
     */
    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
