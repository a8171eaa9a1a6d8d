/*
 * Mutable holder for one selectable entry. selected starts false.
 */
package unnamed;

public class Option {
    public String title = null;
    public String iconUrl = null;
    public String value = null;
    public int iconRes = 0;

    public boolean selected;
}
