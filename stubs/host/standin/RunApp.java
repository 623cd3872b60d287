/*
 * The start of the app on this host, where Robolectric stands in for the Android device. It
 * starts the backend stand-in and points ws.url at it, registers the calendar provider's
 * stand-in, launches MainActivity as the launcher does (with an optional "url" extra, from -Durl=...), lets
 * the main looper and the background work settle, prints what the screen shows and writes
 * target/screen.png. Run by the README's start command; not part of the default test run.
 */
package standin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.MainActivity;
import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.model.Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("ws.url", backend.url());
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("url") != null) {
            intent.putExtra("url", System.getProperty("url"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        System.out.println(screen(activity));
        screenshot(activity, new File("target/screen.png"));
        backend.stop();
    }

    /**
     * Runs the main looper until it, and the AsyncTask pool, have been idle for a while.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 60000;
        while (System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(50));
            long now = System.currentTimeMillis();
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !looper.isIdle()) {
                quietSince = now;
            } else if (now - quietSince > 500) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * What the screen shows: the open dialog, the latest toast, the title, the web view's URL and
     * the side menu's entries by group.
     */
    public static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog instanceof AlertDialog) {
            out.append("dialog: ").append(shadowOf((AlertDialog) dialog).getTitle())
                    .append(" | ").append(shadowOf((AlertDialog) dialog).getMessage());
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    out.append(" [").append(button.getText()).append("]");
                }
            }
            out.append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append("title: ").append(((TextView) activity.findViewById(R.id.txtTitle)).getText()).append('\n');
        out.append("web view: ").append(shadowOf((WebView) activity.findViewById(R.id.webview1)).getLastLoadedUrl()).append('\n');
        out.append("side menu: ").append(sideMenu(activity));
        return out.toString();
    }

    /**
     * The side menu's entries by the adapter's groups, for example
     * "GUEST: HOME, NEWS | SIGN IN: | NATIVE: NOTIFICATION, LOGOUT".
     */
    public static String sideMenu(MainActivity activity) {
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        String[] groups = {"GUEST", "SIGN IN", "NATIVE"};
        StringBuilder out = new StringBuilder();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            out.append(g == 0 ? "" : " | ").append(groups[g]).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.append(c == 0 ? " " : ", ").append(((Menu) adapter.getChild(g, c)).getName());
            }
        }
        return out.toString();
    }

    /**
     * Draws the side menu's panel and, beside it, the activity's window with a dialog's window over
     * it, into a PNG file.
     */
    public static void screenshot(MainActivity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        View menu = (View) activity.findViewById(R.id.expandableListView).getParent();
        Bitmap bitmap = Bitmap.createBitmap(menu.getWidth() + root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        menu.draw(canvas);
        canvas.translate(menu.getWidth(), 0);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View view = dialog.getWindow().getDecorView();
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        FileOutputStream os = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }
}
