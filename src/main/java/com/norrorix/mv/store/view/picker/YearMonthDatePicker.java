/*
 * A DatePicker that hides one field: after the superclass builds its views, each of the four
 * constructors hides the second child of the picker's first child view group. All other behaviour
 * and XML attributes come from DatePicker unchanged. Which field sits at child index 1 depends on
 * the layout the platform inflated for the chosen picker mode.
 */
package com.norrorix.mv.store.view.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 *  android.widget.DatePicker显示年，月，日选项。移除日期选项
 * xml中调用此类
 * <view
 * class="com.norrorix.mv.store.view.picker.YearMonthDatePicker"
 * android:id="@+id/date_picker_view"
 * android:layout_width="match_parent"
 * android:layout_height="wrap_content"
 * android:calendarViewShown="false"
 * android:datePickerMode="spinner"
 * android:scaleX="0.8"
 * android:scaleY="0.8"
 * android:layout_gravity="center_horizontal"
 * android:headerBackground="@null"
 * android:background="@color/white"
 * />
 *
 * 所有属性都可以使用
 */
@SuppressLint("NewApi")
public class YearMonthDatePicker extends DatePicker {

    /**
     * The lookup must come after super, because the children only exist once the superclass is
     * built. If child 0 is not a ViewGroup the cast throws ClassCastException, and if it has fewer
     * than two children getChildAt returns null and the call throws.
     */
    public YearMonthDatePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        viewGroup.getChildAt(1).setVisibility(View.GONE);
    }

    public YearMonthDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        viewGroup.getChildAt(1).setVisibility(View.GONE);
    }

    public YearMonthDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        viewGroup.getChildAt(1).setVisibility(View.GONE);
    }

    public YearMonthDatePicker(Context context) {
        super(context);
        ViewGroup viewGroup = (ViewGroup) this.getChildAt(0);
        viewGroup.getChildAt(1).setVisibility(View.GONE);
    }


}
