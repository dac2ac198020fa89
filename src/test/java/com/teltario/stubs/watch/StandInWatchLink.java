package com.teltario.stubs.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: puts a StandInWatch behind Robolectric's Bluetooth shadows. The adapter is on, the
 * watch is a bonded LE device; when the app calls connectGatt, the watch's services become
 * discoverable, its notify characteristics may be subscribed, the link comes up, and every write
 * the app makes is answered with the watch's notifications through the app's own callback.
 */
public class StandInWatchLink {
    public final StandInWatch watch;
    public final BluetoothDevice device;
    public volatile BluetoothGatt gatt;
    /** While set, the watch takes writes but sends no replies (out of range, busy). */
    public volatile boolean silent;
    private volatile BluetoothGattCallback appCallback;
    private final List<byte[]> written = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StandInWatchLink(StandInWatch watch, String address, String name) {
        this.watch = watch;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        ((ShadowBluetoothAdapter) Shadow.extract(manager.getAdapter())).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setGattConnectionInterceptor(this::attach);
    }

    /**
     * Lets the app's threads run while the clock moves on in 100 ms steps, until the condition
     * holds or the given time has passed.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Like waitFor, for waits the app measures in wall-clock time (its GATT reply time-outs). */
    public static boolean waitForRealTime(BooleanSupplier condition, long millis) {
        long end = System.nanoTime() / 1_000_000 + millis;
        while (System.nanoTime() / 1_000_000 < end) {
            if (waitFor(condition, 100)) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Like waitForRealTime, running the main looper's due tasks before each look at the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        return waitForRealTime(() -> {
            ShadowLooper.idleMainLooper();
            return condition.getAsBoolean();
        }, millis);
    }

    /** Whether the app wrote a command with this opcode (first byte). */
    public boolean wrote(int opcode) {
        return count(opcode) > 0;
    }

    public int count(int opcode) {
        int n = 0;
        for (byte[] w : written) if ((w[0] & 0xff) == opcode) n++;
        return n;
    }

    /** Every command the app wrote to the watch, in order. */
    public List<byte[]> written() {
        return written;
    }

    /** The watch sends one of its own notifications (LOG characteristic). */
    public void send(StandInWatch.Reply reply) {
        deliver(reply);
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        for (BluetoothGattService service : watch.getServices()) shadowGatt.addDiscoverableService(service);
        for (BluetoothGattCharacteristic c : watch.getNotifyingCharacteristics()) shadowGatt.allowCharacteristicNotification(c);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                appCallback.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                appCallback.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue().clone();
                written.add(value);
                appCallback.onCharacteristicWrite(g, c, status);
                if (silent) return;
                for (StandInWatch.Reply reply : watch.onWrite(c.getUuid(), value)) deliver(reply);
            }
        });
        // The link comes up after connectGatt has returned, as a radio link does.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(newGatt::connect);
    }

    private void deliver(StandInWatch.Reply reply) {
        for (BluetoothGattService service : watch.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(reply.characteristic);
            if (c != null) {
                c.setValue(reply.value);
                appCallback.onCharacteristicChanged(gatt, c, reply.value);
                return;
            }
        }
    }
}
