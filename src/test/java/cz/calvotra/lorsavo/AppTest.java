/*
 * Robolectric base for the app tests. Before each test it starts a local portal server fed by
 * portalData(), points every basin URL at that server and sets every basin to type 1; after each
 * test it stops the server. The helpers run the main looper while background downloads finish,
 * answer dialogs, store a watched reservoir and write preferences.
 */
package cz.calvotra.lorsavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.provider.ReservoirContract;
import app.provider.WatchContract;
import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import portal.PortalData;
import portal.PortalServer;

/**
 * Base of the job tests: the stand-in portal serves the given data and the basins point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    protected PortalData data;
    protected PortalServer portal;

    /**
     * Subclasses override this to serve other content; it is called once per test, before the
     * server starts.
     */
    protected PortalData portalData() throws Exception {
        return new PortalData();
    }

    @Before
    public void startPortal() throws Exception {
        context = RuntimeEnvironment.getApplication();
        data = portalData();
        portal = new PortalServer(data);
        portal.start();
        // These are static arrays shared with the app code, so every test rewrites the values left
        // behind by earlier tests.
        for (int i = 0; i < NadrzeActivity.povodiUrls.length; i++) {
            NadrzeActivity.povodiUrls[i] = portal.basinUrl(i);
        }
        // Type 1 makes NadrzeLoader fetch the SmartPhone/Stanice.aspx link list. A test that needs
        // another type sets it after this method runs, as HladinyTest does for basin 1.
        Arrays.fill(NadrzeActivity.povodiTypes, 1);
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** Runs the main looper until the condition holds (the app's downloads run on threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms sleep plus 25 ms of looper time, about 10 s of wall time.
        // The sleep gives background threads time to run; idling runs the callbacks they posted to
        // the main thread.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more because the loop can end on its count alone.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    /** The basin dialog of NadrzeActivity, answered as a user would. */
    protected static void chooseBasin(int basin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The clicked item index is used as the basin number, so the dialog list order must match
        // the basin indices.
        shadowOf(dialog).clickOnItem(basin);
        ShadowLooper.idleMainLooper();
    }

    /** Presses the positive button of the latest dialog. */
    protected static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A reservoir of basin 1, stored and watched with the given level limit; the portal serves it. */
    protected PortalData.Reservoir watched(String id, String name, double level) {
        ContentValues reservoir = new ContentValues();
        reservoir.put("id_povodi", 1);
        reservoir.put("id_nadrz", id);
        reservoir.put("nazev", name);
        context.getContentResolver().insert(ReservoirContract.reservoirsUri, reservoir);
        ContentValues watch = new ContentValues();
        watch.put("id_povodi", 1);
        watch.put("id_nadrz", id);
        watch.put("nazev_nadrze", name);
        watch.put("hladina", level);
        watch.put("odtok", 0);
        watch.put("posledni_kontrola", 0);
        context.getContentResolver().insert(WatchContract.watchUri, watch);
        // The portal copy gets all five levels set to 0, and the chart treats 0 as not given. The
        // returned reservoir lets the caller add readings.
        return data.addReservoir(1, id, name, 0, 0, 0, 0, 0);
    }

    protected void setPreference(String key, String value) {
        // commit() writes synchronously, so the app reads the value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
