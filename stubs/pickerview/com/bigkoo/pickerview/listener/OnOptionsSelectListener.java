// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): receives the picked index of each wheel.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
