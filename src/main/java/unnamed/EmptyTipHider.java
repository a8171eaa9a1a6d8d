package unnamed;

/**
 * Hides the fragment's header tip; posted with a delay by showText.
 */
class EmptyTipHider
    implements Runnable
{

    EmptyTipHider(HomeNewsListFragment homeFragment)
    {
        fragment = homeFragment;
    }

    public void run()
    {
        fragment.headerTipView.setVisibility(8);
    }

    final HomeNewsListFragment fragment;
}
