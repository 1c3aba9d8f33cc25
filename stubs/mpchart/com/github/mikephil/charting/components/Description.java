// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): the chart's corner caption (none here); the app only switches it off.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
