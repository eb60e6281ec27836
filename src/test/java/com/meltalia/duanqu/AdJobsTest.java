package com.meltalia.duanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.es.view.AdDialog;
import com.es.view.AppDetailDialog;
import com.es.view.DialogConfig;
import com.es.view.LandingPageDialog;
import com.es.view.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs I: the app-recommendation module com.es, reached from the settings screen. */
public class AdJobsTest extends JobTest {

    /**
     * Set by openWall and read by started; it is null until openWall runs.
     */
    private Activity wall;

    /** Settings → "app recommendations": the wall, once its first page of promoters shows. */
    private ListView openWall() {
        SettingActivity settings = open(SettingActivity.class, new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.apply_tuijian).performClick();
        wall = follow(settings);
        ListView list = wall.findViewById(R.id.list);
        // 7 + 1 is seven promoters plus the footer row, which getCount includes. Waiting on the
        // count keeps rows from being read before the first page arrives.
        waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7 + 1);
        return list;
    }

    private static String title(ListView list, int row) {
        // Builds the row view afresh from the adapter instead of reading a visible child, so a row
        // can be read whether or not it is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.exchange_name)).getText().toString();
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        // A lambda can only capture effectively final locals, so the intent is carried out through
        // a one-element array. getNextStartedActivity consumes the intent, so each call returns
        // the next one.
        waitUntil("an activity started", () -> (next[0] = shadowOf(wall).getNextStartedActivity()) != null);
        return next[0];
    }

    private int id(String name) {
        // Resolves an id from its name at run time and returns 0 if the package has no such id.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** I1: the wall shows the first page of promoters; scrolling to the footer loads the next. */
    @Test
    public void recommendationWallShowsPromotersAndPagesOnScroll() {
        ListView list = openWall();
        assertEquals("Stand-in app 1", title(list, 0));
        waitUntil("the impression report", () -> server.state.adReports.size() == 1);
        // The first page is reported once as an impression, with action_type "0".
        assertEquals("0", server.state.adReports.get(0).get("action_type"));

        scrollToFooter(list);
        // 10 + 1: the second page brings the total to ten promoters plus the footer.
        waitUntil("the next page", () -> list.getAdapter().getCount() == 10 + 1);
        assertEquals("Stand-in app 10", title(list, 9));

        scrollToFooter(list);
        TextView footer = wall.findViewById(R.id.exchange_banner_more_txt);
        // A third scroll finds no more pages, so the footer text becomes back-to-top. Tapping the
        // footer's parent row returns the list to position 0 once the looper drains.
        waitUntil("the end of the list", () -> footer.getText().toString().equals(app.getString(R.string.exchange_back_to_top)));
        ((View) footer.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** The list scrolled to its last row (the footer) and come to rest. */
    private static void scrollToFooter(ListView list) {
        // Selecting the last index brings the footer into view. The shadow's scroll listener is
        // then told the scroll came to rest, because setSelection alone does not report an idle
        // scroll state.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** I2: a second visit shows the stored first page at once, then stores a fresh one. */
    @Test
    public void secondVisitServesStoredFirstPageThenRefreshesIt() {
        openWall();
        waitUntil("the impression report", () -> server.state.adReports.size() == 1);
        // The sid of the first report marks the first page served. The second visit must report
        // the same sid, and the stored PAGE_1 must later stop containing it.
        String sid = server.state.adReports.get(0).get("sid");

        openWall();
        waitUntil("the second impression report", () -> server.state.adReports.size() == 2);
        assertEquals(sid, server.state.adReports.get(1).get("sid"));
        SharedPreferences stored = app.getSharedPreferences("EXCHANGE_PRELOAD_ADS__1", 0);
        // The sid is wrapped in quotes so that it only matches as a whole JSON string value, not
        // as part of a longer one.
        waitUntil("the refreshed first page", () -> !stored.getString("PAGE_1", "").contains("\"" + sid + "\""));
    }

    /** I3: a promoter linking sdk://apps opens the full-screen list of that slot. */
    @Test
    public void sdkLinkOpensFullScreenList() {
        ListView wallList = openWall();
        wallList.getChildAt(4).performClick();
        AdDialog dialog = (AdDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The main looper is advanced by a second so that the dialog's delayed posts run before
        // its list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = dialog.findViewById(id("exchange_list"));
        waitUntil("the dialog's first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7 + 1);
        assertEquals("Stand-in app 1", title(list, 0));
        waitUntil("its impression report", () -> server.state.adReports.size() == 2);
        // The dialog's own impression report is told apart from the wall's by slot_id "apps".
        assertTrue(server.state.adReports.stream().anyMatch(r -> "apps".equals(r.get("slot_id"))));

        dialog.findViewById(id("exchange_close")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    /** I3: without a network the sdk:// link only says so. */
    @Test
    public void sdkLinkWithoutNetworkSaysSo() {
        ListView list = openWall();
        // The permission is granted and the active network cleared so that the module sees no
        // connection. The sdk row then only toasts and opens no AdDialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        list.getChildAt(4).performClick();
        assertEquals(app.getString(R.string.exchange_network_break_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AdDialog);
    }

    /** I4: a promoter's download button asks first; OK downloads the app and hands it to the installer. */
    @Test
    public void downloadDialogDownloadsAppForInstaller() throws Exception {
        ListView list = openWall();
        // Row 0's action button, not the row itself, opens the details dialog.
        list.getChildAt(0).findViewById(R.id.exchange_ad_action_btn).performClick();
        AppDetailDialog dialog = (AppDetailDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.exchange_appname)).getText().toString().endsWith("Stand-in app 1"));

        dialog.findViewById(R.id.exchange_ok).performClick();
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer may not open the app's files by path: it reads the package it is granted.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Reading the data URI through the content resolver checks that the granted URI serves the
        // downloaded bytes, which here are the text the test server returns for app1.apk.
        assertEquals("stand-in app app1.apk", new String(app.getContentResolver().openInputStream(install.getData()).readAllBytes(), "UTF-8"));
        waitUntil("the impression, click and download reports", () -> server.state.adReports.size() == 3);
        // Three reports are expected, for impression, click and download, and one of them must
        // carry action_type "3".
        assertTrue(server.state.adReports.stream().anyMatch(r -> "3".equals(r.get("action_type"))));
    }

    /** I4: taps open an installed app, a landing page and a browser link. */
    @Test
    public void tapsOpenInstalledAppLandingPageAndBrowser() {
        ComponentName installed = new ComponentName("com.standin.app2", "com.standin.app2.Main");
        // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report
        // app2 as installed and launchable, so tapping its row starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        ListView list = openWall();

        list.getChildAt(1).performClick();
        assertEquals(installed, started().getComponent());

        list.getChildAt(2).findViewById(R.id.exchange_ad_action_btn).performClick();
        LandingPageDialog landing = (LandingPageDialog) ShadowDialog.getLatestDialog();
        WebView page = landing.findViewById(id("exchange_webview"));
        // Row 2's button opens a landing-page dialog whose WebView loads the page under the
        // server's base URL.
        assertEquals(server.baseUrl() + "/files/ad3.html", shadowOf(page).getLastLoadedUrl());

        list.getChildAt(3).performClick();
        Intent browse = started();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(server.baseUrl() + "/files/ad4.html", browse.getDataString());
    }

    /** I4: WebViewActivity (nothing in the app starts it) shows a page; its bar goes back, reloads and closes. */
    @Test
    public void webViewActivityBrowsesWithItsActionBar() {
        // Two server files serve as the first page and the link target; only their URLs matter.
        String first = server.baseUrl() + "/files/head.png", second = server.baseUrl() + "/files/cover.png";
        WebViewActivity activity = open(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("configs", new DialogConfig()).putExtra("url_key", first));
        WebView web = activity.findViewById(id("webView"));
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        View back = activity.findViewById(id("exchange_pre"));

        // Robolectric's WebView does not navigate, so page loads and history are pushed by hand.
        // The load callbacks hide the loading view, and pushing both URLs leaves a back entry but
        // no forward one, so next is not clickable.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, second); // a link tapped
        shadowOf(web).pushEntryToHistory(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(id("exchange_loading_view")).getVisibility());
        assertFalse(activity.findViewById(id("exchange_next")).isClickable());
        // Back returns to the first page, refresh must reload exactly once, and cancel finishes
        // the activity.
        back.performClick();
        assertEquals(first, web.getOriginalUrl());
        activity.findViewById(id("exchange_reflesh")).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        activity.findViewById(id("exchange_cancel")).performClick();
        assertTrue(activity.isFinishing());
    }
}
