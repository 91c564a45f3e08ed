/*
 * Declares a callback that receives the integer id of a clicked slide-menu item.
 */
package com.dorneRa.custom;

public interface SlideMenuInterface
{

    public interface OnSlideMenuItemClickListener
    {
        public void onSlideMenuItemClick( int itemId ) ;
    }
}
