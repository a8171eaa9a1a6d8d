package unnamed;

/**
 * One word cell of a laid-out row: its word index, measured text width, paddings and span.
 */
class WordItem {
    /**
     * The adapter this cell belongs to. Every field below starts at 0 until set.
     */
    final RecommendWordAdapter owner;
    public WordItem(RecommendWordAdapter owner) {
        this.owner = owner;
    }

    public int wordIndex;
    public int textWidth;
    public int leftPad;
    public int rightPad;
    public int totalWidth;
    public int left;
    public int right;

}
