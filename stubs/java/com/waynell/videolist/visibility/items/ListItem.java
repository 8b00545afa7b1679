// Stand-in for the list-visibility library: a row that can be made the active one.
package com.waynell.videolist.visibility.items;

import android.view.View;

public interface ListItem {
    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
