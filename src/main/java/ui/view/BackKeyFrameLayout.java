/*
 * A FrameLayout that offers each key event to an optional listener first. When the listener
 * returns true the event is consumed; otherwise normal dispatch to the children runs.
 */
package ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * 可监听按键（返回键）的FrameLayout
 */
public class BackKeyFrameLayout extends FrameLayout {
    private DispatchKeyEventListener mDispatchKeyEventListener;

    public interface DispatchKeyEventListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    public BackKeyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener dispatchKeyEventListener) {
        mDispatchKeyEventListener = dispatchKeyEventListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees both down and up events, and any event it returns false for still
        // reaches the children.
        if (mDispatchKeyEventListener != null && mDispatchKeyEventListener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
