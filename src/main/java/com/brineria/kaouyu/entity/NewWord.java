/*
 * Bean pairing a word string with its definition string. Both start as null and change only
 * through the setters.
 */
package com.brineria.kaouyu.entity;

/**
 * 生词
 */
public class NewWord {
    private String word;
    private String definition;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }
}
