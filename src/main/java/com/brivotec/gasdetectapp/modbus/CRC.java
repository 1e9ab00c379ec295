package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.utility.BLEUtils;

import java.util.Arrays;

/**
 * This class has methods to generate or validate CRC of a modbus frame
 */

public class CRC {

    /**
     * Adds CRC to the given data packet.
     *
     * @param data - Input could be obtained from the Request class
     * @return The corresponding modbus request is returned. This can be sent to the device
     * as it includes CRC.
     */
    public static byte[] getDataWithCRC(byte[] data) {
        // Result is the input followed by the two CRC bytes, low byte first as Modbus RTU sends
        // it.
        int length = data != null ? data.length : 0;
        length = length + 2;
        byte[] returnData = new byte[length];

        int count = 0;

        for (byte b : data) {
            returnData[count++] = b;
        }
        // Throws NullPointerException on null data even though length above tolerates null.
        byte[] crcBytes = generateCRC(data, data.length);

        for (byte b : crcBytes) {
            returnData[count++] = b;
        }
        return returnData;
    }


    /**
     * This method produces CRC and converts to byter array.
     *
     * @param data   Original data bytes
     * @param length Length of the original data bytes
     * @return CRC in bytes
     */
    public static byte[] generateCRC(byte[] data, int length) {
        // Modbus CRC-16: start at 0xFFFF and shift right with the reflected polynomial, eight
        // rounds per byte.
        int crc = 0xFFFF;          // initial value
        int polynomial = 0xA001;   // poly value reversed 0x8005

        for (int x = 0; x < length; x++) {
            crc = crc ^ (data[x] & 0x000000FF);
            for (int i = 8; i != 0; i--) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc >>= 1;
                }
            }
        }

        // The CRC goes through a hex string; swapping puts the low byte first in the array.
        return BLEUtils.hexStringToByteArray(swap2Bytes(crc));
    }

    /**
     * Swaps the two CRC bytes
     *
     * @param crc Original CRC
     * @return Hex string of the swapped CRC, zero-padded to four digits
     */
    private static String swap2Bytes(int crc) {
        int swapped = ((crc & 0xFF) << 8) + ((crc >> 8) & 0xFF);
        System.out.printf("Calculated a CRC of 0x%x, swapped: 0x%x\n", crc, swapped);
        String res = Integer.toHexString(swapped);
        System.out.println("Length of hex string: " + res.length());
        // Pads to four hex digits so the byte array is always two bytes
        if (res.length() == 1) {
            res = "000" + res;
        } else if (res.length() == 2) {
            res = "00" + res;
        } else if (res.length() == 3) {
            res = "0" + res;
        }
        return res;
    }

    /**
     * Verifies the CRC of the data packet returned from the device
     *
     * @param data Result from device
     * @return true if CRC values are same else false.
     */
    public static boolean isDataValid(byte[] data) {
        boolean validity = false;
        if (data != null) {
            if (data.length > 2) {
                // Recomputes the CRC over everything but the last two bytes and compares the whole
                // frame; null or frames of two bytes or fewer are invalid.
                byte[] calculatedResult = getDataWithCRC(Arrays.copyOfRange(data, 0, data.length - 2));
                if (Arrays.equals(calculatedResult, data)) {
                    validity = true;
                }
            }
        }
        return validity;
    }
}
