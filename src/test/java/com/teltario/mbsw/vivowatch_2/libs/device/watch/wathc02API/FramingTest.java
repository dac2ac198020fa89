package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.watch02.SupportedGattServices;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

/** The framing rules the watch jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

    @Test
    public void theChecksumMakesAFrameSumToZero() {
        // 0x58 + 0x01 + 0xA7 = 0x100, so the last byte brings the low eight bits of the sum to
        // zero.
        assertArrayEquals(new byte[]{0x58, 0x01, (byte) 0xA7}, Watch02BleAPI.setDeviceSpeedPayload(true));
    }

    @Test
    public void aReplyWithABadChecksumGivesNoBundle() {
        BluetoothGattCharacteristic ack = new BluetoothGattCharacteristic(SupportedGattServices.VIOLET_ACK_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        byte[] reply = StandInWatch.frame((byte) 0x49, 0, new byte[]{1});
        ack.setValue(reply);
        // With the checksum intact, the reply is parsed into a bundle whose flag reads 1.
        assertEquals(1, Watch02BleAPI.getInstance().handleDataFromBleDevice(ack).getInt("new_data_available"));

        // Zeroing one byte after framing leaves the checksum stale, so the sum is no longer zero
        // and the parser returns null instead of a bundle.
        reply[2] = 0;
        ack.setValue(reply);
        assertNull(Watch02BleAPI.getInstance().handleDataFromBleDevice(ack));
    }

    @Test
    public void theFirmwareInfoStepCarriesSizeAndCrcLittleEndian() {
        byte[] image = {1, 2, 3, 4, 5};
        byte[] cmd = DataTransferCmd.Companion.build(DataTransferCmd.ID.STEP2_FIRMWARE_INFO, image).get().getCmd();
        CRC32 crc = new CRC32();
        crc.update(image);
        long value = crc.getValue();

        // Fourteen bytes are compared below, and the fifteenth is the checksum that the sum check
        // at the end covers.
        assertEquals(15, cmd.length);
        // The image length 5 appears as 5,0,0,0 and the CRC32 follows low byte first, each shift
        // taking the next byte up.
        assertArrayEquals(new byte[]{0x49, 0x10, 0x65, 0, 0, 0, 5, 0, 0, 0,
                (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)}, java.util.Arrays.copyOf(cmd, 14));
        assertEquals(0, StandInWatch.sum(cmd));
    }

    @Test
    public void anUnansweredCommandIsSentTwiceThenEndsWithoutReply() {
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));
        // With the link silent, no command ever gets an answer.
        link.silent = true;
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Bundle> reply = new AtomicReference<>();

        // The callback receives the bundle, and the assertions below expect null when the watch
        // never replies.
        Watch02BleAPI.getInstance().getNewHealthData((id, bundle) -> {
            reply.set(bundle);
            done.set(true);
        });

        // Each try waits up to 3 s for the write and 5 s for the reply.
        assertTrue(StandInWatchLink.waitForRealTime(done::get, 20_000));
        // Two tries of at most 8 s each is 16 s, which fits inside the 20 s wait.
        assertNull(reply.get());
        // 0x49 is written once and then retried once before the job gives up.
        assertEquals(2, link.count(0x49));
    }
}
