/*
 * One row of recommended words for RecommendWordAdapter: the word index it starts at, how many
 * items it holds, and their WordItem layout entries.
 */
package unnamed;

import java.util.LinkedList;

class RecommendLine {
    final RecommendWordAdapter owner;
    public RecommendLine(RecommendWordAdapter owner) {
        this.owner = owner;
        startIndex = 0;
        count = 0;
        items = new LinkedList<WordItem>();
    }

    /**
     * startIndex is the wordIndex of the row's first item; count grows with each item that
     * buildLines adds, so it matches items.size().
     */
    public int startIndex;
    public int count;
    public LinkedList<WordItem> items;

}
