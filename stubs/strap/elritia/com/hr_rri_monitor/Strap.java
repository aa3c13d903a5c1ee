package elritia.com.hr_rri_monitor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * Stand-in for a Bluetooth LE heart-rate strap (a device is not rebuilt): under Robolectric's
 * Bluetooth shadows it answers the app's scan, offers the Heart Rate service and sends Heart Rate
 * Measurement notifications.
 */
public class Strap {

    public static final String ADDRESS = "00:11:22:AA:BB:CC";
    /** An advert listing the Heart Rate service, 0x180D. */
    private static final byte[] ADVERT = {2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18};

    private final BluetoothAdapter adapter;
    private final BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
            MainActivity.HEART_RATE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothGatt gatt;
    private boolean sent;

    public Strap(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        measurement.addDescriptor(new BluetoothGattDescriptor(MainActivity.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /**
     * Answers the app's scan and, once the app has called connectGatt, connects.
     */
    public void connect() {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ADVERT), -60, System.nanoTime());
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()))
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(MainActivity.HEART_RATE_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    /**
     * Sends one measurement, a second after the one before, as a real strap does.
     */
    public void send(byte[] value) throws InterruptedException {
        if (sent)
            Thread.sleep(1000);
        sent = true;
        measurement.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
    }

    /**
     * Sends each line of the file: a BPM, then zero or more RR intervals in ms.
     */
    public void play(String file) throws IOException, InterruptedException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            String[] numbers = line.trim().split("\\s+");
            if (numbers[0].isEmpty())
                continue;
            int[] rr = new int[numbers.length - 1];
            for (int i = 0; i < rr.length; i++)
                rr[i] = Integer.parseInt(numbers[i + 1]);
            send(encode(Integer.parseInt(numbers[0]), rr));
        }
    }

    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /**
     * A Heart Rate Measurement: uint8 heart rate (uint16 above 255), then RR intervals in 1/1024 s.
     */
    public static byte[] encode(int bpm, int... rrMs) {
        boolean wide = bpm > 255;
        byte[] value = new byte[(wide ? 3 : 2) + 2 * rrMs.length];
        value[0] = (byte) ((wide ? 0x01 : 0) | (rrMs.length > 0 ? 0x10 : 0));
        int offset = 1;
        value[offset++] = (byte) bpm;
        if (wide)
            value[offset++] = (byte) (bpm >> 8);
        for (int ms : rrMs) {
            int units = Math.round(ms * 1024 / 1000f);
            value[offset++] = (byte) units;
            value[offset++] = (byte) (units >> 8);
        }
        return value;
    }
}
