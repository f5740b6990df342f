/*
 * Describes one mock paper: its id, name, level, score and exam duration, the paths to audio,
 * paper and answer sheet, and a status, plus an isExit flag and a linked BizProduct. Every String
 * field and bizProduct stay null until set, while isExit is a primitive int that defaults to 0.
 * The accessors assign and return values unchanged, without validation or copying.
 */
package com.brineria.kaouyu.entity;

public class MokaoPaperMain {

    private String paperid;
    private String paper_name;
    private String level;
    private String score;
    /**
     * exam_duration and score are Strings, so their units and number format are whatever the
     * caller stores; nothing here parses or checks them.
     */
    private String exam_duration;
    private String audio_path;
    private String epaper_path;
    private String answer_sheet_path;
    private String status;

    private int isExit;

    /**
     * bizProduct holds exactly the reference passed to setBizProduct, so changes made to that
     * object elsewhere are seen through getBizProduct.
     */
    private BizProduct bizProduct;

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }

    public void setPaper_name(String paper_name) {
        this.paper_name = paper_name;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setExam_duration(String exam_duration) {
        this.exam_duration = exam_duration;
    }

    public void setAudio_path(String audio_path) {
        this.audio_path = audio_path;
    }

    public void setEpaper_path(String epaper_path) {
        this.epaper_path = epaper_path;
    }

    public void setAnswer_sheet_path(String answer_sheet_path) {
        this.answer_sheet_path = answer_sheet_path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setIsExit(int isExit) {
        this.isExit = isExit;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getPaper_name() {
        return paper_name;
    }

    public String getLevel() {
        return level;
    }

    public String getScore() {
        return score;
    }

    public String getExam_duration() {
        return exam_duration;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public String getEpaper_path() {
        return epaper_path;
    }

    public String getAnswer_sheet_path() {
        return answer_sheet_path;
    }

    public String getStatus() {
        return status;
    }

    public int getIsExit() {
        return isExit;
    }

    public BizProduct getBizProduct() {
        return bizProduct;
    }

    public void setBizProduct(BizProduct bizProduct) {
        this.bizProduct = bizProduct;
    }
}
