package ru.melvomex.goodapps1;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mikepenz.materialdrawer.Drawer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ru.melvomex.goodapps1.activities.BaseActivity;
import ru.melvomex.goodapps1.activities.MainActivity;
import ru.melvomex.goodapps1.data.StoriesManager;
import ru.melvomex.goodapps1.data.StoriesManagerAccess;
import ru.melvomex.goodapps1.data.Story;
import ru.melvomex.goodapps1.preferences.InAppPreferences;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric with the stub server on loopback, as a device would start it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    static StubServer server;

    /** Started in the test's sandbox, so that its TLS takes the security providers the app's requests take. */
    @Before
    public void startServer() {
        try {
            if (server == null)
                server = StubServer.start(80, 443);
        } catch (IOException alreadyRunning) {
            // another sandbox of this JVM started it
        }
    }

    @Before
    public void forgetLoadedStories() {
        StoriesManagerAccess.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (background work runs on real threads). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out");
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts MainActivity from the launcher intent and waits for the stories and the billing check. */
    protected static MainActivity launch() {
        InAppPreferences.getInstance().init(context());
        InAppPreferences.getInstance().setFullVersionOrderId("");
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> StoriesManager.getInstance().isInitialized() && !StoriesManager.getInstance().isLoading()
                && !InAppPreferences.getInstance().getFullVersionOrderId().isEmpty()
                && activity.findViewById(R.id.mStoriesListView) != null);
        return activity;
    }

    /** A purchase as only the billing flow would record it; tests alone may set it. */
    protected static void setPaid(boolean fullVersion, boolean disableAds) {
        InAppPreferences.getInstance().init(context());
        InAppPreferences.getInstance().setFullVersionPurchased(fullVersion);
        InAppPreferences.getInstance().setDisableAdsPurchased(disableAds);
    }

    /** A field the app keeps to itself (BaseActivity's drawer and item ids, the service's timers). */
    protected static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static Drawer drawer(Activity activity) {
        return (Drawer) field(BaseActivity.class, activity, "mDrawer");
    }

    /** BaseActivity's identifier of a drawer item, named as its DRAWER_ITEM_* field. */
    protected static long drawerItem(String item) {
        return ((Number) field(BaseActivity.class, null, item)).longValue();
    }

    /** A tap on a drawer item, as the drawer reports it. */
    protected static void select(Activity activity, String item) {
        drawer(activity).setSelection(drawerItem(item), true);
        idleFor(100);
    }

    /** The main screen coming back to the front after another activity. */
    protected static void returnTo(MainActivity main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        idleFor(0);
    }

    /** The marks of the loaded stories as "id:flags" (F favourite, R read, V voted), by id. */
    protected static String marks() {
        StringBuilder marks = new StringBuilder();
        List<Story> stories = StoriesManager.getInstance().getAllStoriesList();
        stories.sort((a, b) -> a.getId() - b.getId());
        for (Story story : stories) {
            String flags = (story.isFavorite() ? "F" : "") + (story.isRead() ? "R" : "") + (story.isVoted() ? "V" : "");
            if (!flags.isEmpty())
                marks.append(marks.length() > 0 ? " " : "").append(story.getId()).append(':').append(flags);
        }
        return marks.toString();
    }

    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup && !(view instanceof ListView && ((ListView) view).getAdapter() == null)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }
}
