// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): up to three linked wheels (ids options1, options2, options3 in the
// custom layout); returnData() reports the selected indices; only the members this app calls.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView[] wheels;
    private List<? extends T> items1;
    private List<? extends List<? extends T>> items2;
    private List<? extends List<? extends List<? extends T>>> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheels = findWheels("options1", "options2", "options3");
        wheels[0].setOnItemSelectedListener(index -> refresh(1));
        wheels[1].setOnItemSelectedListener(index -> refresh(2));
        onLayoutReady();
    }

    public void setPicker(List<? extends T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        wheels[1].setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        wheels[0].setAdapter(new ArrayWheelAdapter<>(items1));
        refresh(1);
    }

    /** Fills the wheels after level-1 from the selections above them, keeping their index where it still fits. */
    private void refresh(int fromLevel) {
        int i1 = wheels[0].getCurrentItem(), i2;
        if (fromLevel <= 1) {
            wheels[1].setAdapter(new ArrayWheelAdapter<>(items2 == null ? Collections.<T>emptyList() : at(items2, i1)));
        }
        i2 = wheels[1].getCurrentItem();
        List<? extends List<? extends T>> third = items3 == null ? null : at(items3, i1);
        wheels[2].setAdapter(new ArrayWheelAdapter<>(third == null ? Collections.<T>emptyList() : at(third, i2)));
    }

    private static <E> E at(List<E> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setCurrentItem(option1);
        refresh(1);
        wheels[1].setCurrentItem(option2);
        refresh(2);
        wheels[2].setCurrentItem(option3);
    }

    /** Reports the selected index of each wheel to the OnOptionsSelectListener. */
    public void returnData() {
        if (options.optionsSelectListener != null) {
            // The last argument is always null here, whereas the library passes the view that was
            // clicked.
            options.optionsSelectListener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), null);
        }
    }
}
