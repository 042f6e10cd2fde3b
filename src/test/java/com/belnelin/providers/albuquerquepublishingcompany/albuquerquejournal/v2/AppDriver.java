package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Starts the app as Android does (the Application from the manifest, then the MAIN/LAUNCHER activity, followed to the
 * screens it opens) and reads back what a screen shows. Used by the start launcher and the tests.
 */
public class AppDriver {

    /** Points the app's next start at a temporary copy of the stand-in feed, changed by edit. */
    public static void useFeed(UnaryOperator<String> edit) throws IOException {
        File feed = File.createTempFile("feed", ".json");
        feed.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/feed.json")), StandardCharsets.UTF_8);
        Files.write(feed.toPath(), edit.apply(json).getBytes(StandardCharsets.UTF_8));
        System.setProperty("capi.feed", feed.getPath());
    }

    /** Runs the main looper, giving background work (feed, pages, images) time, until the condition holds. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The launcher activity from the manifest, started with its MAIN/LAUNCHER intent. */
    public static Activity startLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.WeakHashMap<>();

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            org.robolectric.android.controller.ActivityController<?> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to a screen (started by start) from the ones opened over it: it stops, then restarts and resumes. */
    public static void returnTo(Activity activity) {
        controllers.get(activity).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the activity to the next screen it starts, or null when it starts none in time. */
    public static Activity follow(Activity from) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0] == null ? null : start(next[0]);
    }

    /** The launcher followed to the main screen, with the first stories shown. */
    public static NavigationActivity startToMainScreen() {
        return toMainScreen(startLauncher());
    }

    /**
     * The app's link PACKAGE://path opened as Android opens it (a VIEW intent resolved through the manifest), followed
     * to the main screen.
     */
    public static NavigationActivity openLink(String path) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getPackageName() + "://" + path));
        ActivityInfo target = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return toMainScreen(start(intent.setClassName(target.packageName, target.name)));
    }

    /** Follows the activity to the main screen; a screen that finished on the way is closed, as Android closes it. */
    static NavigationActivity toMainScreen(Activity activity) {
        while (activity != null && !(activity instanceof NavigationActivity)) {
            Activity next = follow(activity);
            if (activity.isFinishing()) {
                controllers.get(activity).pause().stop().destroy();
            }
            activity = next;
        }
        NavigationActivity main = (NavigationActivity) activity;
        if (main != null) {
            idleUntil(() -> !storyTitles(main).isEmpty());
        }
        return main;
    }

    /** The main screen on a section of a menu group, once the story shows in its list. */
    public static NavigationActivity section(String group, String section, String story) {
        NavigationActivity main = startToMainScreen();
        tapMenuEntry(main, group);
        idleUntil(() -> menuEntries(main).contains(section));
        tapMenuEntry(main, section);
        idleUntil(() -> storyTitles(main).contains(story));
        return main;
    }

    public static String sectionTitle(Activity activity) {
        return String.valueOf(((TextView) activity.findViewById(R.id.textLeft)).getText());
    }

    /** The list of the menu page that shows now (the last page of the menu's pager). */
    public static ListView visibleMenuList(Activity activity) {
        List<ListView> lists = new ArrayList<>();
        collect(activity.findViewById(R.id.menu_placeholder), ListView.class, lists);
        return lists.isEmpty() ? null : lists.get(lists.size() - 1);
    }

    /** Taps the entry of the menu page that shows now. */
    public static void tapMenuEntry(Activity activity, String entry) {
        ListView list = visibleMenuList(activity);
        int position = menuEntries(activity).indexOf(entry);
        if (position < 0) {
            throw new AssertionError("no menu entry " + entry + " in " + menuEntries(activity));
        }
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entries of the menu page that shows now. */
    public static List<String> menuEntries(Activity activity) {
        List<String> entries = new ArrayList<>();
        ListView list = visibleMenuList(activity);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            entries.add(texts(list.getChildAt(i)));
        }
        return entries;
    }

    /** The titles (R.id.textNews) of the story cells laid out in the content's list. */
    public static List<String> storyTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        List<RecyclerView> lists = new ArrayList<>();
        collect(activity.findViewById(R.id.news_placeholder), RecyclerView.class, lists);
        for (RecyclerView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View title = list.getChildAt(i).findViewById(R.id.textNews);
                if (title instanceof TextView && title.getVisibility() == View.VISIBLE) {
                    titles.add(String.valueOf(((TextView) title).getText()));
                }
            }
        }
        return titles;
    }

    public static String texts(View view) {
        List<TextView> found = new ArrayList<>();
        collect(view, TextView.class, found);
        StringBuilder text = new StringBuilder();
        for (TextView textView : found) {
            if (textView.getVisibility() == View.VISIBLE && textView.getText().length() > 0) {
                text.append(text.length() > 0 ? " " : "").append(textView.getText());
            }
        }
        return text.toString();
    }

    /** The views of that type in the view and below it, in drawing order. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    /** A pull down on the list. The spinner's end of animation (which Robolectric never draws) is delivered by hand. */
    public static void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        int x = swipe.getWidth() / 2;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
        if (!swipe.isRefreshing()) {
            throw new AssertionError("the pull started no refresh");
        }
        try {
            Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (!(swipe.getChildAt(i) instanceof RecyclerView)) {
                    onAnimationEnd.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the story in the list and opens the article screen it starts. */
    public static DetailsActivity openStory(Activity list, String title) {
        tapStory(list, title);
        return (DetailsActivity) start(shadowOf(list).getNextStartedActivity());
    }

    /** Taps the story's cell in the list. */
    public static void tapStory(Activity list, String title) {
        for (RecyclerView recyclerView : find(list.findViewById(R.id.news_placeholder), RecyclerView.class)) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View cellTitle = recyclerView.getChildAt(i).findViewById(R.id.textNews);
                if (cellTitle instanceof TextView && title.contentEquals(((TextView) cellTitle).getText())) {
                    recyclerView.getChildAt(i).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no story " + title + " in " + storyTitles(list));
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
