package cz.calvotra.lorsavo;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cz.calvotra.lorsavo.aktivity.NadrzeActivity;
import portal.PortalData;

/**
 * The README's start: the launcher activity against the stand-in portal with the sample data,
 * the basin given by -Dbasin (default 0) chosen in the basin dialog. Not picked up by the test run.
 */
public class StartApp extends AppTest {

    @Override
    protected PortalData portalData() throws Exception {
        return PortalData.loadSample();
    }

    @Test
    public void start() throws Exception {
        NadrzeActivity activity = Robolectric.buildActivity(NadrzeActivity.class).setup().get();
        chooseBasin(Integer.getInteger("basin", 0));
        ListView list = activity.findViewById(R.id.listView);
        waitFor(() -> list.getCount() > 0);
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.nazev)).getText());
        }
    }
}
