/*
 * Named group of TranslationSubmitAnswer entries. The list is null until set, and the setter keeps
 * the caller's list reference, so later edits to that list show through the getter.
 */
package com.brineria.kaouyu.entity;

import java.util.List;

/**
 * 翻译答题卡分组
 */
public class TranslationSubmitAnswerCard {
    private String name;
    private List<TranslationSubmitAnswer> translationSubmitAnswerList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TranslationSubmitAnswer> getTranslationSubmitAnswerList() {
        return translationSubmitAnswerList;
    }

    public void setTranslationSubmitAnswerList(List<TranslationSubmitAnswer> translationSubmitAnswerList) {
        this.translationSubmitAnswerList = translationSubmitAnswerList;
    }
}
