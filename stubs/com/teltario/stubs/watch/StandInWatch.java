/*
 * A stand-in for the health watch (a Bluetooth LE device this machine lacks). It holds the watch's
 * GATT profile as plain BluetoothGattService objects and answers each write the way the app frames
 * the protocol: a reply [opcode][status][data...][checksum] on the ACK characteristic, DFU steps on
 * the DFU response characteristic, and its own notifications on the LOG characteristic. It keeps
 * what the app sets (time, user info, parameters, features, alarms, faces, texts, firmware image)
 * and builds hourly health data in the watch's HOURBLK0 block layout. Transport-free: a test glue
 * hands it the bytes the app writes and delivers the replies it returns.
 */
package com.teltario.stubs.watch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import net.jpountz.lz4.LZ4FrameInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

public class StandInWatch {
    public static final UUID MAIN_SERVICE = UUID.fromString("d2b91111-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID COMMAND = UUID.fromString("d2b92222-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID ACK = UUID.fromString("d2b93333-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID LOG = UUID.fromString("d2b94444-51c2-1aa4-2741-7ab9cfa2afbf");
    public static final UUID DFU_SERVICE = UUID.fromString("cb6daaaa-351f-7dbb-fc4e-a23bcce70038");
    public static final UUID DFU_COMMAND = UUID.fromString("cb6dbbbb-351f-7dbb-fc4e-a23bcce70038");
    public static final UUID DFU_RESPONSE = UUID.fromString("cb6dcccc-351f-7dbb-fc4e-a23bcce70038");
    public static final UUID DFU_DATA = UUID.fromString("cb6ddddd-351f-7dbb-fc4e-a23bcce70038");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID INFO_SERVICE = uuid16(0x180A);
    private static final UUID BATTERY_SERVICE = uuid16(0x180F);

    /** One notification: the characteristic it comes on and its bytes. */
    public static class Reply {
        public final UUID characteristic;
        public final byte[] value;

        Reply(UUID characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }
    }

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final long firstDataHour;

    // What the app has set.
    public byte[] time;
    public final Map<Integer, Integer> userInfo = new TreeMap<>();
    public final Map<Integer, Integer> parameters = new TreeMap<>();
    public final Map<Integer, Integer> features = new TreeMap<>();
    public final byte[] alarms = new byte[32];
    public final List<Long> faces = new ArrayList<>();
    public int currentFace = 1;
    public final List<String> texts = new ArrayList<>();
    public byte[] pillReminders, worldClock, barcode, gpsLocation, calibration;
    public boolean speedUp;
    public boolean hasNewData = true;
    /**
     * A held sleep session (UTC millis, whole minutes; sleepEnd 0: none held). Its minutes are
     * light (activity state 9) and deep sleep (10) in turns of half an hour.
     */
    public long sleepStart, sleepEnd;
    /** A held exercise: its start (UTC millis, whole seconds) and its records (exerciseRecord), one each 2 s; null: none held. */
    public long exerciseStart;
    public byte[][] exerciseRecords;
    /** A held PTT measurement: its time (UTC millis, whole minutes), result and ECG/PPG waveform; null: none held. */
    public long pttTime;
    public int pttSystolic, pttDiastolic, pttHeartRate;
    public short[] pttEcg, pttPpg;
    private final String modelId;

    // Firmware transfer over the DFU service.
    private ByteArrayOutputStream image = new ByteArrayOutputStream();
    private long imageSize, imageCrc;
    public byte[] installedImage;

    /**
     * @param hoursOfData how many whole hours before the current one the watch holds data for;
     *                    older hours answer "no data" with the oldest hour it holds, later ones
     *                    "out of range".
     */
    public StandInWatch(String modelId, String serialNumber, String versions, int battery, int hoursOfData) {
        this.modelId = modelId;
        BluetoothGattService main = new BluetoothGattService(MAIN_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        main.addCharacteristic(writable(COMMAND));
        main.addCharacteristic(notifying(ACK));
        main.addCharacteristic(notifying(LOG));
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dfu.addCharacteristic(writable(DFU_COMMAND));
        dfu.addCharacteristic(notifying(DFU_RESPONSE));
        dfu.addCharacteristic(writable(DFU_DATA));
        BluetoothGattService info = new BluetoothGattService(INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(readable(uuid16(0x2A24), modelId.getBytes(StandardCharsets.US_ASCII)));
        info.addCharacteristic(readable(uuid16(0x2A25), serialNumber.getBytes(StandardCharsets.US_ASCII)));
        info.addCharacteristic(readable(uuid16(0x2A26), versions.split(",")[0].getBytes(StandardCharsets.US_ASCII)));
        BluetoothGattService batteryService = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(readable(uuid16(0x2A19), new byte[]{(byte) battery}));
        services.add(main);
        services.add(dfu);
        services.add(info);
        services.add(batteryService);
        this.versions = versions;
        // Sixteen face slots: the eight default faces (ids 41..0N00), the others empty (all FF).
        for (long slot = 0; slot < 16; slot++) faces.add(slot < 8 ? 0x4100000000000000L | slot << 8 : -1L);
        firstDataHour = currentUtcHour() - hoursOfData * 3600_000L;
    }

    private String versions;

    public List<BluetoothGattService> getServices() {
        return services;
    }

    /** The characteristics that notify (ACK, LOG, DFU response). */
    public List<BluetoothGattCharacteristic> getNotifyingCharacteristics() {
        List<BluetoothGattCharacteristic> list = new ArrayList<>();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) list.add(c);
            }
        }
        return list;
    }

    /** The watch's own LOG notification, e.g. {0x03} a sync request, {0x04, pct} battery, {0x0A} update done. */
    public Reply log(byte... bytes) {
        return new Reply(LOG, bytes);
    }

    /** Handles one write of the app; returns the notifications the watch sends back. */
    public synchronized List<Reply> onWrite(UUID characteristic, byte[] value) {
        List<Reply> replies = new ArrayList<>();
        if (COMMAND.equals(characteristic)) {
            // A request whose checksum is wrong gets status 0x01.
            byte[] reply = sum(value) != 0 ? frame(value[0], 0x01) : answer(value);
            replies.add(new Reply(ACK, reply));
        } else if (DFU_COMMAND.equals(characteristic)) {
            replies.add(new Reply(DFU_RESPONSE, dfuCommand(value)));
            if ((value[0] & 0xff) == 0x54 && installedImage != null) replies.add(log((byte) 0x0A));
        } else if (DFU_DATA.equals(characteristic)) {
            int offset = le32(value, 0);
            boolean inOrder = offset == image.size();
            if (inOrder) image.write(value, 4, value.length - 4);
            replies.add(new Reply(DFU_RESPONSE, frame((byte) 0x46, inOrder ? 0 : 1)));
        }
        return replies;
    }

    private byte[] answer(byte[] rq) {
        int op = rq[0] & 0xff;
        switch (op) {
            case 0x01:
                return frame(rq[0], 0, concat(new byte[]{0}, versions.getBytes(StandardCharsets.US_ASCII)));
            case 0x10:
                return frame(rq[0], 0, triples(userInfo));
            case 0x11:
                readTriples(rq, userInfo);
                return frame(rq[0], 0);
            case 0x12:
                return frame(rq[0], 0, triples(parameters));
            case 0x13:
                readTriples(rq, parameters);
                return frame(rq[0], 0);
            case 0x14: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Map.Entry<Integer, Integer> e : features.entrySet()) {
                    out.write(e.getKey());
                    out.write(e.getValue());
                }
                return frame(rq[0], 0, out.toByteArray());
            }
            case 0x15:
                features.put(rq[1] & 0xff, rq[2] & 0xff);
                return frame(rq[0], 0);
            case 0x16:
                return frame(rq[0], 0, alarms);
            case 0x17:
                System.arraycopy(rq, 1, alarms, 0, Math.min(alarms.length, rq.length - 2));
                return frame(rq[0], 0);
            case 0x20:
                time = Arrays.copyOfRange(rq, 1, rq.length - 1);
                return frame(rq[0], 0);
            case 0x21:
                currentFace = rq[1] & 0xff;
                return frame(rq[0], 0);
            case 0x22:
                return frame(rq[0], 0, new byte[]{(byte) currentFace});
            case 0x23:
                // Empties the slot it names.
                faces.set(rq[1] & 0xff, -1L);
                return frame(rq[0], 0);
            case 0x26: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (long id : faces) {
                    for (int i = 7; i >= 0; i--) out.write((int) (id >> (8 * i)));
                }
                return frame(rq[0], 0, out.toByteArray());
            }
            case 0x24:
            case 0x25:
                worldClock = body(rq);
                return frame(rq[0], 0);
            case 0x30:
                texts.add(new String(rq, 3, rq[2] & 0xff, StandardCharsets.UTF_8));
                return frame(rq[0], 0);
            case 0x40: {
                // Today's totals as the watch counts them: the steps and calories of its held hours
                // since midnight in the zone the app set (0x20, offset in minutes; UTC before that).
                int steps = 0, calories = 0;
                long offset = time == null ? 0 : (short) ((time[8] & 0xff) | (time[9] << 8)) * 60_000L;
                long now = System.currentTimeMillis() + offset;
                for (long t = Math.max(firstDataHour, now - now % 86400_000L - offset); t <= currentUtcHour(); t += 3600_000L) {
                    byte[] block = hourBlock(t);
                    for (int minute = 0; minute < 60; minute++) steps += block[0x10 + minute] & 0xff;
                    calories += (block[0x6a] & 0xff) | (block[0x6b] & 0xff) << 8;
                }
                return frame(rq[0], 0, new byte[]{(byte) steps, (byte) (steps >> 8), (byte) calories, (byte) (calories >> 8)});
            }
            case 0x49:
                return frame(rq[0], 0, new byte[]{(byte) (hasNewData ? 1 : 0)});
            case 0x4C:
                pillReminders = body(rq);
                return frame(rq[0], 0);
            case 0x50:
                calibration = body(rq);
                return frame(rq[0], 0);
            case 0x51:
                return frame(rq[0], 0, new byte[]{1});
            case 0x58:
                speedUp = rq[1] == 1;
                return frame(rq[0], 0);
            case 0x94:
                return hourBlockPage(rq);
            case 0xA0:
                gpsLocation = body(rq);
                return frame(rq[0], 0);
            case 0xB0:
                barcode = body(rq);
                return frame(rq[0], 0);
            case 0x70:
                return frame(rq[0], 0, le32(pttLog(rq).length));
            case 0x71: {
                // Up to 128 bytes of the log from the offset.
                byte[] log = pttLog(rq);
                int from = Math.min(le32(rq, 2), log.length);
                return frame(rq[0], 0, Arrays.copyOfRange(log, from, Math.min(from + 128, log.length)));
            }
            case 0x60:
                return exerciseSummary(rq);
            case 0x61:
                return exerciseRecordsPage(rq);
            case 0x90:
                if (sleepEnd != 0) return sleepPage(rq);
                // fall through: no sleep held
            case 0x48:
                // No daily pages or sleep held: out of range.
                return frame(rq[0], 0x84);
            default:
                return frame(rq[0], 0);
        }
    }

    /**
     * 0x90 [yLo yHi M D hourUTC cs]: the held session in the hour it ends ([start][end] as
     * yLo yHi M D h m, two unused bytes, then light, deep and REM minutes as LE16 and the toss
     * count), 0x85 (none ends then) for the other held hours, 0x84 outside them.
     */
    private byte[] sleepPage(byte[] rq) {
        long t = utcTime(rq, rq[5]);
        if (t < firstDataHour || t > currentUtcHour()) return frame(rq[0], 0x84);
        if (sleepEnd - sleepEnd % 3600_000L != t) return frame(rq[0], 0x85);
        int light = 0, deep = 0;
        for (long m = sleepStart; m < sleepEnd; m += 60_000L) {
            if (sleepState(m) == 9) light++;
            else deep++;
        }
        byte[] counts = {0, 0, (byte) light, (byte) (light >> 8), (byte) deep, (byte) (deep >> 8), 0, 0, 0};
        return frame(rq[0], 0, concat(concat(utcMinute(sleepStart), utcMinute(sleepEnd)), counts));
    }

    /** The activity state of a minute of the held session. */
    private int sleepState(long minute) {
        return (minute - sleepStart) / 1800_000L % 2 == 0 ? 9 : 10;
    }

    private static byte[] utcMinute(long t) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        int y = c.get(Calendar.YEAR);
        return new byte[]{(byte) y, (byte) (y >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE)};
    }

    /**
     * 0x94 [yLo yHi M D hourUTC page cs]: page of a 1024-byte HOURBLK0 block; before the held hours
     * 0x85 with the oldest held hour [page yLo yHi M D hourUTC], after them 0x84.
     */
    private byte[] hourBlockPage(byte[] rq) {
        int page = rq[6];
        long t = utcTime(rq, rq[5]);
        if (t < firstDataHour) {
            byte[] oldest = utcMinute(firstDataHour);
            return frame(rq[0], 0x85, new byte[]{(byte) page}, Arrays.copyOf(oldest, 5));
        }
        if (t > currentUtcHour()) {
            return frame(rq[0], 0x84, new byte[]{(byte) page, rq[1], rq[2], rq[3], rq[4], rq[5]});
        }
        return frame(rq[0], 0, concat(new byte[]{(byte) page}, Arrays.copyOfRange(hourBlock(t), page * 128, page * 128 + 128)));
    }

    /** The HOURBLK0 block of the held hour that starts at t (UTC millis). */
    private byte[] hourBlock(long t) {
        byte[] block = new byte[1024];
        byte[] date = utcMinute(t);
        int steps = 0;
        System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = date[4];
        block[9] = date[3];
        block[10] = date[2];
        block[11] = (byte) (((date[0] & 0xff) | (date[1] & 0xff) << 8) - 2000);
        for (int minute = 0; minute < 60; minute++) {
            block[0x10 + minute] = (byte) (10 + minute % 5);   // steps per minute
            steps += block[0x10 + minute];
            block[0x6c + minute] = (byte) (68 + minute % 7);   // heart rate
            block[0xa8 + minute] = (byte) 97;                  // SpO2
            long m = t + minute * 60_000L;
            if (m >= sleepStart && m < sleepEnd) block[0x4c + minute / 2] |= (byte) (sleepState(m) << (minute % 2 * 4));
        }
        block[0x6a] = (byte) Math.round(steps * 0.04f);        // the hour's calories, 0.04 kcal a step
        if (pttEcg != null && pttTime - pttTime % 3600_000L == t) pttResult(block);
        return block;
    }

    /** The held PTT measurement's result as the hour block's first PTT/HRV record: type, UTC minute of the day, SYS, DIA, HR. */
    private void pttResult(byte[] block) {
        int minute = (int) (pttTime % 86400_000L / 60_000L);
        byte[] record = {1, (byte) minute, (byte) (minute >> 8), (byte) pttSystolic, (byte) pttDiastolic, (byte) pttHeartRate, 0, 0};
        System.arraycopy(record, 0, block, 0x15c, record.length);
    }

    /**
     * The log that 0x70/0x71 [70|71 kind ...] read: of kind 1 (PTT) the held measurement, a 16-byte
     * header (signature, then its time as yLo yHi M D h m) and its samples, ECG and PPG as LE16
     * pairs in 16-byte groups (HC-A05) or 4-byte ones; empty for kind 2 (ECG) or when none is held.
     */
    private byte[] pttLog(byte[] rq) {
        if (rq[1] != 1 || pttEcg == null) return new byte[0];
        boolean a05 = "HC-A05".equals(modelId);
        int group = a05 ? 16 : 4;
        ByteBuffer log = ByteBuffer.allocate(16 + group * pttEcg.length).order(ByteOrder.LITTLE_ENDIAN);
        log.put((a05 ? "ECGPPG02" : "ECGPPG01").getBytes(StandardCharsets.US_ASCII)).put(utcMinute(pttTime));
        for (int i = 0; i < pttEcg.length; i++) log.putShort(16 + group * i, pttEcg[i]).putShort(18 + group * i, pttPpg[i]);
        return log.array();
    }

    /** One exercise record as the watch keeps it (32 bytes, little-endian). */
    public static byte[] exerciseRecord(double latitude, double longitude, int speed, float altitude, int heartRate,
                                        int mets, int distance, int steps, int calories) {
        ByteBuffer b = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
        b.putDouble(latitude).putDouble(longitude).putShort((short) speed).putFloat(altitude).put((byte) heartRate);
        // Mets in the top 2 bits of a 24-bit distance; steps and calories in 24 bits each.
        b.put((byte) (mets << 6 | distance & 0x3f)).putShort((short) (distance >> 6));
        b.put((byte) steps).putShort((short) (steps >> 8)).put((byte) calories).putShort((short) (calories >> 8));
        return b.array();
    }

    /**
     * 0x60 [yLo yHi M D cs]: the held exercise [h m s countLo countHi] on the UTC day it starts,
     * 0x85 with the date for the other days of the held hours, 0x84 outside them.
     */
    private byte[] exerciseSummary(byte[] rq) {
        long day = utcTime(rq, 0);
        if (day + 86400_000L <= firstDataHour || day > currentUtcHour()) return frame(rq[0], 0x84);
        if (exerciseRecords == null || exerciseStart - exerciseStart % 86400_000L != day) return frame(rq[0], 0x85, body(rq));
        int second = (int) (exerciseStart % 86400_000L / 1000), count = exerciseRecords.length;
        return frame(rq[0], 0, new byte[]{(byte) (second / 3600), (byte) (second / 60 % 60), (byte) (second % 60), (byte) count, (byte) (count >> 8)});
    }

    /**
     * 0x61 [yLo yHi M D h m s offLo offHi cs]: [offLo] and up to four of the held exercise's
     * records from the offset; 0x84 when no held exercise starts then.
     */
    private byte[] exerciseRecordsPage(byte[] rq) {
        if (exerciseRecords == null || utcTime(rq, rq[5]) + (rq[6] * 60 + rq[7]) * 1000L != exerciseStart) return frame(rq[0], 0x84);
        int offset = (rq[8] & 0xff) | ((rq[9] & 0xff) << 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rq[8]);
        for (int i = offset; i < Math.min(offset + 4, exerciseRecords.length); i++) out.write(exerciseRecords[i], 0, 32);
        return frame(rq[0], 0, out.toByteArray());
    }

    /** The UTC time of a request's date [op yLo yHi M D ...] at the given hour. */
    private static long utcTime(byte[] rq, int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set((rq[1] & 0xff) | ((rq[2] & 0xff) << 8), rq[3] - 1, rq[4], hour, 0, 0);
        return c.getTimeInMillis();
    }

    private byte[] dfuCommand(byte[] rq) {
        int op = rq[0] & 0xff;
        int status = 0;
        if (op == 0x49) {
            imageSize = le32(rq, 6) & 0xffffffffL;
            imageCrc = le32(rq, 10) & 0xffffffffL;
        } else if (op == 0x53 && rq[1] == 1) {
            image = new ByteArrayOutputStream();
        } else if (op == 0x43) {
            // Page check: the CRC32 of the bytes received from the page's offset.
            int offset = le32(rq, 1), length = le32(rq, 5);
            byte[] received = image.toByteArray();
            if (offset + length > received.length || crc(Arrays.copyOfRange(received, offset, offset + length)) != (le32(rq, 9) & 0xffffffffL)) {
                status = 1;
                image = new ByteArrayOutputStream();
                image.write(received, 0, Math.min(offset, received.length));
            }
        } else if (op == 0x54) {
            byte[] received = image.toByteArray();
            if (received.length == imageSize && crc(received) == imageCrc) installedImage = received;
            else status = 1;
            if (status == 0) {
                installVersion(received);
                installFace(received);
            }
        }
        return frame(rq[0], status);
    }

    /**
     * A firmware image names its part and version in ASCII at its start, ended by a NUL
     * ("MCU 1.31", "BLE 2.1", "EPO 1.1"); once installed, the watch reports that version in the
     * part's place of its version list (0 MCU, 2 BLE, 5 EPO; MCU also as 2A26). Other images
     * (faces) leave the versions as they are.
     */
    private void installVersion(byte[] image) {
        int end = 0;
        while (end < image.length && end < 32 && image[end] != 0) end++;
        String[] tag = new String(image, 0, end, StandardCharsets.US_ASCII).split(" ");
        int part = tag[0].equals("MCU") ? 0 : tag[0].equals("BLE") ? 2 : tag[0].equals("EPO") ? 5 : -1;
        if (end == image.length || image[end] != 0 || tag.length != 2 || part < 0) return;
        String[] list = versions.split(",", -1);
        list[part] = tag[1];
        versions = String.join(",", list);
        services.get(2).getCharacteristic(uuid16(0x2A26)).setValue(list[0].getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * A face file, packed as the app packs its own picture: "VFWBYLZ4" [size][crc], then an LZ4
     * frame of "VFWWFSA" [slot] [size][crc] and the face, which starts with its key. The watch keeps
     * the face in the slot the file names (from firmware 1.84 one for another slot than 10, the own
     * picture's, in the first empty slot but 10) and shows it. Its id: an own picture's (a key
     * with "_Custom_") is 43 and zeros, another face's is the key's first 8 bytes.
     */
    private void installFace(byte[] file) {
        if (!new String(file, 0, Math.min(8, file.length), StandardCharsets.US_ASCII).equals("VFWBYLZ4")) return;
        byte[] face;
        try {
            face = new LZ4FrameInputStream(new ByteArrayInputStream(file, 16, file.length - 16)).readAllBytes();
        } catch (IOException e) {
            return;
        }
        int slot = face[7] & 0xff;
        if (slot != 10 && Float.parseFloat(versions.split(",")[0]) >= 1.84f) {
            for (slot = 0; slot < faces.size() && (slot == 10 || faces.get(slot) != -1L); slot++) ;
        }
        if (slot >= faces.size()) return;
        boolean own = new String(face, 16, 22, StandardCharsets.US_ASCII).contains("_Custom_");
        faces.set(slot, own ? 0x4300000000000000L : ByteBuffer.wrap(face, 16, 8).getLong());
        currentFace = slot;
    }

    // Framing: [op][status][data...][cs], all bytes summing to 0 mod 256.
    public static byte[] frame(byte op, int status, byte[]... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(op);
        out.write(status);
        for (byte[] d : data) out.write(d, 0, d.length);
        out.write(0);
        byte[] f = out.toByteArray();
        f[f.length - 1] = (byte) -sum(f);
        return f;
    }

    public static int sum(byte[] b) {
        int s = 0;
        for (byte x : b) s += x;
        return s & 0xff;
    }

    private static byte[] body(byte[] rq) {
        return Arrays.copyOfRange(rq, 1, rq.length - 1);
    }

    private static byte[] triples(Map<Integer, Integer> map) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            out.write(e.getKey());
            out.write(e.getValue());
            out.write(e.getValue() >> 8);
        }
        return out.toByteArray();
    }

    private static void readTriples(byte[] rq, Map<Integer, Integer> into) {
        for (int i = 1; i + 3 < rq.length; i += 3) {
            into.put(rq[i] & 0xff, (rq[i + 1] & 0xff) | ((rq[i + 2] & 0xff) << 8));
        }
    }

    private static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8) | ((b[at + 2] & 0xff) << 16) | ((b[at + 3] & 0xff) << 24);
    }

    private static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static long crc(byte[] b) {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static long currentUtcHour() {
        long now = System.currentTimeMillis();
        return now - now % 3600_000L;
    }

    private static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    private static BluetoothGattCharacteristic writable(UUID uuid) {
        return new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        return c;
    }

    private static BluetoothGattCharacteristic readable(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.setValue(value);
        return c;
    }
}
