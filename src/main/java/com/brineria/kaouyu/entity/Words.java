/*
 * Holds one Words entry as 38 String fields, each with a get/set pair that stores or returns the
 * value unchanged. Since every field is text, nothing here parses, validates or derives one value
 * from another, so related fields such as word, word_ori and word_asc, or the inflected forms,
 * stay consistent only if whoever fills them in keeps them so.
 */
package com.brineria.kaouyu.entity;

/**
 * Words declares no constructor, so it has only the implicit no-argument one and every field
 * declared here starts null.
 */
public class Words extends BaseEntity {

    private String def_en;

    private String pron_en;

    private String pron_us;

    private String simple_past;

    private String userid;

    private String synonyms;

    /**
     * Stored as text with no range check, so ordering by it is lexicographic unless the caller
     * parses it: "10" sorts before "9" because '1' comes before '9'.
     */
    private String difficulty;   // 单词的难易程度

    private String plural;

    private String antonym;

    private String variant;

    private String past_participle;

    private String pos;

    /**
     * Only a path string is stored; nothing here checks that the file exists or that the path is
     * well formed. The same holds for audio_us.
     */
    private String audio_en;    //  英式发音   音频路径

    private String wordactive;

    /**
     * exam_freq and check_frequency are separate Strings; neither setter touches the other.
     */
    private String exam_freq;

    private String style;

    private String def_cn;     //  中文解释

    private String gram;

    private String present_participle;

    /**
     * modify_time is a String here while TranslationMain types its modify_time as Object, so
     * copying that value from TranslationMain into Words needs a cast or toString call.
     */
    private String modify_time;

    private String promote_type;

    private String audio_us;   //   美式发音  音频路径

    private String status;

    private String wid;

    private String abbr;

    private String word_ori;

    private String superlative;

    private String porter;

    private String source;

    private String word_asc;

    private String comparative;

    private String word;

    private String present_3rd;

    private String use_area;

    private String check_frequency;

    private String check_point;
    /**
     * star and band2 are declared apart from the rest, with their accessors at the end in
     * get-then-set order; they behave like the other fields.
     */
    private String star;
    private String band2;
    /**
     * Setters accept null and any text with no trimming, so " run" and "run" are stored as
     * different values.
     */
    public void setDef_en(String def_en) {
        this.def_en = def_en;
    }

    public void setPron_en(String pron_en) {
        this.pron_en = pron_en;
    }

    public void setPron_us(String pron_us) {
        this.pron_us = pron_us;
    }

    public void setSimple_past(String simple_past) {
        this.simple_past = simple_past;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setPlural(String plural) {
        this.plural = plural;
    }

    public void setAntonym(String antonym) {
        this.antonym = antonym;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setPast_participle(String past_participle) {
        this.past_participle = past_participle;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setAudio_en(String audio_en) {
        this.audio_en = audio_en;
    }

    public void setWordactive(String wordactive) {
        this.wordactive = wordactive;
    }

    public void setExam_freq(String exam_freq) {
        this.exam_freq = exam_freq;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setDef_cn(String def_cn) {
        this.def_cn = def_cn;
    }

    public void setGram(String gram) {
        this.gram = gram;
    }

    public void setPresent_participle(String present_participle) {
        this.present_participle = present_participle;
    }

    public void setModify_time(String modify_time) {
        this.modify_time = modify_time;
    }

    public void setPromote_type(String promote_type) {
        this.promote_type = promote_type;
    }

    public void setAudio_us(String audio_us) {
        this.audio_us = audio_us;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setWord_ori(String word_ori) {
        this.word_ori = word_ori;
    }

    public void setSuperlative(String superlative) {
        this.superlative = superlative;
    }

    public void setPorter(String porter) {
        this.porter = porter;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setWord_asc(String word_asc) {
        this.word_asc = word_asc;
    }

    public void setComparative(String comparative) {
        this.comparative = comparative;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setPresent_3rd(String present_3rd) {
        this.present_3rd = present_3rd;
    }

    public void setUse_area(String use_area) {
        this.use_area = use_area;
    }

    public void setCheck_frequency(String check_frequency) {
        this.check_frequency = check_frequency;
    }

    public void setCheck_point(String check_point) {
        this.check_point = check_point;
    }

    /**
     * Getters return the stored String, or null if its setter was never called; no default is
     * substituted.
     */
    public String getDef_en() {
        return def_en;
    }

    public String getPron_en() {
        return pron_en;
    }

    public String getPron_us() {
        return pron_us;
    }

    public String getSimple_past() {
        return simple_past;
    }

    public String getUserid() {
        return userid;
    }

    public String getSynonyms() {
        return synonyms;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getPlural() {
        return plural;
    }

    public String getAntonym() {
        return antonym;
    }

    public String getVariant() {
        return variant;
    }

    public String getPast_participle() {
        return past_participle;
    }

    public String getPos() {
        return pos;
    }

    public String getAudio_en() {
        return audio_en;
    }

    public String getWordactive() {
        return wordactive;
    }

    public String getExam_freq() {
        return exam_freq;
    }

    public String getStyle() {
        return style;
    }

    public String getDef_cn() {
        return def_cn;
    }

    public String getGram() {
        return gram;
    }

    public String getPresent_participle() {
        return present_participle;
    }

    public String getModify_time() {
        return modify_time;
    }

    public String getPromote_type() {
        return promote_type;
    }

    public String getAudio_us() {
        return audio_us;
    }

    public String getStatus() {
        return status;
    }

    public String getWid() {
        return wid;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getWord_ori() {
        return word_ori;
    }

    public String getSuperlative() {
        return superlative;
    }

    public String getPorter() {
        return porter;
    }

    public String getSource() {
        return source;
    }

    public String getWord_asc() {
        return word_asc;
    }

    public String getComparative() {
        return comparative;
    }

    public String getWord() {
        return word;
    }

    public String getPresent_3rd() {
        return present_3rd;
    }

    public String getUse_area() {
        return use_area;
    }

    public String getCheck_frequency() {
        return check_frequency;
    }

    public String getCheck_point() {
        return check_point;
    }

    public String getBand2() {
        return band2;
    }

    public void setBand2(String band2) {
        this.band2 = band2;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }
}
