/*
 * Builds the byte frames sent to a watch. Command frames begin with 0xC0, a sub-command byte and a
 * command byte, carry little-endian fields, and end in a one-byte checksum. That checksum is
 * either the plain sum of the earlier bytes or its negation, which makes the whole frame sum to
 * zero modulo 256. Bulk data travels in 0xD0 frames whose offset counts 4-byte words.
 * Notifications are packed as tagged fields, announced by a begin frame sized in words, then cut
 * into buffer frames. Firmware is read from a file and takes the same begin-and-buffer path,
 * closed by a confirm frame carrying its size and CRC32. The class keeps no fields, so calls are
 * independent.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.watch01;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.zip.CRC32;

public class Payload {
    /**
     * Bytes 3 to 6 take the CRC32 of the key's default-charset bytes, lowest byte first, and byte
     * 7 takes the plain sum of bytes 0 to 6. The placeholder values in bytes 3 to 6 are always
     * overwritten.
     */
    public byte[] setCmdAuthKeyPayload(String AuthKey) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x00,(byte)0x4B,(byte)0x11,(byte)0x22,(byte)0x33,(byte)0x44,(byte)0x00};

        CRC32 crc32 = new CRC32();
        crc32.update(AuthKey.getBytes());

        int AuthCKSum =(int) crc32.getValue();
        bytes[3] = (byte)AuthCKSum;
        bytes[4] = (byte)(AuthCKSum>>8);
        bytes[5] = (byte)(AuthCKSum>>16);
        bytes[6] = (byte)(AuthCKSum>>24);

        // Byte 7 starts at zero, so the loop leaves it holding the sum of bytes 0 to 6 modulo 256;
        // most builders below close with the same idiom.
        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }
        return bytes;
    }

    /**
     * A null calendar makes setCmdTimePayload use the current local time.
     */
    public byte[] setCmdCurrentTimePayload() {
        return setCmdTimePayload(null);
    }

    public byte[] setCmdTimePayload(Calendar calendar) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x08,(byte)0x54,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int year = calendar.get(Calendar.YEAR);
        bytes[3] = (byte)(year & 0xFF);
        bytes[4] = (byte)((year >> 8) & 0xFF);
        // Calendar months are 0-based, so January is sent as 1. DAY_OF_WEEK counts Sunday as 1, so
        // Sunday is sent as 0 and Saturday as 6.
        bytes[5] = (byte)(calendar.get(Calendar.MONTH)+1);
        bytes[6] = (byte)(calendar.get(Calendar.DAY_OF_WEEK)-1);
        bytes[7] = (byte)calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR runs 0 to 11, so adding 12 for PM gives a 24-hour value: 3 PM is HOUR 3, sent as
        // 15, and noon is HOUR 0, sent as 12.
        bytes[8] = (byte)calendar.get(Calendar.HOUR);
        if (calendar.get(Calendar.AM_PM)==Calendar.PM)
        {
            bytes[8] += 12;
        }
        bytes[9] = (byte)calendar.get(Calendar.MINUTE);
        bytes[10] = (byte)calendar.get(Calendar.SECOND);

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }
        return bytes;
    }

    /**
     * Exactly five alarms are written as hour, minute and week-mask triples at bytes 3 to 17; byte
     * 18 stays zero and byte 19 is the plain sum. Both arrays need at least five entries and each
     * time must contain a colon, or an index exception is thrown.
     */
    public byte[] setCmdMultiAlarmClockPayload(String times[], int bWeekEnable[]) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x01,(byte)0x41,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};

        int pos = 3;
        for (int i = 0; i < 5; i++)
        {
            String[] tms = times[i].split(":");
            // Byte.valueOf accepts leading zeros but only values from -128 to 127, throwing
            // NumberFormatException otherwise; "07:30" gives 7 and 30.
            bytes[pos] = Byte.valueOf(tms[0]);
            bytes[pos+1] = Byte.valueOf(tms[1]);
            // Only the low 8 bits of each week mask are sent.
            bytes[pos+2] =(byte)(bWeekEnable[i] & 0xFF);
            pos += 3;
        }

        for (int i = 0; i < (bytes.length-1); i++) {
            bytes[bytes.length-1] += bytes[i];
        }
        return bytes;
    }

    /**
     * Writes one alarm: hour at byte 3, minute at byte 4, 1 or 0 for enabled at byte 5, and the
     * plain-sum checksum at byte 6.
     */
    public byte[] setCmdAlarmClockPayload(String time, boolean bEnable) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x04,(byte)0x41,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00};

        String[] tms = time.split(":");
        bytes[3] = Byte.valueOf(tms[0]);;
        bytes[4] = Byte.valueOf(tms[1]);
        if (bEnable){
            bytes[5] = 0x01;
        }
        else {
            bytes[5] = 0x00;
        }

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }
        return bytes;
    }

    /**
     * The time format replaces the sub-command byte 1 rather than filling a body byte. The style
     * index goes to byte 3, bytes 4 to 10 stay zero, and byte 11 is the plain sum.
     */
    public byte[] setCmdSurfacePayload(int time_foramt, int style_index){
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x00,(byte)0x57,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
        int pos = 3;

        bytes[1] = (byte) time_foramt;
        bytes[pos] = (byte) style_index;

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }

        return bytes;
    }

    /**
     * Copies src into dst from pos and returns that same dst, so dst must already be sized for
     * every piece; an overrun throws.
     */
    private byte[] mergeArray(byte[] src, byte[] dst, int pos) {
        System.arraycopy(src, 0, dst, pos, src.length);
        return dst;
    }

    /**
     * Wraps src as a tag-length-value field: the tag at byte 0, the size at byte 1 and the data
     * from byte 2. The size is passed as a byte, so only its low 8 bits survive.
     */
    private byte[] rebuiltArray(byte[] src, byte index, byte size) {

        byte[] byteArrayNew = new byte[src.length+2];

        Arrays.fill(byteArrayNew,(byte)0);

        byteArrayNew[0] = index;
        byteArrayNew[1] = size;

        System.arraycopy(src, 0, byteArrayNew, 2, src.length);

        return byteArrayNew;

    }

    /**
     * Each string becomes a field tagged 0 to 4, in the order name, title, subtitle, time and
     * body. The fields are laid end to end, each starting where the previous one ends. For name
     * "ab" the packet begins 00 02 61 62 and the title tag sits at offset 4. No header or checksum
     * is added here.
     */
    public byte[] notificationPackUp(String name, String title, String subtitle, String time, String msg_body){
        byte[] array_name = rebuiltArray(name.getBytes(),(byte)0x00,(byte)name.getBytes().length);
        byte[] array_title = rebuiltArray(title.getBytes(),(byte)0x01,(byte)title.getBytes().length);
        byte[] array_subtitle = rebuiltArray(subtitle.getBytes(),(byte)0x02,(byte)subtitle.getBytes().length);
        byte[] array_time = rebuiltArray(time.getBytes(),(byte)0x03,(byte)time.getBytes().length);
        byte[] array_msg = rebuiltArray(msg_body.getBytes(),(byte)0x04,(byte)msg_body.getBytes().length);
        byte[] byteArrayPacket = new byte[array_name.length+array_title.length+array_subtitle.length+array_time.length+array_msg.length];
        byteArrayPacket = mergeArray(array_name,byteArrayPacket,0);
        byteArrayPacket = mergeArray(array_title,byteArrayPacket,array_name.length);
        byteArrayPacket = mergeArray(array_subtitle,byteArrayPacket,array_name.length+array_title.length);
        byteArrayPacket = mergeArray(array_time,byteArrayPacket,array_name.length+array_title.length+array_subtitle.length);
        byteArrayPacket = mergeArray(array_msg,byteArrayPacket,array_name.length+array_title.length+array_subtitle.length+array_time.length);
        return byteArrayPacket;
    }

    /**
     * The size is sent as packet_size/4 in bytes 3 and 4, so 400 bytes becomes 100, sent as 0x64
     * 0x00; any remainder below 4 is dropped. The offset in bytes 5 and 6 is fixed at zero.
     */
    public byte[] setCmdNotifyBeginPayload(int packet_size) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x80,(byte)0x77,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};

        int size4 = packet_size/4;
        bytes[3] = (byte) size4;
        bytes[4] = (byte) (size4 >> 8);

        int offset = 0;
        bytes[5] = (byte) offset;
        bytes[6] = (byte) (offset >> 8);

        byte sum = 0;
        for (int i = 0; i < (bytes.length-1); i++){
            sum += bytes[i];
        }
        // Storing the negated sum makes all eight bytes add to zero modulo 256.
        bytes[bytes.length - 1] = (byte) -sum;

        return bytes;
    }

    /**
     * The frame is len + 4 bytes: 0xD0, then start in 4-byte words as a little-endian offset, then
     * len bytes copied from buf at start, then a negated-sum checksum. start + len must not exceed
     * buf's length. A null or empty buf yields only D0 30.
     */
    public byte[] setCmdNotifyBufferPayload(byte buf[], int start, int len)  {
        byte[] bytes;

        if (buf != null && buf.length != 0) {
            // A start of 512 gives offset 128, sent as 0x80 0x00; a start that is not a multiple
            // of 4 loses its remainder.
            int offset = start/4;
            bytes = new byte[len+4];
            bytes[0] = (byte)0xD0;
            bytes[1] = (byte) (offset & 0xFF);
            bytes[2] = (byte) ((offset >> 8)&0xFF);

            for (int i = 0; i < len; i++) {
                bytes[i + 3] = buf[start + i];
            }

            byte sum = 0;
            for (int i = 0; i < (bytes.length - 1); i++) {
                sum += bytes[i];
            }
            bytes[bytes.length - 1] = (byte) -sum;
        }
        else {
            bytes = new byte[]{(byte) 0xD0, (byte) 0x30};
        }
        return bytes;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. Returns the buffered bytes, or null if
     * opening or reading throws an IOException.
     */
    public ByteArrayOutputStream fwUpdatePacketUp(String path) {
        ByteArrayOutputStream outStream = null;
        FileInputStream fileIS = null;
        try {
            fileIS = new FileInputStream(path);
            byte[] buf = new byte[1024];
            int readNum;
            outStream = new ByteArrayOutputStream();
            while ((readNum = fileIS.read(buf)) != -1) {
                outStream.write(buf, 0, readNum);
            }

            fileIS.close();

        } catch (IOException e) {
            e.printStackTrace();
            outStream = null;
        } finally {
            if (fileIS != null) {
                try {
                    fileIS.close();
                } catch (IOException ignored) {
                }
            }
        }

        return outStream;

    }

    /**
     * Uses the same layout as setCmdNotifyBeginPayload under sub-command 0xF0, but the offset
     * comes from align divided by 4: align 1024 gives 256, sent as 0x00 0x01.
     */
    public byte[] setCmdFwUpdateBeginPayload(int packet_size, int align) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0xF0,(byte)0x77,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};

        int offset = align/4;
        int size4 = packet_size/4;
        bytes[3] = (byte) size4;
        bytes[4] = (byte) (size4 >> 8);
        bytes[5] = (byte) offset;
        bytes[6] = (byte) (offset >> 8);

        byte sum = 0;
        for (int i = 0; i < (bytes.length-1); i++){
            sum += bytes[i];
        }
        bytes[bytes.length - 1] = (byte) -sum;

        return bytes;
    }

    /**
     * Builds the same frame as setCmdNotifyBufferPayload, with the same limit on start + len and
     * the same D0 30 for a null or empty buf.
     */
    public byte[] setCmdFwUpdateBufferPayload(byte buf[], int start, int len) {
        byte[] bytes;
        if (buf != null && buf.length != 0) {
            int offset = start / 4;
            bytes = new byte[len + 4];
            bytes[0] = (byte) 0xD0;
            bytes[1] = (byte) (offset & 0xFF);
            bytes[2] = (byte) ((offset >> 8) & 0xFF);

            for (int i = 0; i < len; i++) {
                bytes[i + 3] = (byte) (buf[start + i] & 0xFF);
            }

            byte sum = 0;
            for (int i = 0; i < (bytes.length - 1); i++) {
                sum += bytes[i];
            }
            bytes[bytes.length-1] = (byte) -sum;

        } else {
            bytes = new byte[]{(byte) 0xD0, (byte) 0x30};
        }
        return bytes;
    }

    /**
     * Sends the firmware size in 4-byte words and the CRC32 of buf, both little-endian, followed
     * by a negated-sum checksum at byte 9.
     */
    public byte[] setConfirmFwUpdatePayload(byte buf[], int fwSize) {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0xF0,(byte)0x46,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00};

        CRC32 crc32 = new CRC32();
        crc32.update(buf);

        int FwCkSum =(int) crc32.getValue();
        // Shifting by 2 and by 10 yields the low and high bytes of fwSize/4. For example, fwSize
        // 4096 is 1024 words, so byte 3 is 0x00 and byte 4 is 0x04.
        bytes[3] = (byte)(fwSize >> 2);
        bytes[4] = (byte)(fwSize >> 10);
        bytes[5] = (byte)FwCkSum;
        bytes[6] = (byte)(FwCkSum >> 8);
        bytes[7] = (byte)(FwCkSum >> 16);
        bytes[8] = (byte)(FwCkSum >> 24);

        for (int i = 0; i < (bytes.length - 1); i++) {
            bytes[bytes.length - 1] += bytes[i];
        }
        // Negating the accumulated sum makes all ten bytes add to zero modulo 256.
        bytes[bytes.length - 1] = (byte) -bytes[bytes.length - 1];
        return bytes;
    }

    /**
     * The loop also adds byte 3, which is still zero, then stores the plain sum there: 0xC0 + 0x00
     * + 0x4C is 0x10C, kept as 0x0C.
     */
    public byte[] setCmdLogMemoryPayload() {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x00,(byte)0x4C,(byte)0x00};

        byte Sum = 0;
        for (int i=0;i < bytes.length; i++){
            Sum += bytes[i];
        }
        bytes[bytes.length - 1] = (byte) Sum;
        return bytes;
    }

    /**
     * 0xC0 + 0x72 is 0x132, kept as 0x32, and its negation is 0xCE, so the four bytes add to zero
     * modulo 256.
     */
    public byte[] setReadRawDataBeginPayload() {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x00,(byte)0x72,(byte)0x00};

        bytes[3] = (byte)0xCE; //checksum, negated sum of the other bytes
        return bytes;
    }

    /**
     * Both forms add to zero modulo 256: 0xA0 + 0x60 is 0x100, and with a timeout 0xA0 + 0x05 +
     * 0x5B is also 0x100.
     */
    public byte[] setReturnAckPayload(boolean isTimeout) {
        byte bytes[] = new byte[]{(byte)0xA0,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x60};
        if (isTimeout){
            bytes[3] = (byte) 0x05;
            bytes[4] = (byte) 0x5B;
        }
        return bytes;
    }


    /**
     * A request with no body; its checksum 0xC0 + 0x01 + 0x61 is 0x122, kept as 0x22.
     */
    public byte[] getAlarmClockPacket() {
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x01,(byte)0x61,(byte)0x00};

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }
        return bytes;
    }

    /**
     * The mode fills the sub-command byte and the number's default-charset bytes follow from byte
     * 3. The last byte is the negated sum, so an empty number gives a four-byte frame.
     */
    public byte[] setPhoneCallPacket(int mode, String number) {
        byte numbers[] = number.getBytes();
        byte bytes[] = new byte[numbers.length+4];
        int pos = 3;

        bytes[0] = (byte)0xC0;
        bytes[1] = (byte)mode;
        bytes[2] = (byte)0x4E;
        if(mode == 0xFF) {
            bytes[1] = (byte) 0xFF;
        }

        for (int i = 0; i < numbers.length; i++) {
            bytes[pos + i] = numbers[i];
        }

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }
        bytes[bytes.length-1] = (byte)-bytes[bytes.length-1];

        return bytes;
    }

    public byte[] setLanguagePacket(int lang_index){
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x04,(byte)0x55,(byte)0x00,
                (byte)0x00};
        int pos = 3;

        bytes[pos] = (byte) lang_index;

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }

        return bytes;
    }

    /**
     * The layout is little-endian birth year at bytes 3 and 4, month at 5, day at 6, gender at 7,
     * height at 8 and 9, weight at 10 and 11, and the plain sum at 12. Month, day and gender keep
     * only their low 8 bits.
     */
    public byte[] setUserInfoPacket(int user_birthday_year, int user_birthday_month, int user_birthday_day,
                                    int user_gender, int user_height, int user_weight){
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x02,(byte)0x55,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00};
        int pos = 3;

        bytes[pos] = (byte) user_birthday_year;
        bytes[pos+1] = (byte) ((user_birthday_year>>8) & 0xFF);
        bytes[pos+2] = (byte) user_birthday_month;
        bytes[pos+3] = (byte) user_birthday_day;
        bytes[pos+4] = (byte) user_gender;
        bytes[pos+5] = (byte) user_height;
        bytes[pos+6] = (byte) (user_height>>8 & 0xFF);
        bytes[pos+7] = (byte) user_weight;
        bytes[pos+8] = (byte) (user_weight>>8 & 0xFF);
        // Index pos+9 is the checksum byte itself; it holds zero before the sum loop, so the sum
        // starts from zero.
        bytes[pos+9] = (byte) 0x00;


        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }

        return bytes;
    }

    /**
     * Steps fill bytes 3 to 6 and calories fill bytes 7 to 10, each as a full little-endian int.
     * Byte 11 stays zero and byte 12 is the plain sum.
     */
    public byte[] setTargetPacket(int steps, int cals){
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x08,(byte)0x74,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00};
        int pos = 3;
        bytes[pos] = (byte) steps;
        bytes[pos+1] = (byte) ((steps>>8) & 0xFF);
        bytes[pos+2] = (byte) ((steps>>16) & 0xFF);
        bytes[pos+3] = (byte) ((steps>>24) & 0xFF);

        bytes[pos+4] = (byte) cals;
        bytes[pos+5] = (byte) ((cals>>8) & 0xFF);
        bytes[pos+6] = (byte) ((cals>>16) & 0xFF);
        bytes[pos+7] = (byte) ((cals>>24) & 0xFF);

        bytes[pos+8] = (byte) (0x00);

        for (int i=0; i< (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }

        return bytes;
    }


    /**
     * Feature id goes to byte 3, param as a little-endian int to bytes 4 to 7, and the plain sum
     * to byte 8.
     */
    public byte[] setFeatureParamPacket(int feature_id, int param){
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x00,(byte)0x50,(byte)0x00,
                (byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
                (byte)0x00};
        int pos = 3;


        bytes[pos] = (byte) feature_id;
        bytes[pos+1] = (byte) param;
        bytes[pos+2] = (byte) ((param>>8) & 0xFF);
        bytes[pos+3] = (byte) ((param>>16) & 0xFF);
        bytes[pos+4] = (byte) ((param>>24) & 0xFF);

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }

        return bytes;
    }

    public byte[] setFeatureActivePacket(int feature_id, int param){
        byte bytes[] = new byte[]{(byte)0xC0,(byte)0x00,(byte)0x4F,(byte)0x00,
                (byte)0x00};
        int pos = 3;


        // Shifting by 7 and masking with 0xF0 keeps only bit 0 of param, moved to bit 7 and ORed
        // with feature_id. Feature 3 with param 1 gives 0x83, while param 2 gives 0x03.
        bytes[pos] = (byte) (((param << 7) & 0xF0 )| feature_id);

        for (int i = 0; i < (bytes.length-1); i++){
            bytes[bytes.length-1] += bytes[i];
        }

        return bytes;
    }

}
