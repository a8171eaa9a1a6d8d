package unnamed;

// callbacks of the news list
public interface NewsListActionCallback {
  void showLoading (boolean show);

  void showEmptyTip (boolean show);

  void showText (String prompt);

}
