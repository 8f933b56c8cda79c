// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.YAxis: a vertical axis
// (the chart has a left and a right one).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
