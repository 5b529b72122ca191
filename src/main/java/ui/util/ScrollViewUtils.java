/*
 * A ScrollView subclass that maps its scroll offset onto a SeekBar kept in a static field, showing
 * the bar once there is something to scroll.
 */
package ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;

/**
 * 日志内容滚动时，用进度条显示滚动位置
 */
public class ScrollViewUtils {

    public static class ObservableScrollView extends ScrollView {
        /**
         * Static, so every instance drives the same bar, which must be set before scrolling.
         */
        private static SeekBar mSeekBar;

        public ObservableScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public static void setScrollViewListener(SeekBar seekBar) {
            mSeekBar = seekBar;
        }

        @Override
        protected void onScrollChanged(int x, int y, int oldx, int oldy) {
            super.onScrollChanged(x, y, oldx, oldy);
            // The scrollable distance; it is 0 or less when the content fits, which skips the
            // update and avoids dividing by zero.
            int range = getChildAt(0).getHeight() - getHeight();
            if (mSeekBar != null && range > 0) {
                mSeekBar.setVisibility(View.VISIBLE);
                // Scales the offset to the bar's maximum: y 150 out of a range of 600, with a max
                // of 100, gives progress 25.
                mSeekBar.setProgress(y * mSeekBar.getMax() / range);
            }
        }
    }
}
