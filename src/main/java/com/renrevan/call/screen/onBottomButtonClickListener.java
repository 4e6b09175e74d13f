/*
 * Declares one callback that receives an int index from its caller.
 */
package com.renrevan.call.screen;

public interface onBottomButtonClickListener {
   void onBottomButtonClick(int index);
}
