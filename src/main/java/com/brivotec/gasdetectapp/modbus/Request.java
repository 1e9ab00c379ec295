package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.utility.BLEUtils;

/**
 * A Request object represents a modbus request which would be sent to the device. The slave
 * address and the Modbus function code are one byte each, while the register address and
 * register content are two bytes each.
 * This class uses three builder classes
 * <ul>
 * <li>
 * CoilBuilder is used for writing a single coil.
 * </li>
 * <li>
 * IdentificationBuilder is used for doing Modbus interface verification for the device.
 * The device sends Vendor details only in response to this request frame.
 * </li>
 * <li>
 * Builder is the general Modbus request generator for all register operations
 * </li>
 * </ul>
 */
public class Request {

    private byte[] requestBytes;

    private Request(byte[] requestBytes) {
        // Every request gets its CRC here, so builders supply frames without it.
        this.requestBytes = CRC.getDataWithCRC(requestBytes);
    }

    byte[] getRequestBytes() {
        return requestBytes;
    }

    public static class CoilBuilder {

        byte mModbusFunction = ModbusConstants.WRITE_COIL_FUNCTION;
        byte mModbusAddress = ModbusConstants.MODBUS_ADDRESS;
        byte[] mRegisterAddress;
        boolean mFlag = false;
        byte[] mRegisterValue;

        public void setRegisterAddress(int slaveAddress) {
            mRegisterAddress = BLEUtils.intToByteArray(slaveAddress);
        }

        public void setFlag(boolean flag){
            mFlag = flag;
        }

        public Request build() {
            // An address that is not two bytes becomes register 0 instead of an error.
            if (mRegisterAddress == null || mRegisterAddress.length != 2) {
                this.mRegisterAddress = new byte[] {0, 0};
            }
            if (mFlag == true){
                mRegisterValue = new byte[] {(byte)0xff, 0};
            } else {
                mRegisterValue = new byte[] {0, 0};
            }
            byte[] request = new byte[] {
                    mModbusAddress,
                    mModbusFunction,
                    mRegisterAddress[0], mRegisterAddress[1],
                    mRegisterValue[0], mRegisterValue[1]
                    };
            return new Request(request);
        }
    }

    public static class IdentificationBuilder {

        byte mModbusFunction = ModbusConstants.VERIFICATION_FUNCTION;
        byte mModbusInterface = ModbusConstants.VERIFICATION_MODBUS_INTERFACE;
        byte mObjectId = ModbusConstants.VERIFICATION_OBJECT_ID;
        byte mModbusAddress = ModbusConstants.MODBUS_ADDRESS;
        /**
         * 0xAA marks the id as unset; build sends 0 then, so an explicit 0xAA can never be sent.
         */
        byte mDeviceID = (byte)0xAA;


        public void setDeviceId(int deviceID) {
            mDeviceID = (byte)(deviceID);
        }

        public Request build() {
            // Also rewrites the field, so a second build of this builder keeps 0.
            if (mDeviceID == (byte)0xAA){
                mDeviceID = (byte)0x00;
            }

            byte[] request = new byte[]{
                    mModbusAddress,
                    mModbusFunction,
                    mModbusInterface,
                    mObjectId,
                    mDeviceID
            };
            return new Request(request);
        }
    }

    public static class Builder {

        byte mModbusFunction;
        byte mModbusAddress = ModbusConstants.MODBUS_ADDRESS;
        byte[] mRegisterAddress;
        byte[] mRegisterCount;

        public void setRegisterAddress(int slaveAddress) {
            mRegisterAddress = BLEUtils.intToByteArray(slaveAddress);
        }

        public void setRegisterCountOrValue(int registerCountOrValue) {
            mRegisterCount = BLEUtils.intToByteArray(registerCountOrValue);
        }

        public void setValue(byte[] registerCountOrValue) {
            // The array is stored as given, not copied.
            mRegisterCount = registerCountOrValue;
        }

        public void setModbusFunction(int modbusFunction) {
            mModbusFunction = (byte) modbusFunction;
        }

        public Request build() {
            if (mRegisterAddress == null || mRegisterAddress.length != 2) {
                this.mRegisterAddress = new byte[] {0, 0};
            }
            // Anything not exactly two bytes is sent as 0x0000, so a wrong-sized value silently
            // writes zero.
            if (mRegisterCount == null || mRegisterCount.length != 2) {
                this.mRegisterCount = new byte[] {0, 0};
            }
            byte[] request = new byte[] {
                    mModbusAddress,
                    mModbusFunction,
                    mRegisterAddress[0], mRegisterAddress[1],
                    mRegisterCount[0], mRegisterCount[1]
                    };
            return new Request(request);
        }
    }
}
