package unnamed;

/**
 * Plain holder for a single option entry.
 */
public class Option {
    public String title = null;
    public String iconUrl = null;
    public String url = null;
    public int sortOrder = 0;

    public boolean enabled;
}
