/*
 * Pairs a View with an attached flag and an integer state, which start as false and 0.
 */
package app.ui.view;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * 视图状态
 */
public final class ViewState {

    /**
     * 当前视图
     */
    @NonNull
    public final View view;

    public boolean attached = false;

    public int state = 0;

    public ViewState(StatefulView context) {
        // This cast throws ClassCastException if the StatefulView passed in is not a View.
        this.view = (View) context;
    }

}
