/*
 * Contract for a tab page: react to a menu item click and hand back the BaseFragment behind the
 * listener.
 */
package com.jalvator.express.tab;

public interface ITabClickListener {
    public void onMenuItemClick();
    public BaseFragment getFragment();
}
