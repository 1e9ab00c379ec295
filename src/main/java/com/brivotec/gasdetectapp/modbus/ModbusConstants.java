/*
 * Holds the slave address placed first in each frame and the Modbus function codes used to build
 * requests.
 */
package com.brivotec.gasdetectapp.modbus;

public class ModbusConstants {

    public static final byte MODBUS_ADDRESS = 1;
    /**
     * Function 0x2B with interface 0x0E is the standard Modbus read device identification request.
     */
    public static final int VERIFICATION_FUNCTION = 0x2b;
    public static final int VERIFICATION_MODBUS_INTERFACE = 0x0e;
    public static final int VERIFICATION_OBJECT_ID = 0x04;

    public static final int READ_HOLDING_REGISTERS_FUNCTION = 0x03;
    public static final int READ_INPUT_REGISTERS_FUNCTION = 0x04;
    public static final int WRITE_REGISTER_FUNCTION = 0x06;
    public static final int READ_COILS_FUNCTION = 0x01;
    public static final int WRITE_COIL_FUNCTION = 0x05;

}
