/*
 * Checks the byte encodings under the BLE frames with no radio involved: two-byte sequence
 * counters, the plain packet layout and how it parses, v4 data-point records inside a keyed
 * command frame that PacketReceiver gets in two pieces, and mesh data-point payloads. Each test
 * compares against literal bytes, so the expected arrays also serve as the format reference.
 */
package com.tuya.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tuya.sdk.ble.core.packet.bean.DpsReportRep;
import com.tuya.sdk.ble.core.packet.bean.Ret;
import com.tuya.sdk.sigmesh.bean.DpCommandBean;

import org.junit.Test;

import java.util.Arrays;

/** The byte rules the BLE frames rest on: sequence numbers, frame layouts, v4 and mesh data-point records. */
public class FrameCodecTest {

    @Test
    public void sequencesCountUpAndWrapAtSixteenBits() {
        // Counters are big-endian: 0x00FF plus one is 0x0100, 0xFFFF wraps to 0x0000, and "12345"
        // becomes 12345, which is 0x3039.
        assertArrayEquals(new byte[]{0x01, 0x00}, ShortSequenceCodec.nextSequence(new byte[]{0x00, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0x00, 0x00}, ShortSequenceCodec.nextSequence(new byte[]{(byte) 0xFF, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0x30, 0x39}, ShortSequenceCodec.stringToShortBytes("12345"));
    }

    @Test
    public void aFrameIsHeaderThenDataAndParsesOnlyWhenWhole() {
        byte[] frame = new PacketBuilder().setCode((byte) 2).setSequence(0x1234)
                .setData(new byte[]{9, 8, 7}).build().toBytes();
        // Code 2, then sequence 0x1234 big-endian, then data length 3 in two bytes, then the data.
        assertArrayEquals(new byte[]{2, 0x12, 0x34, 0, 3, 9, 8, 7}, frame);

        // Seven of the eight bytes are too few, so parse returns null; the two extra trailing
        // bytes on the next parse are ignored.
        assertNull(Packet.parse(Arrays.copyOf(frame, 7)));
        byte[] twoFrames = Arrays.copyOf(frame, frame.length + 2);
        Packet p = Packet.parse(twoFrames);
        assertEquals(2, p.code);
        assertEquals(0x1234, p.sequence);
        assertArrayEquals(new byte[]{9, 8, 7}, p.data);
    }

    @Test
    public void v4FramesOpenWithTheirKeyTypeAndCarryDataPointRecords() {
        DpPublishRequest.DpList dps = DpPublishRequest.build("d", "{\"1\":true,\"2\":-5,\"3\":\"ab\"}");
        byte[] records = CryptoUtils.buildDpsPayload(false, 0, dps.dpIds, dps.values, dps.types);
        // Each record is id, type, two-byte length, then value: true is type 1 with the single
        // byte 1, -5 is type 2 as the four bytes FF FF FF FB, and "ab" is type 3 with two bytes; a
        // non-numeric key gives null dpIds.
        assertArrayEquals(new byte[]{1, 1, 0, 1, 1, 2, 2, 0, 4, -1, -1, -1, -5, 3, 3, 0, 2, 'a', 'b'}, records);
        assertNull(DpPublishRequest.build("d", "{\"x\":1}").dpIds);

        byte[] key = CryptoUtils.digest(new byte[]{1});
        byte[] report = ByteUtils.concat(new byte[]{1, 0, 0, 0, 7, 0, 0}, records);
        byte[] frame = new CommandPacket.Builder().sn(9).cmd(32774).data(report).key(key).keyType(5).build().getData();
        // The key lookup answers only for key type 5, the type the frame was built with.
        PacketReceiver receiver = new PacketReceiver(type -> type == 5 ? key : null);
        // The first ten bytes alone return null; the receiver keeps them and completes the frame
        // from the rest.
        assertNull(receiver.parse(Arrays.copyOf(frame, 10)));
        Ret ret = receiver.parse(Arrays.copyOfRange(frame, 10, frame.length));
        assertEquals(32774, ret.code);
        assertEquals(9, ret.sn);
        assertEquals(7, ((DpsReportRep) ret.reps).sn);
        // The report decodes back to the JSON it was built from, and its sn of 7 comes from the
        // report's leading bytes.
        assertEquals("{\"1\":true,\"2\":-5,\"3\":\"ab\"}", ((DpsReportRep) ret.reps).bleDpResponseBean.toJSONString());
    }

    @Test
    public void meshDataPointsEncodeByTheirType() {
        DpCommandSetAction action = new DpCommandSetAction(Arrays.asList(
                new DpCommandBean("1", "bool", true),
                new DpCommandBean("5", "string", "ab"),
                new DpCommandBean("7", "bitmap", 0x1234),
                new DpCommandBean("257", "value", 300),
                new DpCommandBean("9", "raw", "0aFF")));

        // The bool, string, bitmap and raw records each read as id, type, one-byte length, value:
        // the bitmap 0x1234 becomes 12 34, and the hex string 0aFF becomes the bytes 0A FF.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 5, 3, 2, 'a', 'b', 7, 5, 2, 0x12, 0x34, 1, 2, 0, 0, 1, 0x2C,
                9, 0, 2, 0x0A, (byte) 0xFF}, action.buildPayload());
    }
}
