/*
 * Runs on the WebView's thread to read page-element rectangles through JavaScript and hand them to
 * a thread waiting on a shared latch. run checks that the script can execute, then evaluates it;
 * the callback turns the returned string into Android Rects. Those are parsed by Gson, passed
 * through the density scaling from WebElementRects, then shifted by the view's location. The list
 * goes into the shared ObjectRef, and the latch is released on the early-exit path and after a
 * completed parse.
 */
package com.cyvazo.sdk.smartlook.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvazo.sdk.smartlook.analytics.view.utils.RectUtils;
import com.cyvazo.sdk.smartlook.analytics.view.utils.ViewUtils;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

final class ElementRectsTask implements Runnable {
    final CountDownLatch latch;
    final Ref.ObjectRef result;
    final WebView webView;

    @Override
    public final void run() {
        WebSettings settings = this.webView.getSettings();
        Intrinsics.checkExpressionValueIsNotNull(settings, "webView.settings");
        // evaluateJavascript needs KitKat, and with scripts disabled there is nothing to run; both
        // cases release the latch at once, leaving whatever list the caller already put in result.
        if (!settings.getJavaScriptEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.latch.countDown();
            return;
        }
        View view = this.webView;
        // Read before the script runs and captured by the callback for the final offset.
        Point location = ViewUtils.getLocation(view);
        // Collects the client rects of inputs and ".smartlook-hide" elements as a JSON array.
        this.webView.evaluateJavascript("(function () {\n    return JSON.stringify(\n        Array.from(document.querySelectorAll('.smartlook-hide,input:not([type=\"button\"]):not([type=\"submit\"])')).map(function (element) {\n            return element.getBoundingClientRect()\n        })\n    )\n})()", new ValueCallback<String>() {
            @Override
            public final void onReceiveValue(String value) {
                parseRects(value);
            }

            public final void parseRects(String stringifyJson) {
                Intrinsics.checkExpressionValueIsNotNull(stringifyJson, "stringifyJson");

                // The stringified JSON comes back as a quoted JS string, e.g. "[{\"x\":1}]";
                // dropping every \" and then every remaining quote gives [{x:1}], whose unquoted
                // names Gson's lenient parsing still reads.
                String json = StringsKt.replace(StringsKt.replace(stringifyJson, "\\\"", "", false), "\"", "", false);

                Type type = new TypeToken<List<WebElementRects.BoundingClientRect>>() { }.getType();

                Ref.ObjectRef result = ElementRectsTask.this.result;

                Object objFromJson = new Gson().fromJson(json, type);

                Intrinsics.checkExpressionValueIsNotNull(objFromJson, "Gson().fromJson<List<Bou\u2026ntRect>>(validJson, type)");

                Iterable<WebElementRects.BoundingClientRect> parsed = (Iterable) objFromJson;

                Collection<Rect> rects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parsed, 10));

                for (WebElementRects.BoundingClientRect boundingClientRect : parsed) {
                    rects.add(boundingClientRect.toRect());
                }

                // The scaling and offset stages pass the same Rect instances into new lists, and
                // offset changes each one in place; order and count follow the parsed array.
                Collection<Rect> scaledRects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rects, 10));

                for (Rect rect : rects) {

                    RectUtils.scale(rect, WebElementRects.densityOf(WebElementRects.instance));

                    scaledRects.add(rect);
                }

                Collection<Rect> offsetRects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(scaledRects, 10));

                for (Rect rect : scaledRects) {

                    // For example, a scaled rect at left 20 in a view located at x 100 ends at
                    // left 120.
                    rect.offset(location.x, location.y);

                    offsetRects.add(rect);
                }

                result.element = offsetRects;

                // Released only after result.element is set, so the waiting thread sees the finished
                // list.
                ElementRectsTask.this.latch.countDown();
            }
        });
    }

    ElementRectsTask(WebView webView, CountDownLatch countDownLatch, Ref.ObjectRef result) {
        this.webView = webView;
        this.latch = countDownLatch;
        this.result = result;
    }
}
