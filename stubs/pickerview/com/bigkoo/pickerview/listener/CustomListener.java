// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): called with the inflated custom layout to wire its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
