package tokit.kcooker;

import static com.fenlalia.app.AppTestSupport.nextStarted;
import static com.fenlalia.app.AppTestSupport.start;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.AppTestSupport;
import com.fenlalia.core.api.TokitManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test helpers for the rice cookers' screens: a logged-in user with a simulated cooker bound. */
public final class RiceCookers {

    private RiceCookers() {
    }

    /** Logs in, binds the simulated cooker (scan, take ownership), opens the plug-in's binder, resets the cooker. */
    public static void bind(String did) throws Exception {
        AppTestSupport.server();
        AppTestSupport.logIn();
        AppTestSupport.bindDevices(did);
        AppTestSupport.rpc(did, "set_factory_reset", "010107", "1");
        refresh(did);
    }

    /** The host fetches the cooker's properties again (what the plug-in's status reads). */
    public static void refresh(String did) {
        TokitManager.getDeviceManager().setGetProp(did);
        AppTestSupport.settle(150);
    }

    /** Runs what opens a screen and builds the screen it started. */
    public static <T extends Activity> T opened(Runnable opener) {
        opener.run();
        Intent next = nextStarted(5000);
        assertTrue("a screen was started", next != null);
        return start(next);
    }

    /** Builds the screen the caller started for a result, lets the test act on it, and hands its result back. */
    public static <T extends Activity> T forResult(Activity caller, java.util.function.Consumer<T> act) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertTrue("a screen was started for a result", started != null);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start
        T shown = start(started.intent);
        act.accept(shown);
        shadowOf(caller).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return shown;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
