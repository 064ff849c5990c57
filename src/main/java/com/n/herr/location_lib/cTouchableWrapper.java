/*
 * Passes every touch event that reaches this FrameLayout to a registered iTouchMap listener, then
 * dispatches it to the children as usual.
 */
package com.n.herr.location_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class cTouchableWrapper extends FrameLayout {
    iTouchMap touchMap;

    public cTouchableWrapper(@NonNull Context context) {
        super(context);
    }

    public cTouchableWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public cTouchableWrapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (touchMap != null) {

            // md is always true here; the listener only observes, and super still dispatches, so
            // children get every event.
            touchMap.touchMapMove(true, event);
        }

        return super.dispatchTouchEvent(event);
    }

    public void connectTouchMap(iTouchMap t){
        touchMap = t;
    }


    public interface iTouchMap {

        void touchMapMove(boolean md, MotionEvent event);
    }

}
