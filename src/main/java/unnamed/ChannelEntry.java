package unnamed;

/**
 * One sidebar channel row; pinned starts false.
 */
class ChannelEntry
{
    public ChannelEntry(SidebarLeftMenuFragment sidebarleftmenufragment)
    {
        owner = sidebarleftmenufragment;
        pinned = false;
    }

    public String label;
    public String id;
    public String name;
    public boolean pinned;
    final SidebarLeftMenuFragment owner;
}
