/*
 * Checks what FrameMasker.collectSensitiveViews returns for a WebView in a laid-out activity. The
 * collection runs on a worker thread. Meanwhile the test thread idles the main looper and answers
 * the WebView's evaluated script with one element's rectangle in CSS pixels. Without a blacklist,
 * the result must be that rectangle scaled by the display density and moved to the WebView's
 * screen position. When WebView is blacklisted, the result is a single whole-view key, and the
 * page is never asked for anything.
 */
package com.cyvazo.sdk.smartlook.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cyvazo.sdk.smartlook.analytics.activity.FrameMasker;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A WebView's sensitive elements, found by the page's script, are masked unless the whole WebView
 * is, as the capture thread collects them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WebViewMaskingTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * WebView.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WebView webView = new WebView(activity);

    /**
     * The WebView is given a fixed 200×200 box so that it has a real size and screen position once
     * the looper has run the layout.
     */
    private Map<FrameMasker.ViewMapKey, Rect> collect(List<Class<?>> blacklistedClasses) throws Exception {
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(webView, new LinearLayout.LayoutParams(200, 200));
        activity.setContentView(layout);
        webView.getSettings().setJavaScriptEnabled(true);
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // The collection runs off the test thread, which stays free to pump the main looper and
        // answer the script while the collection waits for the page's reply.
        Future<Map<FrameMasker.ViewMapKey, Rect>> rects = Executors.newSingleThreadExecutor().submit(
                () -> FrameMasker.INSTANCE.collectSensitiveViews(root, Collections.emptyList(), Collections.emptyList(), blacklistedClasses));
        // The page answers the script with its elements' client rects, in CSS pixels
        for (int i = 0; i < 200 && !rects.isDone(); i++) {
            ShadowLooper.idleMainLooper();
            // The callback stays null until the collection has asked the WebView to evaluate
            // script, and it is answered again each round until the future completes.
            if (shadowOf(webView).getLastEvaluatedJavascriptCallback() != null) {
                shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(
                        "\"[{\\\"x\\\":5,\\\"y\\\":6,\\\"width\\\":20,\\\"height\\\":10,\\\"top\\\":6,\\\"right\\\":25,\\\"bottom\\\":16,\\\"left\\\":5}]\"");
            }
            // The loop gives up after 200 rounds of 10 ms, about two seconds; get() then blocks
            // until the worker returns and rethrows any failure it had.
            Thread.sleep(10);
        }
        return rects.get();
    }

    @Test
    public void elementsOfARecordedWebViewAreMaskedAtTheirScreenPlace() throws Exception {
        Map<FrameMasker.ViewMapKey, Rect> rects = collect(Collections.emptyList());

        int[] location = new int[2];
        webView.getLocationOnScreen(location);
        float density = activity.getResources().getDisplayMetrics().density;
        // At the xhdpi density of 2.0, the CSS rect left 5, top 6, right 25, bottom 16 becomes
        // (10, 12, 50, 32), before it is offset by the WebView's screen location.
        Rect element = new Rect((int) (5 * density), (int) (6 * density), (int) (25 * density), (int) (16 * density));
        element.offset(location[0], location[1]);
        assertEquals(Collections.singletonMap(new FrameMasker.ViewMapKey(webView, 0), element), rects);
    }

    @Test
    public void aBlacklistedWebViewIsMaskedWholeWithoutAskingThePage() throws Exception {
        Map<FrameMasker.ViewMapKey, Rect> rects = collect(Collections.singletonList(WebView.class));

        // Only the key set is compared here, and it must be exactly the WebView with a null second
        // part.
        assertEquals(Collections.singleton(new FrameMasker.ViewMapKey(webView, null)), rects.keySet());
        // No evaluated script shows that the page was not queried for a blacklisted view.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
