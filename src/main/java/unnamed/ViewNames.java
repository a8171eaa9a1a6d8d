/*
 * Maps a numeric view type to the page name for a detail view or for a list view. Both methods
 * share one numbering, so type 4 gives "hotNewsView" and "hotNewsListView".
 */
package unnamed;

public class ViewNames {
    public static String getViewName(int type){
        switch(type){
        case 0:
            return "newsView";
        case 1:
            return "topNewsView";
        // Types 2 and 3 fall through to the same name.
        case 2:
        case 3:
            return "wordNewsView";
        case 4:
            return "hotNewsView";
        case 5:
            return "topicNewsView";
        case 6:
            return "relateNewsView";
        case 7:
            return "sourceNewsView";
        case 8:
            return "favoriteNewsView";
        case 9:
            return "recommendNewsView";
        case 10:
            return "pushNewsView";
        // Any type outside 0 to 10, negatives included, falls back to the plain news view name,
        // the same as type 0.
        default:
            return "newsView";
        }
    }
    
    public static String getListViewName(int type){
        switch(type){
        case 0:
            return "newsListView";
        case 1:
            return "topNewsListView";
        case 2:
        case 3:
            return "wordNewsListView";
        case 4:
            return "hotNewsListView";
        case 5:
            return "topicNewsListView";
        case 6:
            return "relateNewsListView";
        case 7:
            return "sourceNewsListView";
        case 8:
            return "favoriteNewsListView";
        case 9:
            return "recommendNewsListView";
        case 10:
            return "pushNewsListView";
        // Same fallback as getViewName: an unknown type gets the type-0 list name.
        default:
            return "newsListView";
        }
    }
    
}
