/*
 * Limits and shapes drags in the left sidebar's sortable channel list. A drag starts only from a
 * touch on a row's drag handle in the right quarter of the list, and never on the special row. The
 * floating copy is a freshly built adapter row. While dragging, the float grows taller as the
 * finger moves right, and it is clamped so it can't cross the special row.
 */
package unnamed;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.wellatro.financing.R;

class ChannelDragController extends DragSortController
{

    public ChannelDragController(SidebarLeftMenuFragment sidebarleftmenufragment, DragSortListView dragsortlistview, ChannelAdapter channeladapter)
    {
        super(dragsortlistview, R.id.drag_handle, 0, 0);
        fragment = sidebarleftmenufragment;
        floatHeight = -1;
        listView = dragsortlistview;
        adapter = channeladapter;
        specialIndex = channeladapter.getSpecialIndex();
    }

    // dragging starts only from the right quarter of a row other than the special one
    @Override
    public int startDragPosition(MotionEvent motionevent)
    {
        int position = -1;
        int hitPosition = super.dragHandleHitPosition(motionevent);
        // dragHandleHitPosition gives the touched row when the touch lands on its handle. Example
        // with a list width of 800: the touch x must be above 600.
        if (hitPosition != specialIndex)
        {
            int width = listView.getWidth();
            if ((int)motionevent.getX() > width * 3 / 4)
                position = hitPosition;
        }
        return position;
    }

    public View onCreateFloatView(int i)
    {
        floatPosition = i;
        View view = adapter.getView(i, null, listView);
        // Sets the background drawable to the top of its 0–10000 level range.
        view.getBackground().setLevel(10000);
        return view;
    }

    public void onDestroyFloatView(View view)
    {
    }

    public void onDragFloatView(View view, Point floatPoint, Point touchPoint)
    {
        int firstVisible = listView.getFirstVisiblePosition();
        int dividerHeight = listView.getDividerHeight();
        // The float's height is measured on the first callback, with -1 meaning not yet measured,
        // and is kept for later drags.
        if (floatHeight == -1)
            floatHeight = view.getHeight();
        View specialRow = listView.getChildAt(specialIndex - firstVisible);
        if (touchPoint.x > listView.getWidth() / 2)
        {
            // Example with width 800 and touch x 720: f = 320 / 160 = 2.0, so the height doubles.
            // At x 450, f is about 0.31, and the max keeps the original height.
            float f = (float)(touchPoint.x - listView.getWidth() / 2) / (float)(listView.getWidth() / 5);
            ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
            layoutparams.height = Math.max(floatHeight, (int)(f * (float)floatHeight));
            Logger.debug("mobeta", (new StringBuilder()).append("setting height ").append(layoutparams.height).toString());
            view.setLayoutParams(layoutparams);
        }
        // specialRow is null when the special row is off screen, and then no clamp applies. Rows
        // below the special row are kept under its bottom plus the divider; rows above it stay
        // fully above its top.
        if (specialRow != null)
            if (floatPosition > specialIndex)
            {
                int minY = dividerHeight + specialRow.getBottom();
                if (floatPoint.y < minY)
                    floatPoint.y = minY;
            } else
            {
                int maxY = specialRow.getTop() - dividerHeight - view.getHeight();
                if (floatPoint.y > maxY)
                    floatPoint.y = maxY;
            }
    }

    DragSortListView listView;
    private ChannelAdapter adapter;
    private int floatHeight;
    private int floatPosition;
    final SidebarLeftMenuFragment fragment;
    private int specialIndex;
}
