package unnamed;

// callbacks of the news list
public interface NewsListActionCallback {
  void setExpanded (boolean isexpand);

  void setRefreshing (boolean isRefresh);

  void showText (String prompt);

}
