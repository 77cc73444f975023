/*
 * Mutable record of one highlight moment: a position in whole seconds, a float score and a text
 * label, with getters, setters and a mm:ss rendering of the position.
 */
package com.prilara.app.model;

public class HighlightItem {
    private int timeInSeconds;
    private float score;
    private String label;

    public HighlightItem(int timeInSeconds, float score, String label) {
        this.timeInSeconds = timeInSeconds;
        this.score = score;
        this.label = label;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Splits the seconds by integer division and remainder, e.g. 125 gives 2 and 5, printed as
     * 02:05; minutes are not capped, so 3725 gives 62:05.
     */
    public String getFormattedTime() {
        int minutes = timeInSeconds / 60;
        int seconds = timeInSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
