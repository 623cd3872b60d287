/*
 * Robolectric tests of the start-up database check as MainActivity shows it. Each test sets a
 * service condition, launches the activity and checks the latest dialog with assertDialog. The
 * conditions are: no network, a "failed" answer, a download address that gives 404, a recent
 * lastUpdateTime, or the normal backend. FixedAnswer points the ws.url system property at a local
 * HTTP server that returns one fixed SOAP answer and counts checkDBVersion calls. Tests that
 * create one stop it at the end.
 */
package cyrivan.itdivision.binusmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.module.CheckVersionModule;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The branches of CheckVersionModule, as MainActivity shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest extends WithBackend {

    @Test
    public void offlineWithoutDbOffersToClose() throws Exception {
        networkOff(RuntimeEnvironment.getApplication());
        launch(new Intent());
        assertDialog("Internet Connection.", "Cannot initialize, please connect to the internet.", "Close App");
    }

    @Test
    public void failedAnswerWithoutDbOffersToClose() throws Exception {
        FixedAnswer service = new FixedAnswer("failed");
        launch(new Intent());
        // A "failed" answer with no database yet leads to the Close App dialog rather than a
        // retry.
        assertDialog("Incorrect Version", "Cannot update, please check your DB Version.", "Close App");
        service.stop();
    }

    @Test
    public void downloadErrorOffersRetryThatChecksAgain() throws Exception {
        // null makes the answer point to /missing, which the handler serves as 404, so the
        // database download fails.
        FixedAnswer service = new FixedAnswer(null);
        launch(new Intent());
        // Exactly one version check is expected during start-up.
        assertEquals(1, service.calls.get());
        AlertDialog dialog = assertDialog("Download failed", "Failed to update DB. Please try again later", "Retry");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.settle();
        // Retry must run the check again, raising the count to 2 and showing a new dialog in place
        // of the clicked one.
        assertEquals(2, service.calls.get());
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        service.stop();
    }

    @Test
    public void dbYoungerThanADayIsNotChecked() throws Exception {
        MainActivity first = launch(new Intent());
        // A lastUpdateTime of now puts the next start inside the one-day window.
        first.getSharedPreferences(CheckVersionModule.class.getName(), Context.MODE_PRIVATE).edit()
                .putLong("lastUpdateTime", System.currentTimeMillis()).commit();
        FixedAnswer service = new FixedAnswer("failed");
        MainActivity second = launch(new Intent());
        // Zero checks mean the "failed" answer is never seen, and the home page loads as normal.
        assertEquals(0, service.calls.get());
        assertEquals(backend.base() + "/page/home", shadowOf((WebView) second.findViewById(R.id.webview1)).getLastLoadedUrl());
        service.stop();
    }

    @Test
    public void sameVersionFetchesIconsOnly() throws Exception {
        MainActivity first = launch(new Intent());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SQLiteDownloadedDB.getFile(first).getPath(), null, 0);
        // A row written straight into the downloaded file lets the test see whether the relaunch
        // replaced the database.
        db.execSQL("INSERT INTO MSBLOCKEDADS VALUES ('99', 'kept', '')");
        db.close();

        launch(new Intent());
        SQLiteDownloadedDB downloaded = new SQLiteDownloadedDB(first);
        downloaded.open();
        // The row must still be there after the relaunch, so the database file was kept.
        assertTrue(downloaded.getBlockedAds().contains("kept"));
        downloaded.close();
        long lastUpdate = first.getSharedPreferences(CheckVersionModule.class.getName(), Context.MODE_PRIVATE)
                .getLong("lastUpdateTime", 0);
        // lastUpdateTime must have been rewritten within the last minute by the relaunch.
        assertTrue(System.currentTimeMillis() - lastUpdate < 60000);
    }

    private static AlertDialog assertDialog(String title, String message, String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    /**
     * A SOAP service at ws.url giving one answer to every call (null: a database address that is
     * not found), counting the version checks.
     */
    static class FixedAnswer implements HttpHandler {
        /**
         * Counts only requests whose body contains checkDBVersion; other SOAP calls get the same
         * answer but are not counted.
         */
        final AtomicInteger calls = new AtomicInteger();
        private final HttpServer server;
        private final String answer;

        FixedAnswer(String answer) throws IOException {
            // Port 0 lets the system choose a free port, read back on the next lines through
            // getAddress().
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            server.start();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            this.answer = answer != null ? answer : base + "/missing#" + base + "/icons/";
            // Changes the service address the app reads for the rest of the test.
            System.setProperty("ws.url", base + "/ws");
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            byte[] body = new byte[0];
            if (exchange.getRequestURI().getPath().equals("/ws")) {
                // The \A delimiter makes next() return the whole request body as one token.
                if (new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().contains("checkDBVersion")) {
                    calls.incrementAndGet();
                }
                body = ("<Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body><answer xmlns=\"\">"
                        + "<return>" + answer + "</return></answer></Body></Envelope>").getBytes("UTF-8");
            }
            // Any path other than /ws gets 404 with length -1, which HttpServer takes as no body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the body stream completes the exchange.
            out.close();
        }

        void stop() {
            server.stop(0);
        }
    }
}
