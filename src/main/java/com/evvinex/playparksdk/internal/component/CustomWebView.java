/*
 * Extends WebView so it pauses itself when its window becomes GONE, resumes when it becomes
 * VISIBLE, and destroys itself on detach only if it was last GONE. Pinch zoom stays enabled while
 * the on-screen zoom buttons are hidden. On Honeycomb and later the settings do this; on older
 * platforms the zoom controller is fetched reflectively and hidden on each touch.
 */
package com.evvinex.playparksdk.internal.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class CustomWebView extends WebView {
    public static final String LOG_TAG = "CustomWebView";

    /**
     * Set on GONE and cleared on VISIBLE. onDetachedFromWindow tears the view down only while this
     * is true, so a view detached while still visible is not destroyed.
     */
    private boolean _isGone = false;
    private ZoomButtonsController _zoomController = null;

    public CustomWebView(Context context) {
        super(context);
        disableControls();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableControls();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableControls();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            try {
                // Looked up reflectively, and any failure to find or invoke the method is
                // swallowed, so pauseTimers below still runs.
                Method method = WebView.class.getMethod("onPause");
                method.invoke(this);
            } catch (Exception e) {
            }
            // pauseTimers acts on every WebView in the process, not just this one, so the
            // resumeTimers call on VISIBLE is what undoes it.
            pauseTimers();
            _isGone = true;
        } else if (visibility == View.VISIBLE) {
            try {
                Method method = WebView.class.getMethod("onResume");
                method.invoke(this);
            } catch (Exception e) {
            }
            resumeTimers();
            _isGone = false;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (_isGone) {
            try {
                // The clients are cleared and the child views removed before destroy, and any
                // exception from this teardown is ignored.
                setWebViewClient(null);
                setWebChromeClient(null);
                removeAllViews();
                destroy();
            } catch (Exception e) {
            }
        }
    }

    @SuppressLint("NewApi")
    private void disableControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setBuiltInZoomControls(true);
            getSettings().setDisplayZoomControls(false);
        } else {
            getControlls();
        }
    }

    /**
     * Stays null if the reflective lookup fails, in which case onTouchEvent has no controller to
     * hide.
     */
    private void getControlls() {
        try {
            Method method = WebView.class.getMethod("getZoomButtonsController");
            _zoomController = (ZoomButtonsController) method.invoke(this);
        } catch (Exception e) {
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        if (_zoomController != null) {
            _zoomController.setVisible(false);
        }
        // Reports every touch as consumed, whatever super returned, so parent views never receive
        // it.
        return true;
    }
}
