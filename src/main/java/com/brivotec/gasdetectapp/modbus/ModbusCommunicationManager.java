package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.utility.BLEUtils;
import com.brivotec.gasdetectapp.utility.Logger;

import java.util.Arrays;

/**
 * ModbusCommunicationManager is a manager class for the entire Modbus request operation. This class
 * is a entry point for any Modbus request. It has getter APIs for different Modbus requests. <br/>
 * For example one function could be getPassKeyValidationRequest. This function actually
 * generates a PASSKEY validation specific Modbus request on the fly and returns the same in bytes.
 */

public class ModbusCommunicationManager {
    /**
     * Lazy singleton without synchronization; the class holds no state, so extra instances would
     * be harmless.
     */
    private static ModbusCommunicationManager mModbusCommunicationManager;

    public static ModbusCommunicationManager getInstance(){
        if (mModbusCommunicationManager == null ){
            mModbusCommunicationManager = new ModbusCommunicationManager();
        }
        return mModbusCommunicationManager;
    }

    /**
     * The address is cut to one byte by the identification builder; 0xAA becomes 0.
     */
    public byte[] getDeviceBasicDetailsRequestFrame(int address) {
        Request.IdentificationBuilder builder = new Request.IdentificationBuilder();
        builder.setDeviceId(address);
        return builder.build().getRequestBytes();
    }

    /**
     * This is a general Modbus request generator function which takes the register count or
     * a single integer value as the last two bytes of the frame.
     *
     * @param modbusFunction - Modbus function code
     * @param address        - Modbus register address
     * @param count          - Modbus register count or value
     * @return Request data bytes which could be transmitted to the device.
     */
    public byte[] getFrame(int modbusFunction, int address, int count){
        Request.Builder builder = new Request.Builder();
        builder.setModbusFunction(modbusFunction);
        builder.setRegisterAddress(address);;
        builder.setRegisterCountOrValue(count);
        return builder.build().getRequestBytes();
    }

    /**
     * This is a general Modbus request generator function which takes the value as raw bytes.
     *
     * @param modbusFunction - Modbus function code
     * @param address        - Modbus register address
     * @param value          - Parameter value
     * @return Request data bytes which could be transmitted to the device.
     */
    public byte[] getFrame(int modbusFunction, int address, byte[] value){
        Request.Builder builder = new Request.Builder();
        builder.setModbusFunction(modbusFunction);
        builder.setRegisterAddress(address);;
        builder.setValue(value);
        return builder.build().getRequestBytes();
    }

    /**
     * This is the Modbus request generator function for coils only.
     *
     * @param address - Modbus coil address
     * @param flag    - coil value
     * @return Request data bytes which could be transmitted to the device.
     */
    public byte[] getFrame (int address, boolean flag) {
        Request.CoilBuilder builder = new Request.CoilBuilder();
        builder.setRegisterAddress(address);
        builder.setFlag(flag);
        return builder.build().getRequestBytes();
    }

    /**
     * Reads two registers from 2124, the same pair the passcode is written to one register at a
     * time.
     */
    public byte[] getPassKeyValidationRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2124, 2);
    }

    public byte[] getCalibrationIntervalRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2328, 1);
    }

    public byte[] getStaticSensorDataRequestFrame(){
        return getFrame(ModbusConstants.READ_INPUT_REGISTERS_FUNCTION, 1124, 36);
    }

    public byte[] getDynamicSensorDataRequestFrame(){
        return getFrame(ModbusConstants.READ_INPUT_REGISTERS_FUNCTION, 1094, 30);
    }

    public byte[] getSystemDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2100, 27);
    }

    public byte[] getDebugDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2800, 10);
    }

    public byte[] getUserTaskDataRequestFrame(){
        return getFrame(ModbusConstants.READ_COILS_FUNCTION, 4100, 13);
    }

    public byte[] getPostCalibrationEcDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2503, 4);
    }

    public byte[] getPostCalibrationIrDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2700, 4);
    }

    public byte[] getPostCalibrationCtDataRequestFrame() {
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2600, 3);
    }
    public byte[] getPostCalibrationScDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, 2400, 12);
    }

    /**
     * Coil writes: true sends 0xFF00 and false sends 0x0000, per Modbus write single coil.
     */
    public  byte[] getClearLastFaulteDataRequestFrame(){
        return getFrame(0x1006, true);
    }

    /**
     * Sends false, so this writes 0x0000 to coil 0x1007.
     */
    public  byte[] getAcknowledgeDataRequestFrame(){
        return getFrame(0x1007, false);
    }

    public  byte[] getSoftResetRequestFrame(){
        return getFrame(0x1004, true);
    }

    /**
     * Writes to 2100, the start of the block read by getSystemDataRequestFrame.
     */
    public byte[] getUnlockRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2100, value);
    }


    public byte[] getOutputTestEnableRequestFrame(boolean flag){
        // Writes to 2801; offline enable writes 2800, the start of the debug block, so these
        // writes sit inside that range.
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2801, flag == true ? 1 : 0);
    }

    public byte[] getOfflineEnableRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2800, flag == true ? 1 : 0);
    }

    public byte[] getSetBuzzerRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2805, flag == true ? 1 : 0);
    }

    public byte[] getSetRelay1RequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2802, flag == true ? 1 : 0);
    }

    public byte[] getSetRelay2RequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2803, flag == true ? 1 : 0);
    }

    public byte[] getSetRelay3RequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2804, flag == true ? 1 : 0);
    }

    public byte[] getSetGreenLedRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2806, flag == true ? 1 : 0);
    }

    public byte[] getSetRedLedRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2807, flag == true ? 1 : 0);
    }

    public byte[] getSetAnalogOutputStateRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2809, value);
    }

    public byte[] getSetAnalogOutputValueRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2808, value);
    }

    public byte[] getFactoryResetRequestFrame(){
        return getFrame(0x1005, true);
    }

    /**
     * The 32-bit passcode spans registers 2124 and 2125; this frame writes bytes 0 and 1 of
     * int32ToByteArray, and frame 2 writes bytes 2 and 3. Both must be sent to change it fully.
     */
    public byte[] getBluetoothPasscodeChangeRequestFrame1(int value) {
        byte[] value1 = BLEUtils.int32ToByteArray(value);
        Logger.debug("VAl: ", BLEUtils.byteArraytoHexString(value1));
        byte[] result = getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2124, Arrays.copyOfRange(value1, 0, 2));
        Logger.debug("ARR: ", BLEUtils.byteArraytoHexString(result));
        return result;
    }

    /**
     * Writes the two bytes after the first two of the passcode into 2125.
     */
    public byte[] getBluetoothPasscodeChangeRequestFrame2(int value) {
        byte[] value1 = BLEUtils.int32ToByteArray(value);
        Logger.debug("VAl: ", BLEUtils.byteArraytoHexString(value1));
        byte[] result = getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2125, Arrays.copyOfRange(value1, 2, value1.length));
        Logger.debug("ARR: ", BLEUtils.byteArraytoHexString(result));
        return result;
    }

    public byte[] getUnlockCodeChangeRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2123, value);
    }

    public byte[] getLowAlarmsRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2106, value);
    }

    public byte[] getHighAlarmsRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2107, value);
    }

    public byte[] getAlarmLatchingRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2113, flag == true ? 1 : 0);
    }

    /**
     * The alias text uses eight registers from 2115 to 2122, two bytes each; each part has to be
     * exactly two bytes or it is sent as zeros.
     */
    public byte[] getAliasTextRequestFrame1(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2115, value);
    }

    public byte[] getAliasTextRequestFrame2(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2116, value);
    }
    public byte[] getAliasTextRequestFrame3(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2117, value);
    }
    public byte[] getAliasTextRequestFrame4(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2118, value);
    }
    public byte[] getAliasTextRequestFrame5(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2119, value);
    }
    public byte[] getAliasTextRequestFrame6(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2120, value);
    }
    public byte[] getAliasTextRequestFrame7(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2121, value);
    }
    public byte[] getAliasTextRequestFrame8(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2122, value);
    }

    /**
     * Sends only 0 or 1, so just two baud choices can be picked here.
     */
    public byte[] getBaudRateRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2102, flag == true ? 1 : 0);
    }

    public byte[] getStopBitRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2103, value);
    }

    public byte[] getModbusAddressRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2101, value);
    }

    public byte[] getParityRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2104, value);
    }

    public byte[] getTerminationRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2105, flag == true ? 1 : 0);
    }

    public byte[] getOutputRangeRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2108, value);
    }

    public byte[] getBuzzerDisableRequestFrame(boolean flag) {
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2111, flag == true ? 1 : 0);
    }

    public byte[] getFailsafeRequestFrame(boolean flag) {
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2112, flag == true ? 1 : 0);
    }

    public byte[] getAlarmDelayRequestFrame(int value) {
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2114, value );
    }

    public byte[] getZeroAdjustRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2109, value );
    }

    public byte[] getSpanAdjustRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2110, value );
    }

    public byte[] getCalGasSetRequestFram(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, 2200, value );
    }

    /**
     * Coils 4107 and 4108 fall within the 13 coils read from 4100 by getUserTaskDataRequestFrame.
     */
    public byte[] getZeroCalibrationRequestFrame(boolean flag){
        return getFrame(4107, flag);
    }

    public byte[] getSpanCalibrationRequestFrame(boolean flag){
        return getFrame(4108, flag);
    }
}
