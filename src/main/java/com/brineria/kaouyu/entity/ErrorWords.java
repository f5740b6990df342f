/*
 * Error item record describing one question: ids, type, subtype, format, stem, options, keys and
 * item_answer, plus a wid and a nested WordBaseEntity. WordBaseEntity in turn holds word data and
 * a list of ExplEntity entries, forming a three-level tree of ErrorWords, WordBaseEntity and
 * ExplEntity. All accessors only store or return fields. Nested objects are null until set and are
 * shared by reference, not copied.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class ErrorWords {

	/**
	 * id is a String distinct from item_id and source_id. Nothing here relates the three.
	 */
	private String id;
	private String parent_id;
	private String item_type;
	private String item_name;
	private String source_id;
	private String stem_text;
	private String item_format;
	private String item_id;
	private String option_list;
	private String item_subtype;
	/**
	 * keys and item_answer are both plain Strings and nothing here compares them. Deciding whether
	 * an answer is right happens outside this class.
	 */
	private String keys;
	private String item_answer;
	/**
	 * This wid, the wid in WordBaseEntity and the wid in each ExplEntity are three separate
	 * fields. No code keeps them equal, so a caller that sets wordBase must match the values
	 * itself wherever they are expected to agree.
	 */
	private String wid;
	/**
	 * wordBase is null until setWordBase is called. A chained call such as getWordBase().getWord()
	 * on an unset object throws NullPointerException.
	 */
	private WordBaseEntity wordBase;

	public void setId(String id) {
		this.id = id;
	}

	public void setItem_answer(String item_answer) {
		this.item_answer = item_answer;
	}

	public void setItem_format(String item_format) {
		this.item_format = item_format;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public void setItem_subtype(String item_subtype) {
		this.item_subtype = item_subtype;
	}

	public void setItem_type(String item_type) {
		this.item_type = item_type;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public void setOption_list(String option_list) {
		this.option_list = option_list;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public void setStem_text(String stem_text) {
		this.stem_text = stem_text;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

	public void setWordBase(WordBaseEntity wordBase) {
		this.wordBase = wordBase;
	}

	public String getId() {
		return id;
	}

	public String getItem_answer() {
		return item_answer;
	}

	public String getItem_format() {
		return item_format;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getItem_subtype() {
		return item_subtype;
	}

	public String getItem_type() {
		return item_type;
	}

	public String getKeys() {
		return keys;
	}

	public String getOption_list() {
		return option_list;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getSource_id() {
		return source_id;
	}

	public String getStem_text() {
		return stem_text;
	}

	public String getWid() {
		return wid;
	}

	public WordBaseEntity getWordBase() {
		return wordBase;
	}

	/**
	 * Being a static nested class, it can be created without an ErrorWords instance and holds no
	 * reference to one. It also inherits whatever BaseEntity declares.
	 */
	public static class WordBaseEntity extends BaseEntity {
		private String audio_us;
		private String band;
		/**
		 * band and band2 are independent Strings. Setting one leaves the other untouched, and no
		 * relation between them is enforced.
		 */
		private String band2;
		private String def_cn;
		/**
		 * exam_freq4 and exam_freq6 are separate text values. Numeric comparison needs parsing,
		 * because as text "9" sorts after "10".
		 */
		private String exam_freq4;
		private String exam_freq6;
		private String gram;
		private String porter;
		private String pron_en;
		private String pron_us;
		private String star;
		private String status;
		private String style;
		/**
		 * userid is an unchecked String stored per word entry. Nothing here ties it to any other
		 * object.
		 */
		private String userid;
		private String variant;
		private String wid;
		private String word;
		private String word_asc;
		private String word_ori;
		private String wordactive;
		/**
		 * expl is null until setExpl is called and is held by reference. The list returned by
		 * getExpl is the same object passed to setExpl, so edits through either reference show in
		 * both.
		 */
		private List<ExplEntity> expl;

		public void setAudio_us(String audio_us) {
			this.audio_us = audio_us;
		}

		public void setBand(String band) {
			this.band = band;
		}

		public void setBand2(String band2) {
			this.band2 = band2;
		}

		public void setDef_cn(String def_cn) {
			this.def_cn = def_cn;
		}

		public void setExam_freq4(String exam_freq4) {
			this.exam_freq4 = exam_freq4;
		}

		public void setExam_freq6(String exam_freq6) {
			this.exam_freq6 = exam_freq6;
		}

		public void setGram(String gram) {
			this.gram = gram;
		}

		public void setPorter(String porter) {
			this.porter = porter;
		}

		public void setPron_en(String pron_en) {
			this.pron_en = pron_en;
		}

		public void setPron_us(String pron_us) {
			this.pron_us = pron_us;
		}

		public void setStar(String star) {
			this.star = star;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

		public void setVariant(String variant) {
			this.variant = variant;
		}

		public void setWid(String wid) {
			this.wid = wid;
		}

		public void setWord(String word) {
			this.word = word;
		}

		public void setWord_asc(String word_asc) {
			this.word_asc = word_asc;
		}

		public void setWord_ori(String word_ori) {
			this.word_ori = word_ori;
		}

		public void setWordactive(String wordactive) {
			this.wordactive = wordactive;
		}

		public void setExpl(List<ExplEntity> expl) {
			this.expl = expl;
		}

		public String getAudio_us() {
			return audio_us;
		}

		public String getBand() {
			return band;
		}

		public String getBand2() {
			return band2;
		}

		public String getDef_cn() {
			return def_cn;
		}

		public String getExam_freq4() {
			return exam_freq4;
		}

		public String getExam_freq6() {
			return exam_freq6;
		}

		public String getGram() {
			return gram;
		}

		public String getPorter() {
			return porter;
		}

		public String getPron_en() {
			return pron_en;
		}

		public String getPron_us() {
			return pron_us;
		}

		public String getStar() {
			return star;
		}

		public String getStatus() {
			return status;
		}

		public String getStyle() {
			return style;
		}

		public String getUserid() {
			return userid;
		}

		public String getVariant() {
			return variant;
		}

		public String getWid() {
			return wid;
		}

		public String getWord() {
			return word;
		}

		public String getWord_asc() {
			return word_asc;
		}

		public String getWord_ori() {
			return word_ori;
		}

		public String getWordactive() {
			return wordactive;
		}

		public List<ExplEntity> getExpl() {
			return expl;
		}

		/**
		 * Static nested inside WordBaseEntity and public, so outside code can name it as
		 * ErrorWords.WordBaseEntity.ExplEntity without any enclosing instance. It holds two
		 * explanation strings and a wid.
		 */
		public static class ExplEntity {
			private String expl_cn;
			private String expl_en;
			/**
			 * Each entry carries its own wid, which is not checked against the enclosing
			 * WordBaseEntity's wid or the outer ErrorWords wid.
			 */
			private String wid;

			public void setExpl_cn(String expl_cn) {
				this.expl_cn = expl_cn;
			}

			public void setExpl_en(String expl_en) {
				this.expl_en = expl_en;
			}

			public void setWid(String wid) {
				this.wid = wid;
			}

			public String getExpl_cn() {
				return expl_cn;
			}

			public String getExpl_en() {
				return expl_en;
			}

			public String getWid() {
				return wid;
			}
		}
	}

}
