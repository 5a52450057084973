/*
 * Holds a selection's enabled and ready flags and a list of score–label entries, and derives a
 * remaining score from that list. getItems returns the live list, so entries added through it or
 * through addItem both count toward getRemainingScore.
 */
package com.tellavo.zao.ui.choosemedia.config;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectionState {

    public static class FeatureScore {
        public float score;
        public String label;

        public FeatureScore(float score, String label) {
            this.score = score;
            this.label = label;
        }
    }

    private List<FeatureScore> items = new ArrayList<>();

    public void addItem(FeatureScore item) {
        items.add(item);
    }

    private boolean enabled;
    private boolean ready;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public List<FeatureScore> getItems() {
        return items;
    }

    // 从10分起，按每项分值的10倍扣减
    public float getRemainingScore() {
        // Worked case: entries scoring 0.2 and 0.3 give 10 − 2 − 3 = 5. An empty list gives 10,
        // and scores summing above 1.0 make the result negative.
        float total = 10f;
        for (FeatureScore item : items) {
            total -= item.score * 10;
        }
        return total;
    }

}
