/*
 * Holds the id, name and image of one left-sidebar channel row, together with the fragment that
 * created it.
 */
package unnamed;

/**
 * One sidebar channel row; selected starts false.
 */
class ChannelEntry
{
    public ChannelEntry(SidebarLeftMenuFragment sidebarleftmenufragment)
    {
        owner = sidebarleftmenufragment;
        selected = false;
    }

    public String image;
    public String id;
    public String name;
    public boolean selected;
    final SidebarLeftMenuFragment owner;
}
