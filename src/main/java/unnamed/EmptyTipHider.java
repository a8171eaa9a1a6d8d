package unnamed;

/**
 * Hides the fragment's header tip; posted with a delay by showText.
 */
class EmptyTipHider
    implements Runnable
{

    EmptyTipHider(NewsListFragment2 newslistfragment2)
    {
        fragment = newslistfragment2;
    }

    public void run()
    {
        fragment.headerTipView.setVisibility(8);
    }

    final NewsListFragment2 fragment;
}
