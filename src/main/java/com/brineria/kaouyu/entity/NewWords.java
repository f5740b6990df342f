/*
 * Pairs an int nextid, which defaults to 0 when never set, with a list of NewWord entries that is
 * kept and returned by reference.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

public class NewWords {

    private int nextid;
    private List<NewWord> wordlist;

    public int getNextid() {
        return nextid;
    }

    public void setNextid(int nextid) {
        this.nextid = nextid;
    }

    public List<NewWord> getWordlist() {
        return wordlist;
    }

    public void setWordlist(List<NewWord> wordlist) {
        this.wordlist = wordlist;
    }
}
