/*
 * Word record extending BaseEntity with eleven String fields, including wid, word, option, def_cn,
 * def_en, two audio fields, exam_freq, wordactive, difficulty and band. Each accessor only stores
 * or returns its own field.
 */
package com.brineria.kaouyu.entity;

public class DiagnoseWords extends BaseEntity {
	private String wid;
	private String word;
	private String option;
	private String audio_us;
	private String def_cn;
	private String def_en;
	private String audio_en;
	/**
	 * exam_freq is a String, so ordering by it needs parsing first. As text, "9" sorts after "12"
	 * because '9' is greater than '1'.
	 */
	private String exam_freq;
	private String wordactive;
	/**
	 * difficulty has the same text-ordering issue as exam_freq. No range or allowed values are
	 * checked when it is set.
	 */
	private String difficulty;
	/**
	 * band is a plain String with no validation. It stays null until setBand is called.
	 */
	private String band;

	public String getBand() {
		return band;
	}

	public void setBand(String band) {
		this.band = band;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getDef_en() {
		return def_en;
	}

	public void setDef_en(String def_en) {
		this.def_en = def_en;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getAudio_en() {
		return audio_en;
	}

	public void setAudio_en(String audio_en) {
		this.audio_en = audio_en;
	}

	public String getWordactive() {
		return wordactive;
	}

	public void setWordactive(String wordactive) {
		this.wordactive = wordactive;
	}

	public String getExam_freq() {
		return exam_freq;
	}

	public void setExam_freq(String exam_freq) {
		this.exam_freq = exam_freq;
	}

	public String getDef_cn() {
		return def_cn;
	}

	public void setDef_cn(String def_cn) {
		this.def_cn = def_cn;
	}

	public String getAudio_us() {
		return audio_us;
	}

	public void setAudio_us(String audio_us) {
		this.audio_us = audio_us;
	}

	public String getWid() {
		return wid;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

}
