/*
 * Mutable holder that pairs an int rank with a label and a description; rank starts at 0 and both
 * strings start as null until set, and nothing here enforces any ordering.
 */
package com.taldalio.CricketLiveLine;

public class RankedItem {

    private int rank;
    private String label;
    private String description;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return this.rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
