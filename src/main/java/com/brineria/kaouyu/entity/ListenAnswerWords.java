/*
 * A mutable bean of four strings (wid, item_id, itemanswer and answer), each stored and returned
 * unchanged with no validation.
 */
package com.brineria.kaouyu.entity;

public class ListenAnswerWords  extends BaseEntity{

        /**
         * Unlike ListenAnswerListen, this carries wid rather than test_point, so code that moves
         * data between the two must map that field itself.
         */
        private String wid;
        private String item_id;
        private String itemanswer;
        private String answer;

        public String getItem_id() {
                return item_id;
        }

        public void setItem_id(String item_id) {
                this.item_id = item_id;
        }

        public String getWid() {
                return wid;
        }

        public void setWid(String wid) {
                this.wid = wid;
        }

        public String getItemanswer() {
                return itemanswer;
        }

        public void setItemanswer(String itemanswer) {
                this.itemanswer = itemanswer;
        }

        public String getAnswer() {
                return answer;
        }

        public void setAnswer(String answer) {
                this.answer = answer;
        }
}
