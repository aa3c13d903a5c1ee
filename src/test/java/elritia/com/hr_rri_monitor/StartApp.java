package elritia.com.hr_rri_monitor;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The start command, `mvn test -Dtest=StartApp -Dstrap=stubs/strap.txt`: MainActivity under
 * Robolectric, fed by the strap stand-in with the measurements of the file, prints what each page
 * shows, then starts again and prints the Sessions page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The run relies on setup having shown a dialog; with none, getLatestDialog returns null
        // and the run stops with a NullPointerException.
        System.out.println("Notice: " + text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        Strap strap = new Strap(controller.get());
        strap.connect();
        // The system property "strap" picks the file, and stubs/strap.txt is the default; play
        // sleeps a second between measurements, so run time grows with the number of lines.
        strap.play(System.getProperty("strap", "stubs/strap.txt"));

        View hr = HRFragment.fragment.getView();
        System.out.println("HR page: " + text(hr.findViewById(R.id.textViewHR)) + ", " + text(hr.findViewById(R.id.textViewTimer)));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        // Points are printed from the highest index down, and each X value is read as epoch
        // milliseconds, shown as HH:mm:ss in the default time zone.
        for (XYSeries series : HRFragment.fragment.dynamicPlot.getSeriesSet())
            for (int i = series.size() - 1; i >= 0; i--)
                System.out.println("  HR point: " + time.format(new Date(series.getX(i).longValue())) + ", " + series.getY(i) + " BPM");
        System.out.println("RRI page: " + text(RRFragment.fragment.getView().findViewById(R.id.textViewRRI1)));
        for (XYSeries series : RRFragment.fragment.dynamicPlot.getSeriesSet())
            for (int i = series.size() - 1; i >= 0; i--)
                System.out.println("  RR point: " + series.getX(i) + " ms, " + series.getY(i) + " ms");
        // Each tile is cast to a Map and read by the keys "descrizione" and "value", so an adapter
        // whose items are not maps throws ClassCastException.
        ListAdapter tiles = ((GridView) StatsFragment.fragment.getView().findViewById(R.id.gridviewstats)).getAdapter();
        for (int i = 0; i < tiles.getCount(); i++) {
            Map<?, ?> tile = (Map<?, ?>) tiles.getItem(i);
            System.out.println("Stats: " + tile.get("descrizione") + " = " + tile.get("value"));
        }

        // The second activity shares no views with the first, so the Sessions list shows only what
        // the first run left behind.
        controller.destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ItemFragment) {
                ListView list = ((ItemFragment) fragment).getListView();
                // Passing null as the convertView makes the adapter build a fresh row for each
                // session label.
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    System.out.println("Sessions page: " + text(list.getAdapter().getView(i, null, list).findViewById(R.id.session_label)));
            }
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
