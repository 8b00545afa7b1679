// Stand-in for the list-visibility library's calculator: called while a list scrolls, it finds
// the row most in view, deactivates the row active before and activates the new one, or the same
// one afresh after activateAgain().
package com.waynell.videolist.visibility.calculator;

import android.view.View;
import android.widget.ListView;

import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.items.ListItem1;
import com.waynell.videolist.visibility.scroll.ItemsProvider;
import com.waynell.videolist.visibility.scroll.ItemsProvider1;

public class ListItemsVisibilityCalculator {
    private final ListView listView;
    private ItemsProvider provider;
    private ItemsProvider1 provider1;
    private int activePosition = -1;
    private boolean again;

    public ListItemsVisibilityCalculator(ListView listView, ItemsProvider provider) {
        this.listView = listView;
        this.provider = provider;
    }

    public ListItemsVisibilityCalculator(ListView listView, ItemsProvider1 provider1) {
        this.listView = listView;
        this.provider1 = provider1;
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
            if (child.getHeight() == 0 || !isItem(position))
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
        if (old != null && isItem(activePosition)) {
            if (provider != null)
                provider.getListItem(activePosition).deactivate(old, activePosition);
            else
                provider1.getListItem(activePosition).deactivate(old, activePosition);
        }
        activePosition = best;
        if (provider != null)
            provider.getListItem(best).setActive(viewAt(best), best);
        else
            provider1.getListItem(best).setActive(viewAt(best), best);
    }

    private boolean isItem(int position) {
        ListItem item = provider != null ? provider.getListItem(position) : null;
        ListItem1 item1 = provider1 != null ? provider1.getListItem(position) : null;
        return item != null || item1 != null;
    }

    private View viewAt(int position) {
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }
}
