// Stand-in for RapidFloatingActionButton (com.wangjie.rapidfloatingactionbutton; the served rfab
// lacks this listener): told after each tap on the button, once the menu has opened or closed.
package com.wangjie.rapidfloatingactionbutton.listener;

public interface OnRapidClickListener {

    void onRFABClick();
}
