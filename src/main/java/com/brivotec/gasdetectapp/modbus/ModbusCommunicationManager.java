/*
 * Builds complete Modbus request frames for every read and write the app sends to the device, each
 * ready to transmit with the CRC already appended. Each named method fixes a function code and a
 * register or coil address from the register classes, then delegates to one of three getFrame
 * overloads that fill a Request builder, whose constructor appends the CRC. Register frames are
 * slave address 1, function, two address bytes, two count-or-value bytes and two CRC bytes. Coil
 * frames use function 0x05 with the value 0xFF00 or 0x0000.
 */
package com.brivotec.gasdetectapp.modbus;

import com.brivotec.gasdetectapp.modbus.registers.CalibrationRegisters;
import com.brivotec.gasdetectapp.modbus.registers.DynamicDataRegisters;
import com.brivotec.gasdetectapp.modbus.registers.StaticDataRegisters;
import com.brivotec.gasdetectapp.modbus.registers.SystemSetupRegisters;
import com.brivotec.gasdetectapp.modbus.registers.UserDebugRegisters;
import com.brivotec.gasdetectapp.modbus.registers.UserTasksRegisters;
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
    private static ModbusCommunicationManager mModbusCommunicationManager;

    /**
     * Created on first call and reused; the instance has no fields, so every call builds its frame
     * from scratch.
     */
    public static ModbusCommunicationManager getInstance(){
        if (mModbusCommunicationManager == null ){
            mModbusCommunicationManager = new ModbusCommunicationManager();
        }
        return mModbusCommunicationManager;
    }

    /**
     * The address argument fills the last byte after the 0x2B, 0x0E and 0x04 bytes, not the slave
     * byte, which stays ModbusConstants.MODBUS_ADDRESS. It is cut to its low byte, and a result of
     * 0xAA, e.g. 170, is sent as 0x00; the frame is five bytes plus CRC.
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
        // Builder.build replaces an address or count that does not convert to exactly two bytes
        // with 0x0000 instead of failing.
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
        // The value bytes are used as given; an array that is null or not exactly two bytes long
        // is sent as 0x0000.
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
        // Always uses write single coil 0x05; true writes 0xFF00 and false writes 0x0000 as the
        // coil value.
        Request.CoilBuilder builder = new Request.CoilBuilder();
        builder.setRegisterAddress(address);
        builder.setFlag(flag);
        return builder.build().getRequestBytes();
    }

    /**
     * Reads two holding registers starting at the first passkey register, the same register that
     * the first passcode change frame writes.
     */
    public byte[] getPassKeyValidationRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, SystemSetupRegisters.BLUETOOTH_PASSKEY1_ADDRESS, 2);
    }

    /**
     * Reads a single holding register at the calibration interval address, whereas the full static
     * block below is read with the input register function.
     */
    public byte[] getCalibrationIntervalRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, StaticDataRegisters.CALIBRATION_INTERVAL, 1);
    }

    /**
     * Static and dynamic blocks are read as input registers (0x04), while the system, debug and
     * calibration blocks use holding registers (0x03).
     */
    public byte[] getStaticSensorDataRequestFrame(){
        return getFrame(ModbusConstants.READ_INPUT_REGISTERS_FUNCTION, StaticDataRegisters.START_ADDRESS, StaticDataRegisters.REGISTERS_COUNT);
    }

    public byte[] getDynamicSensorDataRequestFrame(){
        return getFrame(ModbusConstants.READ_INPUT_REGISTERS_FUNCTION, DynamicDataRegisters.START_ADDRESS, DynamicDataRegisters.REGISTERS_COUNT);
    }

    public byte[] getSystemDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, SystemSetupRegisters.START_ADDRESS, SystemSetupRegisters.REGISTERS_COUNT);
    }

    public byte[] getDebugDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, UserDebugRegisters.START_ADDRESS, UserDebugRegisters.REGISTERS_COUNT);
    }

    public byte[] getUserTaskDataRequestFrame(){
        // User task flags are read as coils with function 0x01 from the user task block, whose
        // addresses the coil write frames below also take from UserTasksRegisters.
        return getFrame(ModbusConstants.READ_COILS_FUNCTION, UserTasksRegisters.START_ADDRESS, UserTasksRegisters.REGISTERS_COUNT);
    }

    /**
     * One frame per sensor type: each reads the post-calibration block at its own start address
     * and register count.
     */
    public byte[] getPostCalibrationEcDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, CalibrationRegisters.EC_START_ADDRESS, CalibrationRegisters.EC_REGISTERS_COUNT);
    }

    public byte[] getPostCalibrationIrDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, CalibrationRegisters.IR_START_ADDRESS, CalibrationRegisters.IR_REGISTERS_COUNT);
    }

    public byte[] getPostCalibrationCtDataRequestFrame() {
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, CalibrationRegisters.CT_START_ADDRESS, CalibrationRegisters.CT_REGISTERS_COUNT);
    }
    public byte[] getPostCalibrationScDataRequestFrame(){
        return getFrame(ModbusConstants.READ_HOLDING_REGISTERS_FUNCTION, CalibrationRegisters.SC_START_ADDRESS, CalibrationRegisters.SC_REGISTERS_COUNT);
    }

    /**
     * Coil writes: clear last fault, soft reset and factory reset send 0xFF00, while acknowledge
     * sends 0x0000.
     */
    public  byte[] getClearLastFaulteDataRequestFrame(){
        return getFrame(UserTasksRegisters.CLR_LAST_FAULT_ADDRESS, true);
    }

    public  byte[] getAcknowledgeDataRequestFrame(){
        return getFrame(UserTasksRegisters.ACK_ALARMS_FAULTS_ADDRESS, false);
    }

    public  byte[] getSoftResetRequestFrame(){
        return getFrame(UserTasksRegisters.RESTART_ADDRESS, true);
    }

    /**
     * Register writes use function 0x06 and place the given int in the frame's two value bytes.
     */
    public byte[] getUnlockRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.UNLOCK_ADDRESS, value);
    }


    public byte[] getOutputTestEnableRequestFrame(boolean flag){
        // Boolean settings are written as register value 1 for true and 0 for false, here and in
        // every flag-taking write below except the two calibration coil frames.
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.OUTPUT_TEST_ENABLE_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getOfflineEnableRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.OFFLINE_MODE_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getSetBuzzerRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.BUZZER_STATE_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getSetRelay1RequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.RELAY_STATE1_ALARM_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getSetRelay2RequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.RELAY_STATE2_ALARM_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getSetRelay3RequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.RELAY_STATE3_ALARM_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getSetGreenLedRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.GREEN_LED_STATE_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getSetRedLedRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.RED_LED_STATE_ADDRESS, flag == true ? 1 : 0);
    }

    /**
     * Both analog output test frames write the raw int, this one to the state register and the
     * next to the value register.
     */
    public byte[] getSetAnalogOutputStateRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.ANALOG_OUTPUT_VALUE_STATE_ADDRESS, value);
    }

    public byte[] getSetAnalogOutputValueRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, UserDebugRegisters.ANALOG_OUTPUT_VALUE_ADDRESS, value);
    }

    public byte[] getFactoryResetRequestFrame(){
        return getFrame(UserTasksRegisters.FACTORY_RESET_ADDRESS, true);
    }

    /**
     * The passcode is split across two registers: this frame sends bytes 0 and 1 of the
     * int32ToByteArray result to the first passkey register, and
     * getBluetoothPasscodeChangeRequestFrame2 sends the rest to the second, so changing the whole
     * passcode takes both frames.
     */
    public byte[] getBluetoothPasscodeChangeRequestFrame1(int value) {
        byte[] passcodeBytes = BLEUtils.int32ToByteArray(value);
        // Logs the converted passcode bytes and the finished frame in hex at debug level.
        Logger.debug("VAl: ", BLEUtils.byteArraytoHexString(passcodeBytes));
        byte[] result = getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.BLUETOOTH_PASSKEY1_ADDRESS, Arrays.copyOfRange(passcodeBytes, 0, 2));
        Logger.debug("ARR: ", BLEUtils.byteArraytoHexString(result));
        return result;
    }

    public byte[] getBluetoothPasscodeChangeRequestFrame2(int value) {
        byte[] passcodeBytes = BLEUtils.int32ToByteArray(value);
        Logger.debug("VAl: ", BLEUtils.byteArraytoHexString(passcodeBytes));
        // If int32ToByteArray returns other than four bytes, the remainder is not two bytes long
        // and Builder.build sends 0x0000.
        byte[] result = getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.BLUETOOTH_PASSKEY2_ADDRESS, Arrays.copyOfRange(passcodeBytes, 2, passcodeBytes.length));
        Logger.debug("ARR: ", BLEUtils.byteArraytoHexString(result));
        return result;
    }

    public byte[] getUnlockCodeChangeRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.CHANGE_UNLOCK_ADDRESS, value);
    }

    /**
     * Low and high alarm levels are sent as given, with no scaling applied here.
     */
    public byte[] getLowAlarmsRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.SENSOR_LOW_ALARM_ADDRESS, value);
    }

    public byte[] getHighAlarmsRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.SENSOR_HIGH_ALARM_ADDRESS, value);
    }

    public byte[] getAlarmLatchingRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALARM_LATCHING_ADDRESS, flag == true ? 1 : 0);
    }

    /**
     * The alias is written as eight frames, each carrying a two-byte chunk for one alias register;
     * a chunk of any other length is sent as 0x0000.
     */
    public byte[] getAliasTextRequestFrame1(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR12_ADDRESS, value);
    }

    public byte[] getAliasTextRequestFrame2(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR34_ADDRESS, value);
    }
    public byte[] getAliasTextRequestFrame3(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR56_ADDRESS, value);
    }
    public byte[] getAliasTextRequestFrame4(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR78_ADDRESS, value);
    }
    public byte[] getAliasTextRequestFrame5(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR910_ADDRESS, value);
    }
    public byte[] getAliasTextRequestFrame6(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR1112_ADDRESS, value);
    }
    public byte[] getAliasTextRequestFrame7(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR1314_ADDRESS, value);
    }
    public byte[] getAliasTextRequestFrame8(byte[] value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALIAS_CHAR1516_ADDRESS, value);
    }

    /**
     * The baud rate is chosen by a boolean, written as 1 or 0, rather than by a rate value.
     */
    public byte[] getBaudRateRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.MODBUS_BAUD_RATE_ADDRESS, flag == true ? 1 : 0);
    }

    /**
     * Stop bit, slave address and parity settings pass their int straight through, and nothing
     * here checks its range.
     */
    public byte[] getStopBitRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.MODBUS_STOP_BIT_ADDRESS, value);
    }

    public byte[] getModbusAddressRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.MODBUS_ADDRESS_ADDRESS, value);
    }

    public byte[] getParityRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.MODBUS_PARITY_ADDRESS, value);
    }

    public byte[] getTerminationRequestFrame(boolean flag){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.MODBUS_TERMINATION_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getOutputRangeRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ANALOG_OUTPUT_RANGE_ADDRESS, value);
    }

    public byte[] getBuzzerDisableRequestFrame(boolean flag) {
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.BUZZER_DISABLE_ADDRESS, flag == true ? 1 : 0);
    }

    public byte[] getFailsafeRequestFrame(boolean flag) {
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.RELAY_FAILSAFE_ADDRESS, flag == true ? 1 : 0);
    }

    /**
     * Alarm delay and the analog zero and span adjustments write the raw int to their system setup
     * registers.
     */
    public byte[] getAlarmDelayRequestFrame(int value) {
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ALARM_DELAY_ADDRESS, value );
    }

    public byte[] getZeroAdjustRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ANALOG_OUTPUT_ZERO_ADDRESS, value );
    }

    public byte[] getSpanAdjustRequestFrame(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, SystemSetupRegisters.ANALOG_OUTPUT_SPAN_ADDRESS, value );
    }

    public byte[] getCalGasSetRequestFram(int value){
        return getFrame(ModbusConstants.WRITE_REGISTER_FUNCTION, CalibrationRegisters.CALIB_GAS_APPLIED_ADDRESS, value );
    }

    /**
     * Auto zero and span calibration are coils: the flag becomes 0xFF00 for true or 0x0000 for
     * false, so false still sends a frame that writes the coil off.
     */
    public byte[] getZeroCalibrationRequestFrame(boolean flag){
        return getFrame(UserTasksRegisters.AUTO_ZERO_CALIB_ADDRESS, flag);
    }

    public byte[] getSpanCalibrationRequestFrame(boolean flag){
        return getFrame(UserTasksRegisters.AUTO_SPAN_CALIB_ADDRESS, flag);
    }
}
