/*
 * Runs one heart-rate recording at a time. onCreate builds the four pages and scans for Bluetooth
 * LE devices advertising the Heart Rate service. The first result stops the scan and connects;
 * service discovery then subscribes to Heart Rate Measurement notifications and opens a session in
 * DBAdapter. Each notification is moved to the UI thread and parsed by onMeasurement, which stores
 * it as HR and RRI records, feeds DataAnalysis and pushes the results to the HR, RRI and Stats
 * fragments through their static fragment fields. A disconnection or the activity's destruction
 * closes the session and the connection.
 */
package elritia.com.hr_rri_monitor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.SimpleAdapter;

import elritia.com.db_management.DBAdapter;
import elritia.com.utils.DataAnalysis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Hosts the HR, RRI, Stats and Sessions pages. It connects to the first Bluetooth LE heart-rate
 * strap found, records each measurement in the current session and feeds the pages.
 */
public class MainActivity extends AppCompatActivity implements HRFragment.OnFragmentInteractionListener,
        RRFragment.OnFragmentInteractionListener, StatsFragment.OnFragmentInteractionListener {

    static boolean messageFirst = true;

    /**
     * Parameter ids of the records stored for heart rate and RR intervals.
     */
    public static final int HR_PARAMETER_ID = 1;
    /**
     * Common reads the records back for export with these same ids, so they must stay equal to the
     * ids that were written.
     */
    public static final int RRI_PARAMETER_ID = 2;

    /**
     * Bluetooth SIG assigned numbers for the Heart Rate service, its Heart Rate Measurement
     * characteristic and the Client Characteristic Configuration descriptor, each on the Bluetooth
     * base UUID.
     */
    static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final DBAdapter dbAdapter = new DBAdapter();
    private final DataAnalysis dataAnalysis = new DataAnalysis();
    /**
     * Null whenever no connection is open; the scan callback connects only while it is null, and
     * stopSession resets it.
     */
    private BluetoothLeScanner scanner;
    private BluetoothGatt gatt;
    /**
     * True only between service discovery and disconnection; onMeasurement drops notifications
     * outside that span.
     */
    private boolean sessionRunning;
    private long sessionStart;
    /**
     * Index of the session minute the HR plot currently shows; -1 before the first sample, so that
     * sample always starts a new window.
     */
    private long minute;
    /**
     * HRFragment's window start: local midnight of 1 January 1970.
     */
    private final long windowStart = new GregorianCalendar(1970, Calendar.JANUARY, 1).getTimeInMillis();
    /**
     * Parallel lists: the i-th x value and the i-th heart rate form one point of the current
     * minute's plot.
     */
    private final ArrayList<Long> minuteTimes = new ArrayList<>();
    private final ArrayList<Integer> minuteBPM = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final String[] titles = getResources().getStringArray(R.array.pages);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // A limit of 3 with four pages keeps every page's fragment alive, whichever one is on
        // screen.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return HRFragment.newInstance("", "");
                    case 1: return RRFragment.newInstance("", "");
                    case 2: return StatsFragment.newInstance("", "");
                    default: return ItemFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                // The page count comes from the titles array; every position past 2 gets the
                // Sessions list.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // Storage and analysis are set up before scanning starts, because scan and GATT callbacks
        // lead straight into them.
        dbAdapter.setDefaultRealm(this);
        dataAnalysis.init();

        scanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(HEART_RATE_SERVICE)).build();
        // Only devices advertising the Heart Rate service are reported.
        scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), scanCallback);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results can still arrive after stopScan, so the non-null gatt check keeps a second
            // strap from being connected.
            if (gatt != null)
                return;
            scanner.stopScan(this);
            // autoConnect false asks for a direct connection to this device now.
            gatt = result.getDevice().connectGatt(MainActivity.this, false, gattCallback);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            // GATT callbacks arrive off the main thread; each handler posts its work to the UI
            // thread, so session state, storage and views are touched only there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Discovery starts once the link is up, and a disconnection ends the session
                    // and closes the connection; other states are ignored.
                    if (newState == BluetoothProfile.STATE_CONNECTED)
                        gatt.discoverServices();
                    else if (newState == BluetoothProfile.STATE_DISCONNECTED)
                        stopSession();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Notifications need both steps: setCharacteristicNotification enables them on
                    // the phone, and writing ENABLE_NOTIFICATION_VALUE to the descriptor enables
                    // them on the strap.
                    BluetoothGattCharacteristic measurement =
                            gatt.getService(HEART_RATE_SERVICE).getCharacteristic(HEART_RATE_MEASUREMENT);
                    gatt.setCharacteristicNotification(measurement, true);
                    BluetoothGattDescriptor config = measurement.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(config);
                    // The session is opened only after subscribing, with the strap's address as
                    // the session's device.
                    startSession(gatt.getDevice());
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are copied now, because the characteristic's value may be replaced by the
            // next notification before the runnable runs.
            final byte[] value = characteristic.getValue().clone();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onMeasurement(value);
                }
            });
        }
    };

    /**
     * Each new session starts with empty analysis, filter and charts; minute -1 and the new start
     * time restart the HR timer and the plot window.
     */
    private void startSession(BluetoothDevice device) {
        dbAdapter.insertNewSession(device.getAddress());
        dataAnalysis.resetAnalysis();
        dataAnalysis.resetFilter();
        HRFragment.fragment.clearChart();
        HRFragment.fragment.setStyleSeries();
        RRFragment.fragment.clearChart();
        RRFragment.fragment.setStyleSeries();
        minute = -1;
        sessionStart = System.currentTimeMillis();
        sessionRunning = true;
    }

    private void stopSession() {
        if (sessionRunning) {
            // stopSession can run twice, from a disconnection and again from onDestroy; the
            // cleared flag and the null gatt make the second call do nothing.
            dbAdapter.stopSession();
            sessionRunning = false;
        }
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Reads a Heart Rate Measurement: a flags byte, the heart rate (uint16 when bit 0 is set, else
     * uint8), an energy-expended uint16 when bit 3 is set, then, when bit 4 is set, RR intervals as
     * uint16 in 1/1024 s.
     */
    void onMeasurement(byte[] value) {
        if (!sessionRunning)
            return;
        int flags = value[0];
        // Bit 0 picks the width of the heart rate. With flags 0x01 and bytes 2C 01 it reads 0x012C
        // = 300 and the next field starts at offset 3; otherwise it reads one byte at index 1 and
        // the next field starts at offset 2.
        int bpm = (flags & 0x01) != 0 ? uint16(value, 1) : value[1] & 0xff;
        int offset = (flags & 0x01) != 0 ? 3 : 2;
        // Bit 3 means a 2-byte energy field comes next, which is skipped.
        if ((flags & 0x08) != 0)
            offset += 2;

        long now = System.currentTimeMillis();
        // All values of one notification share this one timestamp.
        dataAnalysis.addHRSample(bpm);
        dbAdapter.insertRecord(now, HR_PARAMETER_ID, bpm);
        boolean rr = (flags & 0x10) != 0;
        // offset + 1 < length keeps both bytes of each interval inside the array, so a trailing
        // odd byte is ignored; a packet without bit 4 stores no intervals.
        for (; rr && offset + 1 < value.length; offset += 2) {
            // Converts 1/1024 s units to ms: 768 gives 768 * 1000 / 1024 = 750.0, and 1024 gives
            // 1000.0.
            float ms = uint16(value, offset) * 1000f / 1024;
            dataAnalysis.addRRISample(ms);
            dbAdapter.insertRecord(now, RRI_PARAMETER_ID, ms);
        }

        showHeartRate(bpm, now - sessionStart);
        if (rr) {
            // The RRI text and plot change only when this packet carried intervals; the plot takes
            // the analysis' stored samples rounded to whole ms.
            RRFragment.fragment.updateTextValue(String.valueOf(dataAnalysis.getLastFiltewredValue()), 0);
            ArrayList<Integer> intervals = new ArrayList<>();
            for (Float interval : dataAnalysis.getRRISample())
                intervals.add(Math.round(interval));
            RRFragment.fragment.setRRSeries(intervals);
        }
        // Stats are rebuilt on every measurement.
        showStats();
    }

    private static int uint16(byte[] value, int offset) {
        // Little-endian, low byte first, so bytes 00 04 read as 0x0400 = 1024.
        return (value[offset] & 0xff) | (value[offset + 1] & 0xff) << 8;
    }

    /**
     * The HR plot shows the current minute of the session: its x values are the plot's window
     * start, local midnight of 1 January 1970, plus the ms elapsed in that minute.
     */
    private void showHeartRate(int bpm, long elapsed) {
        // The timer shows hours, minutes and seconds of the session: 3725000 ms elapsed shows
        // 01:02:05.
        long seconds = elapsed / 1000;
        HRFragment.fragment.updateTextValue(String.valueOf(bpm),
                String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));

        // Entering a new minute of the session empties the plot: at 61500 ms elapsed, minute
        // becomes 1 and the point is placed at windowStart + 1500.
        if (elapsed / 60000 != minute) {
            minute = elapsed / 60000;
            minuteTimes.clear();
            minuteBPM.clear();
        }
        minuteTimes.add(windowStart + elapsed % 60000);
        minuteBPM.add(bpm);
        HRFragment.fragment.setHRSeries(minuteTimes, minuteBPM);
    }

    private void showStats() {
        // Index 0 of each array is the HR value and index 1 the RRI value.
        float[] mean = dataAnalysis.avarageValues();
        float[] deviation = dataAnalysis.standardDeviationdValues();
        List<Map<String, String>> data = new ArrayList<>();
        data.add(tile("<HR>", mean[0], " BPM"));
        data.add(tile('\u0394' + "HR", deviation[0], " BPM"));
        data.add(tile("Min HR", dataAnalysis.getMinHR(), " BPM"));
        data.add(tile("Max HR", dataAnalysis.getMaxHR(), " BPM"));
        data.add(tile("<RRI>", mean[1], " ms"));
        data.add(tile('\u0394' + "RRI", deviation[1], " ms"));
        data.add(tile("THB", dataAnalysis.getTHB(), ""));
        data.add(tile("RMSDD", dataAnalysis.getRMSDDValues(), " ms"));
        data.add(tile("Min RRI", dataAnalysis.getMinRRI(), " ms"));
        data.add(tile("Max RRI", dataAnalysis.getMaxRRI(), " ms"));
        // The from keys must match the keys tile puts: descrizione goes to the first line and
        // value to the second.
        StatsFragment.fragment.updateFragment(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
                new String[]{"descrizione", "value"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    private static Map<String, String> tile(String description, float value, String unit) {
        Map<String, String> tile = new HashMap<>();
        tile.put("descrizione", description);
        // The value is rounded to a whole number before the unit is appended, so 14.1 with " BPM"
        // gives 14 BPM.
        tile.put("value", Math.round(value) + unit);
        return tile;
    }

    @Override
    protected void onDestroy() {
        // The session is closed and the connection released before the activity goes away.
        stopSession();
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
