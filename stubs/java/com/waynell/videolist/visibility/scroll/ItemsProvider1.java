// Stand-in for the list-visibility library: the same for a second list.
package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem1;

public interface ItemsProvider1 {
    ListItem1 getListItem(int position);

    int listItemSize();
}
