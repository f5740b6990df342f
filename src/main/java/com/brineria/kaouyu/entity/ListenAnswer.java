/*
 * Bundles six strings (wid, item_id, option_id, option_info, keys and test_point) into a mutable
 * bean. Each setter stores its argument unchecked and each getter returns it unchanged, null
 * included.
 */
package com.brineria.kaouyu.entity;

public class ListenAnswer extends BaseEntity{
        private String wid;
        private String item_id;
        /**
         * This class makes no comparison between option_id and keys; any check of one against the
         * other has to be done by the code that reads this object.
         */
        private String option_id;
        private String option_info;
        private String keys;
        private String test_point;

        public String getWid() {
                return wid;
        }

        public void setWid(String wid) {
                this.wid = wid;
        }

        public String getItem_id() {
                return item_id;
        }

        public void setItem_id(String item_id) {
                this.item_id = item_id;
        }

        public String getOption_id() {
                return option_id;
        }

        public void setOption_id(String option_id) {
                this.option_id = option_id;
        }

        public String getOption_info() {
                return option_info;
        }

        public void setOption_info(String option_info) {
                this.option_info = option_info;
        }

        public String getKeys() {
                return keys;
        }

        public void setKeys(String keys) {
                this.keys = keys;
        }

        public String getTest_point() {
                return test_point;
        }

        public void setTest_point(String test_point) {
                this.test_point = test_point;
        }
}
