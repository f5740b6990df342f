/*
 * Pairs itemanswer with answer under an item_id, as ListenAnswerWords does, but carries test_point
 * instead of wid; all four strings are stored unchecked.
 */
package com.brineria.kaouyu.entity;

public class ListenAnswerListen extends BaseEntity{


        private String item_id;
        /**
         * itemanswer and answer are held side by side with no comparison between them, so any
         * match check is left to callers.
         */
        private String itemanswer;
        private String answer;
        private String test_point;


        public String getItem_id() {
                return item_id;
        }

        public void setItem_id(String item_id) {
                this.item_id = item_id;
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

        public String getTest_point() {
                return test_point;
        }

        public void setTest_point(String test_point) {
                this.test_point = test_point;
        }
}
