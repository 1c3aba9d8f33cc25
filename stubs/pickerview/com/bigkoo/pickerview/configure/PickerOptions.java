// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): the settings a builder hands to its picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;
    public int layoutRes;
    public CustomListener customListener;
    public boolean isDialog;
    public boolean cancelable = true;
    public int textSizeContent = 18; // dp
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = new String[6];
    public int[] xOffset = new int[6];
    public float lineSpacingMultiplier = 1.6f;
    public boolean isCenterLabel = true;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public boolean alphaGradient;
    public int itemsVisibleCount = 9;
    public int dividerColor = 0xFFD5D5D5;
    public Calendar date, startDate, endDate;

    /**
     * The library's constructor takes a picker type and has the context set afterwards, while this
     * stub takes the context directly and keeps no type.
     */
    public PickerOptions(Context context) {
        this.context = context;
    }
}
