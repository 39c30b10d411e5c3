/*
 * Stand-in for a mesh light (a device), on Robolectric's Bluetooth shadows. It advertises the
 * mesh's home id in its manufacturer data, offers the mesh GATT service and an upgrade service,
 * answers the link handshake, being added to the mesh, pings, and on/off and level set/get with
 * their status frames, and prints every frame it receives. Its answers reach the app through the GATT callback's
 * onCharacteristicChanged; every callback is posted to the main looper, as a real stack delivers
 * it later on its own thread.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeshNode {
    static final UUID MESH_SERVICE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc0386f");
    static final UUID MESH_WRITE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc1386f");
    static final UUID MESH_NOTIFY = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc2386f");
    static final UUID UPGRADE_SERVICE = UUID.fromString("ae5d1e47-5c13-43a0-8635-82ad38a1381f");
    static final UUID UPGRADE_CMD = UUID.fromString("a3dd50bf-f7a7-4e99-838e-570a086c661b");
    static final UUID UPGRADE_DATA = UUID.fromString("a2e86c7a-d961-4091-b74f-2409e72efe26");
    static final UUID UPGRADE_FW_INFO = UUID.fromString("a47f7608-2e2d-47eb-913b-75d4edc4de4b");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final byte[] vaddr;
    final byte[] homeId;
    final PrintStream out;
    /** Every frame the phone wrote, as hex, with the characteristic it went to. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public boolean on;
    public int level = 0x8000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private ScanResult advert;
    private final List<BluetoothGatt> links = new CopyOnWriteArrayList<>();

    /** homeId: the four bytes MeshService.homeid holds for the mesh. */
    public MeshNode(String address, byte[] vaddr, byte[] homeId, PrintStream out) {
        this.address = address;
        this.vaddr = vaddr;
        this.homeId = homeId;
        this.out = out;
    }

    public void attach(BluetoothAdapter adapter) {
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        byte[] record = {2, 0x01, 0x06, 11, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF, 0x01,
                homeId[0], homeId[1], homeId[2], homeId[3], 0x01};
        // The scan result is built once here and then reused for every advertisement, so each one
        // reports the same RSSI of -50 and the time of attach. A real Bluetooth stack reports each
        // received advertisement with its own reception time and measured signal strength.
        advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
    }

    /** One advertisement to every scan running on the phone. */
    public void advertise(BluetoothLeScanner scanner) {
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
        }
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    private void onConnect(BluetoothGatt gatt) {
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattService mesh = new BluetoothGattService(MESH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(mesh, MESH_WRITE, write);
        BluetoothGattCharacteristic meshNotify = characteristic(mesh, MESH_NOTIFY, notify);
        BluetoothGattService upgrade = new BluetoothGattService(UPGRADE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic cmd = characteristic(upgrade, UPGRADE_CMD, write | notify);
        characteristic(upgrade, UPGRADE_DATA, write);
        characteristic(upgrade, UPGRADE_FW_INFO, write | BluetoothGattCharacteristic.PROPERTY_READ);
        shadowOf(gatt).addDiscoverableService(mesh);
        shadowOf(gatt).addDiscoverableService(upgrade);
        shadowOf(gatt).allowCharacteristicNotification(meshNotify);
        shadowOf(gatt).allowCharacteristicNotification(cmd);
        shadowOf(gatt).setGattCallback(new Relay(gatt, shadowOf(gatt).getGattCallback(), meshNotify));
        links.add(gatt);
        main.post(gatt::connect);
    }

    /** From now on the light confirms no write on its links (a stalled link). */
    public void stopConfirmingWrites() {
        for (BluetoothGatt gatt : links) {
            shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        }
    }

    /** The light drops every link it has, as when the phone's app process ends. */
    public void dropLinks() {
        for (BluetoothGatt gatt : links) {
            if (shadowOf(gatt).isConnected()) {
                gatt.disconnect();
            }
        }
        links.clear();
    }

    /**
     * One link: hands its GATT callbacks to the app later, on the main looper, hears what is
     * written, and answers through the mesh notify characteristic.
     */
    private class Relay extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic meshNotify;

        Relay(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic meshNotify) {
            this.gatt = gatt;
            this.app = app;
            this.meshNotify = meshNotify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            main.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            main.post(() -> app.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue().clone();
            main.post(() -> {
                app.onCharacteristicWrite(g, c, status);
                receive(this, c.getUuid(), value);
            });
        }

        void send(byte[] frame) {
            main.post(() -> {
                meshNotify.setValue(frame);
                app.onCharacteristicChanged(gatt, meshNotify);
            });
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02X ", b));
        }
        return s.toString().trim();
    }

    private void receive(Relay link, UUID uuid, byte[] f) {
        String line = (uuid.equals(MESH_WRITE) ? "" : uuid + " ") + hex(f);
        received.add(line);
        out.println("node " + address + " got " + line);
        if (!uuid.equals(MESH_WRITE) || f.length < 2) {
            return;
        }
        if (f[0] == 0x01 && f[1] == 0x20) {
            // The handshake is answered with the same three frames every time. Nothing in the 01
            // 20 frame past its first two bytes is read.
            link.send(new byte[]{0x02, 0x16, 0x00});
            link.send(new byte[]{0x01, 0x0A, vaddr[0], vaddr[1], vaddr[2], vaddr[3]});
            link.send(new byte[]{0x01, 0x02, 0, 0, 0, 0, 0, 0, 0x01, 0x00});
        } else if (f[0] == 0x01 && (f[1] == 0x22 || f[1] == 0x03 || f[1] == 0x31)) {
            // the mesh information taken: 01 22 and 01 03 answered 02 22 00 and 02 03 00, 01 31 with 02 31 08
            link.send(new byte[]{0x02, f[1], (byte) (f[1] == 0x31 ? 0x08 : 0x00)});
        } else if (f[0] == 0x03 && f.length > 6) {
            unitControl(link, f);
        }
    }

    /** A unit control packet: to this node's vaddr, to all, or to its Bluetooth address. */
    private void unitControl(Relay link, byte[] f) {
        int i = 6;
        if (f[5] == 0x14 && f.length > 13) {
            i = 13;
        } else if (!(same(f, 1, vaddr) || same(f, 1, new byte[]{-1, -1, -1, -1}))) {
            return;
        }
        int unit;
        if (f[i] == 0x00) {
            unit = Integer.numberOfTrailingZeros(((f[i + 1] & 0xFF) | (f[i + 2] & 0xFF) << 8) | 0x10000);
        } else if (f[i] == 0x09) {
            unit = f[i + 2];
        } else {
            return;
        }
        i += 3;
        i += 1; // app id
        int subType = f[i++];
        byte[] src = new byte[]{0, 0, 0, 0};
        if (subType == 1 || subType == 3) {
            System.arraycopy(f, i, src, 0, 4);
            i += subType == 3 ? 6 : 4;
        } else if (subType == 2 || subType == 4) {
            i += subType == 4 ? 8 : 6;
        }
        if (f.length < i + 2) {
            return;
        }
        int opcode = (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
        i += 2;
        switch (opcode) {
            case 0x0002:
                pingResponse(link);
                break;
            case 0x0341:
            case 0x0342:
            case 0x0343:
                on = f[i] != 0;
                if (opcode != 0x0342) {
                    status(link, src, unit, 0x0344, new byte[]{(byte) (on ? 1 : 0)});
                }
                break;
            case 0x0340:
                status(link, src, unit, 0x0344, new byte[]{(byte) (on ? 1 : 0)});
                break;
            case 0x0361:
            case 0x0362:
            case 0x0363:
                level = (f[i] & 0xFF) | (f[i + 1] & 0xFF) << 8;
                on = level != 0;
                if (opcode != 0x0362) {
                    status(link, src, unit, 0x0364, new byte[]{(byte) level, (byte) (level >> 8)});
                }
                break;
            case 0x0360:
                status(link, src, unit, 0x0364, new byte[]{(byte) level, (byte) (level >> 8)});
                break;
            default:
                break;
        }
    }

    private static boolean same(byte[] f, int at, byte[] addr) {
        for (int k = 0; k < addr.length; k++) {
            if (f[at + k] != addr[k]) {
                return false;
            }
        }
        return true;
    }

    /** 03 <dst 4> 20 00 <unit mask LE16> <unit index> 01 <own vaddr 4> <opcode LE16> <payload>. */
    private void status(Relay link, byte[] dst, int unit, int opcode, byte[] payload) {
        byte[] frame = new byte[17 + payload.length];
        frame[0] = 0x03;
        System.arraycopy(dst, 0, frame, 1, 4);
        frame[5] = 0x20;
        frame[6] = 0x00;
        frame[7] = (byte) (1 << unit);
        frame[8] = (byte) ((1 << unit) >> 8);
        frame[9] = (byte) unit;
        frame[10] = 0x01;
        System.arraycopy(vaddr, 0, frame, 11, 4);
        frame[15] = (byte) opcode;
        frame[16] = (byte) (opcode >> 8);
        System.arraycopy(payload, 0, frame, 17, payload.length);
        link.send(frame);
    }

    /** 03 FF FF FF FF FF <mac 6, last byte first> <vaddr 4> <app id LE16> <major> <minor>. */
    private void pingResponse(Relay link) {
        byte[] frame = new byte[20];
        frame[0] = 0x03;
        for (int k = 1; k <= 5; k++) {
            frame[k] = (byte) 0xFF;
        }
        String[] mac = address.split(":");
        for (int k = 0; k < 6; k++) {
            frame[6 + k] = (byte) Integer.parseInt(mac[5 - k], 16);
        }
        System.arraycopy(vaddr, 0, frame, 12, 4);
        // The application id and version in this ping answer are fixed: bytes 06 F1 give id
        // 0xF106, and 01 00 give version 1.0. They do not come from any firmware state, so every
        // ping gets the same values.
        frame[16] = 0x06;
        frame[17] = (byte) 0xF1;
        frame[18] = 1;
        frame[19] = 0;
        link.send(frame);
    }
}
