/*
 * Opens the app's web page activity through openWebView messages and inspects it with
 * Robolectric's ShadowWebView on the system WebView under the X5 view. The tests cover the title
 * bar, orientation, fullscreen, the Referer header on first loads and redirects, and the refresh,
 * close, exit and back controls. A last test checks that a message missing keys opens nothing.
 */
package com.raldetia.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldetia.egret.sdk.bjd.WebActivity;
import com.raldetia.egret.sdk.bjd.X5WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppCase {

    private String open(boolean isPortrait, boolean showbar, boolean showClose, String url) {
        return step("openWebView {\"isPortrait\":" + isPortrait + ",\"showbar\":" + showbar + ",\"showClose\":" + showClose
                + ",\"title\":\"Shop\",\"url\":\"" + url + "\",\"referurl\":\"https://ref.example/\"}");
    }

    /** The system WebView that the X5 view runs on here. */
    private android.webkit.WebView view() {
        // The cast holds only when getView returns the system WebView, which shadowOf in page
        // needs.
        return (android.webkit.WebView) ((X5WebView) app.front().findViewById(R.id.webkit_2)).getView();
    }

    private ShadowWebView page() {
        return shadowOf(view());
    }

    @Test
    public void aWebPageOpensWithItsBarTitleAndReferer() throws InterruptedException {
        // boinit is static, so it is reset first so that the wait below sees this launch set it.
        WebActivity.boinit = false;
        String out = open(true, true, false, "https://example.com/pay");
        assertTrue(out, out.startsWith("activity null null ComponentInfo{com.raldetia.egret/com.raldetia.egret.sdk.bjd.WebActivity}"));
        WebActivity web = (WebActivity) app.front();
        assertEquals("Shop", ((TextView) web.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());
        assertTrue((web.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("https://example.com/pay", page().getLastLoadedUrl());
        assertEquals("https://ref.example/", page().getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(view().getSettings().getJavaScriptEnabled());
        // Calling the client directly imitates a link tap; the activity loads the new URL itself
        // and keeps the same Referer.
        page().getWebViewClient().shouldOverrideUrlLoading(view(), "https://example.com/next");
        assertEquals("https://example.com/next", page().getLastLoadedUrl());
        assertEquals("https://ref.example/", page().getLastAdditionalHttpHeaders().get("Referer"));
        // Gives boinit up to 100 rounds of 50 ms, about five seconds, and drains the main looper
        // each round so posted work runs; it must be true before Refresh is pressed.
        for (int i = 0; i < 100 && !WebActivity.boinit; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(WebActivity.boinit);
        step("Refresh");
        assertEquals(1, page().getReloadInvocations());
        // Close tells the game through sdkcmd 12 and returns to MainActivity, while Exit below
        // closes the page without any message.
        assertEquals("sendSdkCmd {\"sdkcmd\":12,\"retjson\":\"limsamjs:exitview\"}\n", step("Close"));
        assertTrue(app.front() instanceof MainActivity);
        open(false, true, false, "https://example.com/pay");
        assertEquals("", step("Exit"));
        assertTrue(app.front() instanceof MainActivity);
    }

    @Test
    public void withoutTheBarOnlyShowCloseShowsClose() {
        open(false, false, false, "");
        View close = app.front().findViewById(R.id.btn_close);
        // Without the bar, the toolbar is GONE, but the close button is only INVISIBLE, so it
        // still takes up its layout space.
        assertEquals(View.GONE, app.front().findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertNull(page().getLastLoadedUrl());
        // isPortrait false leaves the orientation unspecified rather than forcing landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.front().getRequestedOrientation());
        assertEquals("", step("back"));
        assertTrue(app.front() instanceof MainActivity);
        open(false, false, true, "https://example.com/pay");
        assertEquals(View.VISIBLE, app.front().findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void aMessageMissingAKeyOpensNothing() {
        assertEquals("", step("openWebView {\"url\":\"https://example.com/pay\"}"));
        assertTrue(app.front() instanceof MainActivity);
    }
}
