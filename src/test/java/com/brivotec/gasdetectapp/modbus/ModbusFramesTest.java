/*
 * Checks the bytes of the Modbus RTU frames that ModbusCommunicationManager builds, the CRC that
 * CRC appends and verifies, and the BLEUtils conversions applied to register data. Most frame
 * checks compare only the first six bytes, which is twelve hex characters: slave id, function
 * code, address and value or count. The two trailing CRC bytes are covered by their own
 * assertions.
 */
package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.utility.BLEUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModbusFramesTest {

    private static final ModbusCommunicationManager FRAMES = ModbusCommunicationManager.getInstance();

    /**
     * Output is upper-case hex, as the last BLEUtils assertion shows with "0aff" coming back as
     * "0AFF".
     */
    private static String hex(byte[] bytes) {
        return BLEUtils.byteArraytoHexString(bytes);
    }

    @Test
    public void crcIsAppendedLowByteFirstAndPaddedToTwoBytes() {
        // The reference frame of the Modbus specification
        assertEquals("0103000000 0AC5CD".replace(" ", ""), hex(CRC.getDataWithCRC(new byte[]{1, 3, 0, 0, 0, 10})));
        // Its CRC is 0x0400: a swapped value below 0x10 still gives two CRC bytes
        byte[] unlock = FRAMES.getUnlockRequestFrame(6273);
        // 6273 is 0x1881, written with function 06 to register 0x0834. The last two bytes, 00 04,
        // are the CRC sent low byte first.
        assertEquals("0106083418810004", hex(unlock));
        assertTrue(CRC.isDataValid(unlock));
    }

    @Test
    public void receivedFramesAreCheckedAgainstTheirCrc() {
        byte[] answer = CRC.getDataWithCRC(new byte[]{1, 3, 2, 0, 42});
        assertTrue(CRC.isDataValid(answer));
        // Changing one payload byte after the CRC was appended must fail the check. A two-byte
        // frame and null are rejected rather than throwing.
        answer[3] = 1;
        assertFalse(CRC.isDataValid(answer));
        assertFalse(CRC.isDataValid(new byte[]{1, 3}));
        assertFalse(CRC.isDataValid(null));
    }

    @Test
    public void readRequestsAddressTheirBlocks() {
        // Each read request is slave 01, function code, start register and register count. For
        // example, the system block reads 0x1B registers from 0x0834 with function 03, and dynamic
        // sensor data reads 0x1E input registers from 0x0446 with function 04.
        assertEquals("0103083400 1B".replace(" ", ""), hex(FRAMES.getSystemDataRequestFrame()).substring(0, 12));
        assertEquals("010404460 01E".replace(" ", ""), hex(FRAMES.getDynamicSensorDataRequestFrame()).substring(0, 12));
        assertEquals("010404640024", hex(FRAMES.getStaticSensorDataRequestFrame()).substring(0, 12));
        assertEquals("010110040 00D".replace(" ", ""), hex(FRAMES.getUserTaskDataRequestFrame()).substring(0, 12));
        assertEquals("0103084C0002", hex(FRAMES.getPassKeyValidationRequestFrame()).substring(0, 12));
        assertEquals("01030AF0000A", hex(FRAMES.getDebugDataRequestFrame()).substring(0, 12));
        // Six header bytes plus two CRC bytes give an eight-byte request.
        assertEquals(8, FRAMES.getSystemDataRequestFrame().length);
    }

    @Test
    public void writeRequestsCarryTheirValue() {
        // Coils: ON is FF00, OFF is 0000
        assertEquals("01051006FF00", hex(FRAMES.getClearLastFaulteDataRequestFrame()).substring(0, 12));
        // Acknowledge and a span calibration passed false both write the OFF value 0000, each to
        // its own coil.
        assertEquals("010510070000", hex(FRAMES.getAcknowledgeDataRequestFrame()).substring(0, 12));
        assertEquals("0105100C0000", hex(FRAMES.getSpanCalibrationRequestFrame(false)).substring(0, 12));
        // Registers
        assertEquals("0106083A0096", hex(FRAMES.getLowAlarmsRequestFrame(150)).substring(0, 12));
        assertEquals("01060AF10001", hex(FRAMES.getOutputTestEnableRequestFrame(true)).substring(0, 12));
        // Two ASCII characters are packed into one register, 'A' as the high byte and 'B' as the
        // low byte.
        assertEquals("010608434142", hex(FRAMES.getAliasTextRequestFrame1(new byte[]{'A', 'B'})).substring(0, 12));
        // A six-digit passcode goes out as two 16-bit halves: 123456 = 0x0001E240
        assertEquals("0106084C0001", hex(FRAMES.getBluetoothPasscodeChangeRequestFrame1(123456)).substring(0, 12));
        // The low half goes to register 0x084D, the one after the high half at 0x084C.
        assertEquals("0106084DE240", hex(FRAMES.getBluetoothPasscodeChangeRequestFrame2(123456)).substring(0, 12));
        // These two frames are checked only for a valid trailing CRC.
        for (byte[] frame : new byte[][]{FRAMES.getFactoryResetRequestFrame(), FRAMES.getCalGasSetRequestFram(500)}) {
            assertTrue(CRC.isDataValid(frame));
        }
    }

    @Test
    public void identificationRequestsAskForOneObject() {
        // Function 0x2B with MEI type 0x0E and read code 04 asks for a single object, whose id is
        // the argument.
        assertEquals("012B0E0400", hex(FRAMES.getDeviceBasicDetailsRequestFrame(0)).substring(0, 10));
        assertEquals("012B0E0402", hex(FRAMES.getDeviceBasicDetailsRequestFrame(2)).substring(0, 10));
    }

    @Test
    public void bleUtilsConvertRegisterBytes() {
        // Two bytes are read as a signed big-endian 16-bit value, so FF FE is -2, and a single
        // byte gives 0.
        assertEquals(-2, BLEUtils.byteArrayToInt(new byte[]{(byte) 0xFF, (byte) 0xFE}));
        assertEquals(0, BLEUtils.byteArrayToInt(new byte[]{1}));
        assertEquals(123456, BLEUtils.byteArrayToInt32(BLEUtils.int32ToByteArray(123456)));
        // 3F C0 00 00 is the IEEE 754 single-precision pattern for 1.5.
        assertEquals(1.5f, BLEUtils.byteArrayToFloat32(new byte[]{0x3F, (byte) 0xC0, 0, 0}), 0f);
        assertEquals(65535L, BLEUtils.hexToUnsignedInt("FFFF"));
        // The same "FFFF" reads as 65535 unsigned but as -1 when taken as signed 16-bit.
        assertEquals(-1, BLEUtils.hexToInt("FFFF"));
        // The zero byte and the 0xFF after the letters do not appear in the returned text.
        assertEquals("CO", BLEUtils.hexToAscii(new byte[]{'C', 'O', 0, (byte) 0xFF}));
        // One hex digit becomes four binary digits, with its leading zero kept.
        assertEquals("0100", BLEUtils.hexToBinary("4"));
        // Bit 4 of 0x10 is set and bit 3 is not.
        assertEquals(1, BLEUtils.getCoilValue((byte) 0x10, 4));
        assertEquals(0, BLEUtils.getCoilValue((byte) 0x10, 3));
        assertEquals("0AFF", hex(BLEUtils.hexStringToByteArray("0aff")));
    }
}
