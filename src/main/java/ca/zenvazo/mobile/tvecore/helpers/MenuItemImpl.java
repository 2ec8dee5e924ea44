/*
 * Provides a bare ActionMenuItem with no context, ids, order or title, to be passed where code
 * expects a menu item.
 */
package ca.zenvazo.mobile.tvecore.helpers;

import android.support.v7.view.menu.ActionMenuItem;

/**
 * A menu item with nothing behind it, for handing a made-up selection to onOptionsItemSelected;
 * subclasses override what they need, e.g. getItemId().
 */
public class MenuItemImpl extends ActionMenuItem {

    public MenuItemImpl() {
        super(null, 0, 0, 0, 0, null);
    }
}
