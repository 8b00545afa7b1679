// Stand-in for the list-visibility library: the same row type for a second list.
package com.waynell.videolist.visibility.items;

import android.view.View;

public interface ListItem1 {
    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
