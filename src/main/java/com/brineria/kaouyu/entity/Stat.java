/*
 * Holds four independent on/off flags, for listening, reading, writing and translation, each with
 * a setter and an is-getter.
 */
package com.brineria.kaouyu.entity;

public class Stat {
    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public void setReading(boolean reading) {
        this.reading = reading;
    }

    public void setWriting(boolean writing) {
        this.writing = writing;
    }

    public void setTranslation(boolean translation) {
        this.translation = translation;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean isReading() {
        return reading;
    }

    public boolean isWriting() {
        return writing;
    }

    public boolean isTranslation() {
        return translation;
    }

    /**
     * Primitive booleans default to false, so a new Stat reports all four as false until each
     * setter is called.
     */
    private boolean listening;
    private boolean reading;
    private boolean writing;
    private boolean translation;
}
