package com.teltario.stubs.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;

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
    private volatile BluetoothGattCallback appCallback;
    private final List<byte[]> written = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StandInWatchLink(StandInWatch watch, String address, String name) {
        this.watch = watch;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setGattConnectionInterceptor(this::attach);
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
                for (StandInWatch.Reply reply : watch.onWrite(c.getUuid(), value)) deliver(reply);
            }
        });
        newGatt.connect();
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
