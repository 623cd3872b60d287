package cyrivan.itdivision.binusmobile.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen activity adjustResize does nothing, so the soft keyboard covers the content.
 * This shrinks the content to the visible part of the window while the keyboard shows.
 */
public class AndroidBug5497Workaround {

	private final View content;
	private int lastVisibleHeight;

	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		ViewGroup contentFrame = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of the content frame is the activity's own layout. So this must run
		// after setContentView.
		content = contentFrame.getChildAt(0);
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				resizeContent();
			}
		});
	}

	private void resizeContent() {
		Rect visible = new Rect();
		content.getWindowVisibleDisplayFrame(visible);
		int visibleHeight = visible.bottom - visible.top;
		// Global layout fires on every pass, including the one requestLayout causes. An unchanged
		// height stops that repeat.
		if (visibleHeight == lastVisibleHeight)
			return;
		lastVisibleHeight = visibleHeight;

		// For example a root 1920 tall with 1100 visible: 820 hidden is more than 480, so the
		// content becomes 1100 tall.
		int fullHeight = content.getRootView().getHeight();
		ViewGroup.LayoutParams params = content.getLayoutParams();
		// More than a quarter of the window hidden means the keyboard is showing
		if (fullHeight - visibleHeight > fullHeight / 4)
			params.height = visibleHeight;
		else
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// Without this the new height would not be applied until some other layout.
		content.requestLayout();
	}
}
