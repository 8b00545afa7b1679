// Stand-in for the list-visibility library: finds the row at a list position.
package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem;

public interface ItemsProvider {
    ListItem getListItem(int position);

    int listItemSize();
}
