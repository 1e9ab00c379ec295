package com.brivotec.gasdetectapp.modbus.registers;

/**
 * This class includes all the function codes used in connection verification
 */

public class ConnectionVerificationRegisters {

    /**
     * Vendor Name Function
     */
    public static final int VENDOR_NAME_FUNCTION = 0x00;
    /**
     * Product Code Function
     */
    public static final int PRODUCT_CODE_FUNCTION = 0x01;
    /**
     * Firmware Revision function
     */
    public static final int FIRMWARE_REVISION_FUNCTION = 0x02;

}
