/*
 * Boots the app with native graphics so that drawing produces real pixels, then reads back which
 * native modules and view managers the React context registered. Widgets are placed through the
 * shadow AppWidgetManager and reduced to a flat text of their visible texts and images. Every
 * saved image is rendered at a fixed 480x360. Nothing is asserted, so the run fails only on an
 * exception, such as a missing view id or an unwritable output path.
 */
package com.entrance_guard;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;

import appwidget.MultipleAppWidget;
import appwidget.SingleAppWidget;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, with Robolectric as the Android host: run with mvn -B test -Dtest=Launch. Android
 * creates MainApplication from the manifest; this launches MainActivity, places both widgets,
 * prints what runs and what the widgets show, and saves PNGs of them under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext reactContext = MainApplication.getInstance().getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        System.out.println("native modules: " + reactContext.getNativeModules().keySet());
        System.out.println("view managers: " + reactContext.getViewManagers().keySet());
        // The decor view covers the whole window, so the image shows the activity as launched.
        save(activity.getWindow().getDecorView(), "launch-activity");

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        // createWidget takes the provider class and its layout and returns an id, which getViewFor
        // then turns into the inflated widget view.
        int multiple = shadowOf(appWidgetManager).createWidget(MultipleAppWidget.class, R.layout.widget_main);
        int single = shadowOf(appWidgetManager).createWidget(SingleAppWidget.class, R.layout.single_widget_main);
        View multipleView = shadowOf(appWidgetManager).getViewFor(multiple);
        View singleView = shadowOf(appWidgetManager).getViewFor(single);
        System.out.println("multi-device widget shows:" + describe(multipleView));
        System.out.println("single-device widget shows:" + describe(singleView));
        save(multipleView, "launch-widget-multiple");
        save(singleView, "launch-widget-single");
    }

    /**
     * Walks the tree depth-first and concatenates the pieces. An invisible view drops its whole
     * subtree, a TextView yields its text, and an ImageView yields its id's entry name. For
     * example, a visible layout holding a TextView "On" gives ` [text "On"]`.
     */
    private static String describe(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return " [text \"" + ((TextView) view).getText() + "\"]";
        }
        if (view instanceof ImageView) {
            // An ImageView without an id would make this lookup throw.
            return " [image " + view.getResources().getResourceEntryName(view.getId()) + "]";
        }
        StringBuilder shown = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    private static void save(View view, String name) throws Exception {
        // EXACTLY specs force 480x360 whatever the layout asks for, so the laid-out view matches
        // the bitmap size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 360);
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; opening fails if target/ does not exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }
}
