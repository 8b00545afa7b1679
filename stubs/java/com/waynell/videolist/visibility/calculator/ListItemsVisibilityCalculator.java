// Stand-in for the list-visibility library's calculator: called while a list scrolls, it finds
// the row most in view, deactivates the row active before and activates the new one, or the same
// one afresh after activateAgain().
package com.waynell.videolist.visibility.calculator;

import android.view.View;
import android.widget.ListView;

import com.waynell.videolist.visibility.scroll.ItemsProvider;

public class ListItemsVisibilityCalculator {
    private final ListView listView;
    private final ItemsProvider provider;
    private int activePosition = -1;
    private boolean again;

    public ListItemsVisibilityCalculator(ListView listView, ItemsProvider provider) {
        this.listView = listView;
        this.provider = provider;
    }

    /** Makes the next onScrolled() activate the row most in view even if it is the active one. */
    public void activateAgain() {
        again = true;
    }

    public void onScrolled() {
        int best = -1;
        float bestPart = 0;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            int position = listView.getFirstVisiblePosition() + i;
            if (child.getHeight() == 0 || provider.getListItem(position) == null)
                continue;
            int visible = Math.min(child.getBottom(), listView.getHeight()) - Math.max(child.getTop(), 0);
            float part = visible / (float) child.getHeight();
            if (part > bestPart) {
                bestPart = part;
                best = position;
            }
        }
        if (best < 0 || best == activePosition && !again)
            return;
        again = false;
        View old = viewAt(activePosition);
        if (old != null && provider.getListItem(activePosition) != null)
            provider.getListItem(activePosition).deactivate(old, activePosition);
        activePosition = best;
        provider.getListItem(best).setActive(viewAt(best), best);
    }

    private View viewAt(int position) {
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }
}
