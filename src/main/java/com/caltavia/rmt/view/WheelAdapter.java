package com.caltavia.rmt.view;

/**
 * An interface for an adapter that supplies the text shown for each wheel
 * item.
 */
public interface WheelAdapter {

       /**
        * Gets items count
        * @return the count of wheel items
        */
       int getItemsCount();

       /**
        * Gets a string for an item to position in the wheel
        * @param index the item position
        * @return the wheel item text
        */
       String getItem(int index);

       /**
        * Gets maximum label's length
        * @return maximum label's length
        */
       int getMaximumLength();
}
