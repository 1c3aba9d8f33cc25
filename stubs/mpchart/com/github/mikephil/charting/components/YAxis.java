// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): a vertical (left or right) axis; only the members this app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
