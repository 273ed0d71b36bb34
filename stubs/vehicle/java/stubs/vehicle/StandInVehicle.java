/*
 * Stand-in for the vehicle's controller: a Bluetooth LE peripheral that the app reaches only
 * through Android's Bluetooth classes (ui/BleDeviceConnectUtil, oad/TiOadManager and the scans of
 * DeviceListActivity, MyVehicleActivity and BleSocUpdateActivity). It sits behind Robolectric's
 * Bluetooth shadows and answers as the app's code expects; tests only, no radio.
 *
 *   StandInVehicle v = new StandInVehicle("UltraDrive", "AA:BB:CC:DD:EE:01", 5612345678L);
 *   v.powerOn();     // connectGatt to its address now reaches it (else the app's connect times out)
 *   v.advertise();   // one advertisement to every scan the app has running
 *
 * The phone's Bluetooth is the test's: shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true).
 * Pick a name that holds "Ultra" or "Drive" and, in lower case, "ultradrive" (both scan filters).
 *
 * Advertisement: flags, service 0000fff0, manufacturer data whose last 8 bytes (bytes 30..37 of
 * the record) are the serial big-endian, the app shows it as "PH1" + 17 digits; then the name.
 *
 * GATT (normal mode): FFF0 with FFF1 settings (read/write/indicate), FFF2 motor info (read),
 * FFF3/FFF4 live frames (notify), FFF5 status and FFF6 faults (indicate/read); FAF0 with FAF1
 * update start/stop (write), FAF2 update answers (indicate), FAF3 update data (write); 180A with
 * 2A26 firmware revision; F000FFD0/FFD1 reset into TI OAD mode. In OAD mode only F000FFC0 with
 * FFC1 identify, FFC2 block, FFC5 control point.
 * The shadow answers MTU, discovery, CCCD and characteristic writes at once (a write's callback is
 * its acknowledgement); the connection, read results and answers to commands reach the app from
 * the main looper, so a run idles it: shadowOf(getMainLooper()).idle().
 *
 * Reads: FFF1 = settings() (16 bytes); FFF2 = PID[6] HW[2] SW[2] calibration[2] serial[8, BE]
 * motor type[1]; FFF5/FFF6 = the last status/fault frame sent (zeros at first); 2A26 = the
 * firmware revision text.
 * Writes: 16 bytes on FFF1 become settings().
 * Controller update (FAF): start 0x34 + size BE32 is answered 0x74 on FAF2 (or 0x7F 0x34 code
 * after refuseNextUpdate(code)); each FAF3 block 0x36|n|242 bytes is acknowledged by its write
 * callback and kept; stop 0x37 is answered 0x77 -> controllerFirmware(), controllerUpdated().
 * TI OAD: 0x01 on FFD1 drops the link and the vehicle comes back in OAD mode; 0x01 on FFC5 ->
 * [01 F4 00] (240-byte blocks); the 18-byte header on FFC1 -> [00] if it gives the image length
 * ("CC26" image: length at image bytes 24..27; MCUboot: at 12..15), else [01]; 0x03 on FFC5 ->
 * block requests [12 00 n LE32] until the image is in, then [12 0E ..] (busyOnNextBlockRequest():
 * the app's write answering the next one is turned down as busy); 0x04 on FFC5 -> reboot:
 * the link drops, the vehicle is back in normal mode -> oadImage(), oadCompleted().
 *
 * Live frames (core.md 4.3), sent as notifications with the values given:
 *   sendRunningFrame(rpm, speedKmh, throttleVolts, throttlePercent, dcVolts, dcAmps, fieldVolts,
 *                    powerKw, fieldAmps, batteryVolts, batteryAmps, throttleSwitch)  type 1, FFF3
 *   sendBatteryFrame(kwhPer100Km, motorTempC, socPercent, tripKm, totalKm, rangeKm)  type 2, FFF4
 *   sendStatusFrame(bits)  type 3, FFF5: b6 calibrated, b5 key, b4 D, b3 R, b2 lock, b1 solenoid, b0 buzzer
 *   sendFaultFrame(faults1, faults2, batteryFaults, totalFaults)  type 4, FFF6: bit i = fault index i
 *       of ErrorUtils' errorList1, errorList2, errorList (battery), errorListTotal
 * dropLink() ends the link as a lost connection would.
 * Misbehaving: rejectMtu() fails the MTU exchange, lackUpdateService() leaves FAF0 out,
 * refuseBlockWrites(n) refuses the next n FAF3 writes (as while other requests are in flight),
 * answerReadsLate() answers reads a second late.
 */
package stubs.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInVehicle {

    private static final int RSSI = -60;
    private static final int OAD_BLOCK = 240;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int WRITE_NR = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int INDICATE = BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final UUID CCCD = uuid16(0x2902);
    private static final UUID FFF1 = uuid16(0xFFF1), FFF2 = uuid16(0xFFF2), FFF3 = uuid16(0xFFF3),
            FFF4 = uuid16(0xFFF4), FFF5 = uuid16(0xFFF5), FFF6 = uuid16(0xFFF6),
            FAF1 = uuid16(0xFAF1), FAF2 = uuid16(0xFAF2), FAF3 = uuid16(0xFAF3),
            FFD1 = ti(0xFFD1), FFC1 = ti(0xFFC1), FFC2 = ti(0xFFC2), FFC5 = ti(0xFFC5);

    private final String name;
    private final String address;
    private final long serial;
    private final Handler main = new Handler(Looper.getMainLooper());

    private String pid = "T11A11";
    private String hardwareVersion = "C0";
    private String softwareVersion = "10";
    private String calibrationVersion = "01";
    private int motorType = 2;
    private String firmwareRevision = "1.0.0";
    // Model EZGO TXT, axle 12.44, tire 18.00, max 40, forward 25, reverse 10 km/h, Normal,
    // 120 Nm, regen Medium, charge 50 A, discharge 300 A, motor clockwise, km/h.
    private byte[] settings = {0x01, (byte) 0xDC, 0x04, 0x08, 0x07, 40, 25, 10, 0, 120, 1,
            50, 0, 0x2C, 0x01, 0x03};
    private byte[] status = {0};
    private byte[] faults = new byte[10];

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<>();
    private boolean oadMode;

    private int refuseCode;
    private boolean busyBlock;
    private boolean rejectMtu;
    private boolean lackUpdateService;
    private int refuseBlockWrites;
    private long readDelayMs;
    private int controllerSize;
    private final ByteArrayOutputStream controllerData = new ByteArrayOutputStream();
    private volatile boolean controllerUpdated;
    private byte[] oadImage;
    private volatile boolean oadCompleted;

    public StandInVehicle(String name, String address, long serial) {
        this.name = name;
        this.address = address;
        this.serial = serial;
    }

    public void setPid(String pid) { this.pid = pid; }
    public void setHardwareVersion(String v) { hardwareVersion = v; }
    public void setSoftwareVersion(String v) { softwareVersion = v; }
    public void setCalibrationVersion(String v) { calibrationVersion = v; }
    /** 1 or 0x11 HESM, 2 PMSM. */
    public void setMotorType(int type) { motorType = type; }
    public void setFirmwareRevision(String text) { firmwareRevision = text; }
    public void setSettings(byte[] s) { settings = s.clone(); }

    /** Its current 16-byte settings. */
    public byte[] settings() { return settings.clone(); }

    /** The next controller update start is answered 0x7F with this code (1..8). */
    public void refuseNextUpdate(int code) { refuseCode = code; }

    /** The phone's stack turns down the app's answer to the next TI OAD block request as busy (once). */
    public void busyOnNextBlockRequest() { busyBlock = true; }

    /** Its next links answer the MTU request with a failure status. */
    public void rejectMtu() { rejectMtu = true; }

    /** Its next links have no FAF0 update service. */
    public void lackUpdateService() { lackUpdateService = true; }

    /** Its read answers reach the app a second after the read. */
    public void answerReadsLate() { readDelayMs = 1000; }

    /** The next n FAF3 writes are refused (the app sets a block's value before each write of it). */
    public void refuseBlockWrites(int n) { refuseBlockWrites = n; }

    /** The controller image received over FAF3, cut to the size its start frame gave. */
    public byte[] controllerFirmware() {
        byte[] all = controllerData.toByteArray();
        return Arrays.copyOf(all, Math.min(all.length, controllerSize));
    }

    /** True once a stop 0x37 was answered 0x77. */
    public boolean controllerUpdated() { return controllerUpdated; }

    /** The image received by TI OAD (null before a header was accepted). */
    public byte[] oadImage() { return oadImage; }

    /** True once the OAD image was enabled (0x04) and the vehicle rebooted. */
    public boolean oadCompleted() { return oadCompleted; }

    /** Attaches to its address: a connectGatt to it from now on opens a link to this vehicle. */
    public void powerOn() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    /** Delivers one advertisement to every LE scan and startLeScan callback the app registered. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] record = scanRecord();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), RSSI,
                    SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
                if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, RSSI, record);
        }
    }

    public void sendRunningFrame(int rpm, double speedKmh, double throttleVolts, double throttlePercent,
                                 double dcVolts, double dcAmps, double fieldVolts, double powerKw,
                                 double fieldAmps, double batteryVolts, double batteryAmps,
                                 boolean throttleSwitch) {
        byte[] f = new byte[19];
        le(f, 0, rpm + 20000, 2);
        le(f, 2, Math.round((speedKmh + 100) * 10), 2);
        f[4] = (byte) Math.round(throttleVolts / 0.02);
        f[5] = (byte) Math.round(throttlePercent / 0.4);
        le(f, 6, Math.round(dcVolts * 100), 2);
        le(f, 8, Math.round((dcAmps + 2000) * 10), 2);
        le(f, 10, Math.round(fieldVolts * 100), 2);
        f[12] = (byte) Math.round((powerKw + 10) * 10);
        f[13] = (byte) Math.round(fieldAmps * 10);
        le(f, 14, Math.round(batteryVolts * 100), 2);
        le(f, 16, Math.round((batteryAmps + 2000) * 10), 2);
        f[18] = (byte) (throttleSwitch ? 1 : 0);
        notifyApp(FFF3, f);
    }

    public void sendBatteryFrame(double kwhPer100Km, int motorTempC, int socPercent, int tripKm,
                                 int totalKm, int rangeKm) {
        byte[] f = new byte[11];
        le(f, 0, Math.round(kwhPer100Km * 100), 2);
        f[2] = (byte) (motorTempC + 40);
        f[3] = (byte) socPercent;
        le(f, 4, tripKm, 2);
        le(f, 6, totalKm, 3);
        le(f, 9, rangeKm, 2);
        notifyApp(FFF4, f);
    }

    public void sendStatusFrame(int bits) {
        status = new byte[]{(byte) bits};
        setValue(FFF5, status);
        notifyApp(FFF5, status);
    }

    public void sendFaultFrame(int faults1, int faults2, int batteryFaults, int totalFaults) {
        faults = new byte[10];
        le(faults, 0, faults1, 2);
        le(faults, 2, faults2, 2);
        le(faults, 4, batteryFaults, 2);
        le(faults, 6, totalFaults, 4);
        setValue(FFF6, faults);
        notifyApp(FFF6, faults);
    }

    /** Ends the link as a lost connection does (the app sees STATE_DISCONNECTED). */
    public void dropLink() {
        drop(0x08);
    }

    // ---- the link ----

    private void onNewGatt(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(callback));
        chars.clear();
        List<BluetoothGattService> services = new ArrayList<>();
        if (oadMode) {
            BluetoothGattService oad = service(services, ti(0xFFC0));
            add(oad, FFC1, WRITE | WRITE_NR | NOTIFY, null);
            add(oad, FFC2, WRITE_NR, null);
            add(oad, FFC5, WRITE | WRITE_NR | NOTIFY, null);
        } else {
            BluetoothGattService main = service(services, uuid16(0xFFF0));
            add(main, FFF1, READ | WRITE | NOTIFY | INDICATE, settings.clone());
            add(main, FFF2, READ, motorInfo());
            add(main, FFF3, NOTIFY, null);
            add(main, FFF4, NOTIFY, null);
            add(main, FFF5, READ | INDICATE, status);
            add(main, FFF6, READ | INDICATE, faults);
            BluetoothGattService ota = service(lackUpdateService ? new ArrayList<>() : services, uuid16(0xFAF0));
            add(ota, FAF1, READ | WRITE, null);
            add(ota, FAF2, INDICATE, null);
            add(ota, FAF3, WRITE | WRITE_NR, null);
            add(service(services, uuid16(0x180A)), uuid16(0x2A26), READ,
                    firmwareRevision.getBytes(StandardCharsets.UTF_8));
            add(service(services, ti(0xFFD0)), FFD1, WRITE | WRITE_NR, null);
        }
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
        }
        for (BluetoothGattCharacteristic c : chars.values()) {
            shadow.allowCharacteristicNotification(c);
        }
        gatt = g;
        app = callback;
        // connectGatt has not returned yet: the app learns of the link from the main looper.
        post(g, () -> callback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED));
    }

    /** Sees each write the app makes (the shadow has taken it) before passing its callback on. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Relay(BluetoothGattCallback app) { this.app = app; }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, rejectMtu ? BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED : status); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }

        /** The shadow answers a read at once; the answer reaches the app from the main looper. */
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            Runnable answer = () -> app.onCharacteristicRead(g, c, status);
            if (readDelayMs > 0) main.postDelayed(() -> post(g, answer), readDelayMs); else post(g, answer);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
            received(g, c, v);
            app.onCharacteristicWrite(g, c, status);
        }
    }

    private void received(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
        UUID id = c.getUuid();
        int op = v.length > 0 ? v[0] & 0xFF : -1;
        if (id.equals(FFF1)) {
            if (v.length == 16) settings = v;
            c.setValue(settings.clone());
        } else if (id.equals(FAF1) && op == 0x34) {
            if (refuseCode != 0) {
                byte[] answer = {0x7F, 0x34, (byte) refuseCode};
                refuseCode = 0;
                post(g, () -> notifyApp(FAF2, answer));
            } else {
                controllerSize = (int) be(v, 1, 4);
                controllerData.reset();
                controllerUpdated = false;
                post(g, () -> notifyApp(FAF2, new byte[]{0x74, 0, 0}));
            }
        } else if (id.equals(FAF1) && op == 0x37) {
            controllerUpdated = true;
            post(g, () -> notifyApp(FAF2, new byte[]{0x77, 0, 0}));
        } else if (id.equals(FAF3) && op == 0x36 && v.length > 2) {
            controllerData.write(v, 2, v.length - 2);
        } else if (id.equals(FFD1) && op == 0x01) {
            oadMode = true;
            post(g, () -> drop(0x13));
        } else if (id.equals(FFC5) && op == 0x01) {
            post(g, () -> notifyApp(FFC5, new byte[]{0x01, (byte) (OAD_BLOCK + 4), 0}));
        } else if (id.equals(FFC1) && v.length >= 18) {
            int length = imageLength(v);
            oadImage = length > 0 ? new byte[length] : null;
            post(g, () -> notifyApp(FFC1, new byte[]{(byte) (length > 0 ? 0x00 : 0x01)}));
        } else if (id.equals(FFC5) && op == 0x03) {
            post(g, () -> requestBlock(0));
        } else if (id.equals(FFC2) && v.length > 4 && oadImage != null) {
            int block = (int) le(v, 0, 4);
            int offset = block * OAD_BLOCK;
            if (offset >= oadImage.length) return;
            System.arraycopy(v, 4, oadImage, offset, Math.min(v.length - 4, oadImage.length - offset));
            post(g, () -> requestBlock(block + 1));
        } else if (id.equals(FFC5) && op == 0x04) {
            post(g, () -> {
                oadCompleted = true;
                oadMode = false;
                drop(0x13);
            });
        }
    }

    private void requestBlock(int block) {
        if (oadImage == null) return;
        byte[] request = new byte[6];
        request[0] = 0x12;
        request[1] = (byte) ((long) block * OAD_BLOCK >= oadImage.length ? 0x0E : 0x00);
        le(request, 2, block, 4);
        BluetoothGatt g = gatt;
        if (busyBlock && g != null) {
            busyBlock = false;
            shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
            main.post(() -> shadowOf(g).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS));
        }
        notifyApp(FFC5, request);
    }

    /** The image length the 18-byte identify payload gives, or 0 for a header it can't read. */
    private static int imageLength(byte[] header) {
        if (header[0] == 'C' && header[1] == 'C' && header[2] == '2' && header[3] == '6') {
            return (int) le(header, 14, 4);
        }
        if (header[0] == 0x3D && header[1] == (byte) 0xB8 && header[2] == (byte) 0xF3
                && (header[3] == (byte) 0x96 || header[3] == (byte) 0x97)) {
            return (int) le(header, 12, 4);
        }
        return 0;
    }

    private void drop(int status) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback callback = app;
        gatt = null;
        if (g != null && !shadowOf(g).isClosed()) {
            callback.onConnectionStateChange(g, status, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Values reach the app through onCharacteristicChanged whether or not it has written the CCCD
     * to turn notifications or indications on, and indications go out without waiting for the
     * app's confirmation of the previous one. A BLE peripheral sends these only after the client
     * has enabled them in the CCCD, and sends no new indication until the last one is confirmed.
     */
    private void notifyApp(UUID id, byte[] value) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = chars.get(id);
        if (g == null || c == null || shadowOf(g).isClosed()) return;
        c.setValue(value);
        app.onCharacteristicChanged(g, c, value);
    }

    /** Runs on the main looper while this link is still up. */
    private void post(BluetoothGatt g, Runnable r) {
        main.post(() -> {
            if (gatt == g && !shadowOf(g).isClosed()) r.run();
        });
    }

    private void setValue(UUID id, byte[] value) {
        BluetoothGattCharacteristic c = chars.get(id);
        if (c != null) c.setValue(value);
    }

    // ---- frames ----

    private byte[] scanRecord() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[40 + n.length];
        System.arraycopy(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xF0, (byte) 0xFF,
                0x1E, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 0, r, 0, 11);
        for (int i = 0; i < 8; i++) r[30 + i] = (byte) (serial >>> (56 - 8 * i));
        r[38] = (byte) (n.length + 1);
        r[39] = 0x09;
        System.arraycopy(n, 0, r, 40, n.length);
        return r;
    }

    private byte[] motorInfo() {
        byte[] f = new byte[21];
        ascii(f, 0, pid, 6);
        ascii(f, 6, hardwareVersion, 2);
        ascii(f, 8, softwareVersion, 2);
        ascii(f, 10, calibrationVersion, 2);
        for (int i = 0; i < 8; i++) f[12 + i] = (byte) (serial >>> (56 - 8 * i));
        f[20] = (byte) motorType;
        return f;
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter f : filters) {
            if (f.matches(result)) return true;
        }
        return false;
    }

    private BluetoothGattService service(List<BluetoothGattService> services, UUID id) {
        BluetoothGattService s = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    private void add(BluetoothGattService s, UUID id, int properties, byte[] value) {
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic c = !id.equals(FAF3) ? new BluetoothGattCharacteristic(id, properties, permissions)
                : new BluetoothGattCharacteristic(id, properties, permissions) {
                    @Override
                    public boolean setValue(byte[] value) {
                        if (gatt != null) shadowOf(gatt).setWriteCharacteristicResult(refuseBlockWrites > 0 ? BluetoothGatt.GATT_FAILURE : 0);
                        if (refuseBlockWrites > 0) refuseBlockWrites--;
                        return super.setValue(value);
                    }
                };
        if ((properties & (NOTIFY | INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) c.setValue(value);
        s.addCharacteristic(c);
        chars.put(id, c);
    }

    private static void ascii(byte[] f, int at, String text, int size) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, f, at, Math.min(b.length, size));
    }

    private static void le(byte[] f, int at, long value, int size) {
        for (int i = 0; i < size; i++) f[at + i] = (byte) (value >>> (8 * i));
    }

    private static long le(byte[] f, int at, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) v |= (long) (f[at + i] & 0xFF) << (8 * i);
        return v;
    }

    private static long be(byte[] f, int at, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) v = (v << 8) | (f[at + i] & 0xFF);
        return v;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static UUID ti(int id) {
        return UUID.fromString(String.format("f000%04x-0451-4000-b000-000000000000", id));
    }
}
