/*
 * Drives MainActivity under Robolectric as a user would. Each test starts the activity, connects
 * the Strap helper and sends heart-rate packets. It then checks the pages, the stored records or
 * the Sessions dialog. Views are read through the fragments' static fragment fields and plots
 * through their series. Stored data is read through a separate DBAdapter over the same default
 * Realm. recordSession and tapSession chain whole sessions and dialog answers for the export and
 * delete tests.
 */
package elritia.com.hr_rri_monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static elritia.com.db_management.DBAdapterTest.session;
import static elritia.com.db_management.DBAdapterTest.values;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import elritia.com.db_management.DBAdapter;
import elritia.com.db_management.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's jobs as its users run them: MainActivity fed by the heart-rate strap stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private Strap strap;
    private final DBAdapter db = new DBAdapter();

    @Before
    public void start() {
        // messageFirst is static and keeps its value across activities in the same run, so it is
        // reset before each test starts the activity.
        MainActivity.messageFirst = true;
        startActivity();
    }

    private void startActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A new Strap is bound to each new activity instance.
        strap = new Strap(controller.get());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static List<Number[]> points(XYPlot plot) {
        List<Number[]> points = new ArrayList<>();
        // Collects the points of all series in the plot, in series order and then index order, as
        // {x, y}.
        for (XYSeries series : plot.getSeriesSet())
            for (int i = 0; i < series.size(); i++)
                points.add(new Number[]{series.getX(i), series.getY(i)});
        return points;
    }

    @Test
    public void startShowsFourPagesAndTheNoticeOnce() {
        PagerAdapter pages = ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter();
        assertEquals(4, pages.getCount());
        String[] titles = {"HR", "RRI", "Stats", "Sessions"};
        Class<?>[] kinds = {HRFragment.class, RRFragment.class, StatsFragment.class, ItemFragment.class};
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], pages.getPageTitle(i));
            assertEquals(kinds[i], fragments.get(i).getClass());
        }
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(controller.get().getString(R.string.notice), text(notice.findViewById(android.R.id.message)));

        // A second start of the activity must not show the notice again: only one dialog is shown
        // in all.
        controller.destroy();
        startActivity();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void connectingToTheStrapStartsASession() {
        BluetoothManager manager = (BluetoothManager) controller.get().getSystemService(MainActivity.BLUETOOTH_SERVICE);
        List<ShadowBluetoothLeScanner.ScanParams> scans =
                shadowOf(manager.getAdapter().getBluetoothLeScanner()).getActiveScans();
        // The scan started in onCreate filters on the Heart Rate service.
        assertEquals(MainActivity.HEART_RATE_SERVICE, scans.get(0).scanFilters().get(0).getServiceUuid().getUuid());

        strap.connect();
        // Connecting stops the scan.
        assertTrue(shadowOf(manager.getAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        BluetoothGatt gatt = shadowOf(manager.getAdapter().getRemoteDevice(Strap.ADDRESS)).getBluetoothGatts().get(0);
        // The descriptor holds ENABLE_NOTIFICATION_VALUE once discovery has run.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getService(MainActivity.HEART_RATE_SERVICE)
                .getCharacteristic(MainActivity.HEART_RATE_MEASUREMENT).getDescriptor(MainActivity.CLIENT_CHARACTERISTIC_CONFIG).getValue());
        assertEquals(Strap.ADDRESS, lastSession().getDeviceMAC());
        // A stop time of 0 means the session is still open.
        assertEquals(0, lastSession().getStopTime());
    }

    private Session lastSession() {
        return session(db.getLastSessionID());
    }

    @Test
    public void heartRateShowsItsValueTimerAndMinutePlot() throws Exception {
        strap.connect();
        strap.send(Strap.encode(70));
        strap.send(Strap.encode(72));

        View hr = HRFragment.fragment.getView();
        // Only the latest value is shown, and the timer reads 00:00:01, so the second packet
        // arrives at least a second into the session.
        assertEquals("72 BPM", text(hr.findViewById(R.id.textViewHR)));
        assertEquals("00:00:01", text(hr.findViewById(R.id.textViewTimer)));
        Calendar windowStart = Calendar.getInstance();
        // Rebuilds MainActivity's window start; clear() zeroes the time fields, so only the date
        // set next counts.
        windowStart.clear();
        windowStart.set(1970, Calendar.JANUARY, 1);
        List<Number[]> points = points(HRFragment.fragment.dynamicPlot);
        assertEquals(2, points.size());
        // Points come newest first, so index 0 is 72 and index 1 is 70; both x values fall in the
        // first minute, at 0 to 1 s and at 1 to 2 s past the window start.
        assertEquals(72, points.get(0)[1].intValue());
        assertEquals(70, points.get(1)[1].intValue());
        long first = points.get(1)[0].longValue() - windowStart.getTimeInMillis();
        long second = points.get(0)[0].longValue() - windowStart.getTimeInMillis();
        assertTrue(first >= 0 && first < 1000);
        assertTrue(second >= 1000 && second < 2000);
    }

    @Test
    public void rrIntervalsShowTheMedianAndThePoincarePlot() throws Exception {
        strap.connect();
        // Seven intervals give six points, one for each consecutive pair.
        strap.send(Strap.encode(70, 1000, 750, 875, 625, 500, 1125, 250));

        assertEquals("750 ms", text(RRFragment.fragment.getView().findViewById(R.id.textViewRRI1)));
        List<Number[]> points = points(RRFragment.fragment.dynamicPlot);
        // Each pair reads as (earlier, later), newest pair first, so (1000, 750) from the first
        // two intervals comes last. The newest pair shows 750 where 250 was sent, the same value
        // as the text above.
        int[][] expected = {{1125, 750}, {500, 1125}, {625, 500}, {875, 625}, {750, 875}, {1000, 750}};
        assertEquals(expected.length, points.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], points.get(i)[0].intValue());
            assertEquals(expected[i][1], points.get(i)[1].intValue());
        }
    }

    @Test
    public void statsShowTheTenTiles() throws Exception {
        strap.connect();
        // HR 60 and 80 give a mean of 70 and a sample deviation of sqrt(200 / 1) ≈ 14.1. RRI 1000,
        // 750 and 875 give a mean of 875 and a deviation of sqrt(31250 / 2) = 125. Their
        // successive differences, -250 and 125, give sqrt((62500 + 15625) / 2) ≈ 197.6, shown as
        // 198.
        strap.send(Strap.encode(60, 1000, 750));
        strap.send(Strap.encode(80, 875));

        ListAdapter tiles = ((GridView) StatsFragment.fragment.getView().findViewById(R.id.gridviewstats)).getAdapter();
        String[][] expected = {{"<HR>", "70 BPM"}, {"\u0394HR", "14 BPM"}, {"Min HR", "60 BPM"}, {"Max HR", "80 BPM"},
                {"<RRI>", "875 ms"}, {"\u0394RRI", "125 ms"}, {"THB", "3"}, {"RMSDD", "198 ms"},
                {"Min RRI", "750 ms"}, {"Max RRI", "1000 ms"}};
        assertEquals(expected.length, tiles.getCount());
        for (int i = 0; i < expected.length; i++) {
            Map<?, ?> tile = (Map<?, ?>) tiles.getItem(i);
            assertEquals(expected[i][0], tile.get("descrizione"));
            assertEquals(expected[i][1], tile.get("value"));
        }
    }

    @Test
    public void recordsEachParameterAndStopsOnDisconnection() throws Exception {
        strap.connect();
        strap.send(Strap.encode(60, 1000, 750));
        strap.send(Strap.encode(80, 875));
        // The connection is fetched before disconnecting so the test can check afterwards that it
        // was closed.
        BluetoothGatt gatt = shadowOf(((BluetoothManager) controller.get().getSystemService(MainActivity.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(Strap.ADDRESS)).getBluetoothGatts().get(0);
        strap.disconnect();

        long id = db.getLastSessionID();
        assertEquals(List.of(60.0, 80.0), values(db.getAllDataSessionParameter(id, MainActivity.HR_PARAMETER_ID)));
        // HR is stored once per packet, and the RR intervals of both packets are stored in arrival
        // order.
        assertEquals(List.of(1000.0, 750.0, 875.0), values(db.getAllDataSessionParameter(id, MainActivity.RRI_PARAMETER_ID)));
        assertTrue(lastSession().getStopTime() >= lastSession().getStartTime());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void readsWideHeartRateAndSkipsTheEnergyField() throws Exception {
        strap.connect();
        // 300 does not fit in one byte, so reading it back as 300 exercises the 16-bit heart-rate
        // form.
        strap.send(Strap.encode(300));
        assertEquals("300 BPM", text(HRFragment.fragment.getView().findViewById(R.id.textViewHR)));

        // Flags 0x18 set bits 3 and 4 with bit 0 clear: 70 is read as one byte, the energy bytes
        // 34 12 are skipped, and 00 04 gives 1024 / 1024 s = 1000 ms.
        strap.send(new byte[]{0x18, 70, 0x34, 0x12, 0x00, 0x04});
        assertEquals("70 BPM", text(HRFragment.fragment.getView().findViewById(R.id.textViewHR)));
        assertEquals(List.of(1000.0), values(db.getAllDataSessionParameter(db.getLastSessionID(), MainActivity.RRI_PARAMETER_ID)));
    }

    /**
     * Records a session of one measurement with a new activity, then starts the app again.
     */
    private void recordSession(int bpm, int rr) throws Exception {
        strap.connect();
        strap.send(Strap.encode(bpm, rr));
        strap.disconnect();
        controller.destroy();
        // The one-second pause gives the next session a different date string, since the list
        // shows whole seconds.
        Thread.sleep(1000);
        startActivity();
    }

    private ListView sessionsList() {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof ItemFragment)
                return ((ItemFragment) fragment).getListView();
        throw new AssertionError("no Sessions page");
    }

    /**
     * Taps the row and answers the dialog with the button.
     */
    private void tapSession(int row, int button) {
        ListView list = sessionsList();
        // Clicks the row through the list's own item click handling, which opens the Export and
        // Delete dialog.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(db.getSessions().get(row), text(dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)));
        assertEquals("Export", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(button).performClick();
        // Runs the work the button click left queued on the main looper before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionsPageListsRecordedSessionsNewestFirst() throws Exception {
        recordSession(70, 1000);
        recordSession(90, 750);

        ListView list = sessionsList();
        List<String> sessions = db.getSessions();
        // Two recorded sessions are listed newest first, each row's time text matching DBAdapter's
        // string.
        assertEquals(2, list.getAdapter().getCount());
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        assertTrue(sdf.parse(sessions.get(0)).after(sdf.parse(sessions.get(1))));
        for (int row = 0; row < 2; row++)
            assertEquals(sessions.get(row), text(list.getAdapter().getView(row, null, list).findViewById(R.id.session_time)));
    }

    @Test
    public void exportSharesAZipOfTheSessionsRecords() throws Exception {
        recordSession(70, 1000);
        recordSession(90, 750);

        // Row 1 is the older session, the one with id 1 and values 70 and 1000.
        tapSession(1, DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Map<String, String> entries = new HashMap<>();
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("elritia.com.hr_rri_monitor.fileprovider", uri.getAuthority());
        // The zip sits in the activity's files folder under the URI's last path segment.
        File file = new File(controller.get().getFilesDir(), uri.getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; )
                entries.put(entry.getName(), new String(zip.readAllBytes()).replaceAll("\\d+;", "t;"));
        }
        assertEquals(Map.of("session_1_HR.csv", "t;70.0\n", "session_1_RRI.csv", "t;1000.0\n"), entries);
    }

    @Test
    public void deleteRemovesOnlyThatSession() throws Exception {
        recordSession(70, 1000);
        recordSession(90, 750);
        String kept = db.getSessions().get(0);

        // Deleting row 1 removes session 1 and its HR records, while session 2, now the only row,
        // keeps its 90.
        tapSession(1, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(List.of(kept), db.getSessions());
        assertTrue(db.getAllDataSessionParameter(1, MainActivity.HR_PARAMETER_ID).isEmpty());
        assertEquals(List.of(90.0), values(db.getAllDataSessionParameter(2, MainActivity.HR_PARAMETER_ID)));
    }
}
