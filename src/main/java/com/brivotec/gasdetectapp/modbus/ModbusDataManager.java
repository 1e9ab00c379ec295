/*
 * Holds one process-wide snapshot of a gas detector's Modbus-exposed values: identity strings,
 * live readings, alarm and fault flags, calibration constants, serial-line settings, output-test
 * states and command flags. getInstance lazily creates the single instance, and callers read and
 * write it only through the paired getters and setters, so every caller shares the same values.
 * Most setters store their argument as given; the two analog output adjust setters clamp into
 * fixed ranges first. reset puts every field back to its declared starting value, for example
 * before a new device session fills the snapshot again.
 */
package com.brivotec.gasdetectapp.modbus;

/**
 * Class to manage the Modbus data
 */
public class ModbusDataManager {
    /**
     * The one shared instance; it stays null until the first getInstance call, and reset clears
     * its fields but never replaces it.
     */
    private static ModbusDataManager mModbusDataManager;

    /**
     * Being private, this constructor forces all access through getInstance, so no second snapshot
     * with its own diverging values can exist.
     */
    private ModbusDataManager() {
        //Private Constructor
    }

    /**
     * Returns the shared instance, creating it on the first call only; every later call returns
     * that same object, so changes made through one caller are visible to all.
     */
    public static ModbusDataManager getInstance() {
        // The null check is what makes creation lazy: the first call builds the object with all
        // field initializers applied, and later calls skip straight to the return.
        if (mModbusDataManager == null) {
            mModbusDataManager = new ModbusDataManager();
        }

        return mModbusDataManager;
    }

    /**
     * Restores each field declared below to the same value its own initializer gives, so a reset
     * instance reads exactly like a freshly created one. The instance itself is kept, so
     * references held elsewhere stay valid. When adding a field, add it here with the same value
     * as its initializer, or values from an earlier session would remain after a reset.
     */
    public void reset() {
        calibrationIntervalInHours = 0;
        blePassKey = 0;
        concentration = 0;
        rawGasConcentration = 0;
        sensorUptime = 0;
        sensorBurningHours = 0;
        ppmHours = 0;
        sensorTemperature = 0;
        autoCalZeroTimeRemaining = 0;
        autoCalSpanTimeRemaining = 0;
        autoCalRecoveryTimeRemaining = 0;
        maximumTemperature = 0;
        maximumGasConcentration = 0;
        sensorTypeCode = 0;
        sensorRange = 0;
        sensorLowAlarmSetPoint = 0;
        sensorHighAlarmSetPoint = 0;
        calibrationGasConcentration = 0;
        sensorSquelch = 0;
        sensorCalGasLowerLimit = 0;
        sensorCalGasUpperLimit = 0;
        sensorLowAlarmLimit = 0;
        lelToPpmConversionFactor = 0;
        parameterUnlock = 0;
        // The Modbus address and stop bits go back to 1, not 0, matching their field initializers;
        // every other numeric field in this block returns to 0.
        modbusAddress = 1;
        modbusStopBits = 1;
        sensorLowAlarm = 0;
        sensorHighAlarm = 0;
        analogOutputZeroAdjust = 0;
        analogOutputSpanAdjust = 0;
        buzzerDisable = 0;
        calibrationDue = 0;
        sensorStartup = 0;
        lowAlarm = 0;
        highAlarm = 0;
        sensorFault = 0;
        sensorSaturation = 0;
        sensorUnderflow = 0;
        modbusBaudRate = 0;
        modbusEnable120ohmTermination = 0;
        relayFailsafe = 0;
        alarmLatchingBehavior = 0;
        alarmOnDelay = 0;
        unlockCode = 0;
        offlineMode = 0;
        outputTestEnable = 0;
        relay1State = 0;
        relay2State = 0;
        relay3State = 0;
        buzzerState = 0;
        greenLedState = 0;
        redLedState = 0;
        analogOutputValue = 0;
        analogOutputValueState = 0;
        restart = 0;
        factoryReset = 0;
        clearLastFault = 0;
        acknowledgeAlarmsFault = 0;
        muteBuzzer = 0;
        immZeroCalibration = 0;
        immSpanCalibration = 0;
        autoZeroCalibration = 0;
        autoSpanCalibration = 0;
        clearCalibrationExpiredFlag = 0;
        clearMaximumTemperature = 0;
        clearMaximumGasConcentration = 0;
        bluetoothEnable = 0;
        // The four enum-typed settings go back to fixed constants rather than null, so a getter
        // called right after a reset still returns a usable value.
        displayUnit = DisplayUnit.PPM;
        modbusParity = Parity.NONE;
        lowAlarmBehaviour = LowAlarmBehavior.ABOVE_ALARM_LEVEL;
        analogOutputRange = AnalogOutput.ZERO;
        parametersUnlocked = 0;
        // The session flags are cleared too, so after a reset both isLoggedIn and
        // isBasicInfoReceived report false until a setter is called again.
        this.loggedIn = false;
        this.basicInfoReceived = false;
        // Identity and text fields are cleared to empty strings rather than null, so callers can
        // read them straight after a reset without a null check.
        this.vendorName = "";
        this.productCode = "";
        // firmwareRevision (device identification) and firmwareVersion (static data) are two
        // separate fields with separate accessors, and both are cleared here.
        this.firmwareRevision = "";
        this.gasType = "";
        this.sensorModuleSID = "";
        this.sensorControllerUID = "";
        this.aliasText = "";
        this.firmwareVersion = "";
        this.systemAliasText = "";
        // Both fault code strings return to their eight-character initial value rather than to an
        // empty string like the other text fields.
        this.lastFaultCode = "00000000";
        this.faultCode = "00000000";
        // The calibration limits and the sensor constants below are part of the reset as well; the
        // float constants return to 0.0f.
        this.calLowLimit = 0;
        this.calHighLimit = 0;
        this.scResistanceAtSpan = 0;
        this.scResistanceAtZero = 0;
        this.scZeroOffset = 0.0f;
        this.scScaleFactor =  0.0f;
        this.irZeroOffset = 0.0f;
        this.irScaleFactor =  0.0f;
        this.ecZeroOffset = 0.0f;
        this.ecScaleFactor =  0.0f;
        this.ctSensitivity =  0.0f;
        this.ctZeroOffset = 0;
        this.mgs450 = false;
    }

    /**
     * Device identification strings; each starts empty and is filled only through its setter.
     */
    private String vendorName = "";
    private String productCode = "";

    private String firmwareRevision = "";
    private int blePassKey = 0;
    /**
     * Kept as a long and handled by its own setter and getter near the end of the class.
     */
    private long calibrationIntervalInHours = 0;

    private String gasType = "";
    private String sensorModuleSID = "";
    private String sensorControllerUID = "";

    private String aliasText = "";
    private String firmwareVersion = "";
    private String systemAliasText = "";
    /**
     * The current and last fault codes are held as strings, not numbers, and start as the same
     * eight-character value that reset restores.
     */
    private String faultCode = "00000000";
    private String lastFaultCode = "00000000";
    /**
     * The live concentration is a long, while the raw reading below is an int; the two are set
     * separately, and neither setter derives one value from the other.
     */
    private long concentration = 0;
    private int rawGasConcentration = 0;

    private long sensorBurningHours = 0;
    private int sensorUptime = 0;
    private int ppmHours = 0;
    private int sensorTemperature = 0;
    private int autoCalZeroTimeRemaining = 0;
    private int autoCalSpanTimeRemaining = 0;
    private int autoCalRecoveryTimeRemaining = 0;
    private int maximumTemperature = 0;
    private int maximumGasConcentration = 0;

	private int sensorTypeCode = 0;
    /**
     * calLowLimit and calHighLimit are the calibration gas limits actually read back by
     * getCalGasLowerLimit and getCalGasUpperLimit. Each can be written by two setters, so both
     * setters of a pair change the same value.
     */
    private long calLowLimit = 0;
    private long calHighLimit = 0;
    /**
     * Range and alarm set points are longs, so values beyond the int range can be stored without
     * overflow.
     */
    private long sensorRange = 0;
    private long sensorLowAlarmSetPoint = 0;
    private long sensorHighAlarmSetPoint = 0;
    private int calibrationGasConcentration = 0;
    private int sensorSquelch = 0;
    private int sensorCalGasLowerLimit = 0;
    private int sensorCalGasUpperLimit = 0;
    private int sensorLowAlarmLimit = 0;
    private int lelToPpmConversionFactor = 0;

    private int parameterUnlock = 0;
    /**
     * Serial address and stop bits start at 1, unlike the neighbouring fields, which start at 0.
     */
    private int modbusAddress = 1;
    private int modbusStopBits = 1;
    private long sensorLowAlarm = 0;
    private long sensorHighAlarm = 0;
    private int analogOutputZeroAdjust = 0;
    private int analogOutputSpanAdjust = 0;

    /**
     * Status flags, stored as ints and kept exactly as given; no setter here checks them against 0
     * or 1.
     */
    private int buzzerDisable = 0;
    private int calibrationDue = 0;
    private int sensorStartup = 0;
    private int lowAlarm = 0;
    private int highAlarm = 0;
    private int sensorFault = 0;
    private int sensorSaturation = 0;
    private int sensorUnderflow = 0;

    /**
     * Line settings and output test states; each setter stores its argument unchanged, with no
     * range check.
     */
    private int modbusBaudRate = 0;
    private int modbusEnable120ohmTermination = 0;
    private int relayFailsafe = 0;
    private int alarmLatchingBehavior = 0;
    private int alarmOnDelay = 0;
    private int unlockCode = 0;
    private int offlineMode = 0;
    private int outputTestEnable = 0;
    private int relay1State = 0;
    private int relay2State = 0;
    private int relay3State = 0;
    private int buzzerState = 0;
    private int greenLedState = 0;
    private int redLedState = 0;
    private int analogOutputValue = 0;
    private int analogOutputValueState = 0;
    /**
     * Command fields such as restart and factory reset are plain stored ints; this class sends
     * nothing to a device itself, and a value stays as set until a setter or reset changes it.
     */
    private int restart = 0;
    private int factoryReset = 0;
    private int clearLastFault = 0;
    private int acknowledgeAlarmsFault = 0;

    private int muteBuzzer = 0;

    private int immZeroCalibration = 0;
    private int immSpanCalibration = 0;
    private int autoZeroCalibration = 0;
    private int autoSpanCalibration = 0;

    private int clearCalibrationExpiredFlag = 0;
    private int clearMaximumTemperature = 0;
    private int clearMaximumGasConcentration = 0;

    private int bluetoothEnable = 0;

    /**
     * Enum settings start at fixed constants; their setters accept any value, null included, since
     * none of them checks the argument.
     */
    private DisplayUnit displayUnit = DisplayUnit.PPM;
    private Parity modbusParity = Parity.NONE;
    private LowAlarmBehavior lowAlarmBehaviour = LowAlarmBehavior.ABOVE_ALARM_LEVEL;
    private AnalogOutput analogOutputRange = AnalogOutput.ZERO;

    /**
     * Session state flags that live beside the device values and are cleared by reset along with
     * them.
     */
    private boolean loggedIn = false;
    private boolean basicInfoReceived = false;
    private boolean mgs450 = false;

    /**
     * Sensor calibration constants: the resistances and ctZeroOffset are ints, while the offsets,
     * scale factors and sensitivity are floats.
     */
    private int scResistanceAtZero = 0;
    private int scResistanceAtSpan = 0;
    private int ctZeroOffset = 0;
    private float scZeroOffset = 0.0f;
    private float scScaleFactor =  0.0f;
    private float irZeroOffset = 0.0f;
    private float irScaleFactor =  0.0f;
    private float ecZeroOffset = 0.0f;
    private float ecScaleFactor =  0.0f;
    private float ctSensitivity =  0.0f;

    /**
     * Stored as an int, not a boolean, even though its getter is named with an is prefix; callers
     * compare it as a number.
     */
    private int parametersUnlocked = 0;

    /**
     * Returns the stored int offset unchanged; it is 0 after construction or reset until
     * setCtZeroOffset is called.
     */
    public int getCtZeroOffset() {
        return ctZeroOffset;
    }

    public void setCtZeroOffset(int ctZeroOffset) {
        this.ctZeroOffset = ctZeroOffset;
    }

    public int getScResistanceAtSpan() {
        return scResistanceAtSpan;
    }

    public void setScResistanceAtSpan(int scResistanceAtSpan) {
        this.scResistanceAtSpan = scResistanceAtSpan;
    }

    /**
     * Reports the session flag as last set; it turns false only through this setter or reset.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Reports the basic-info flag as last set; it stays true until setBasicInfoReceived(false) or
     * reset is called.
     */
    public boolean isBasicInfoReceived() {
        return basicInfoReceived;
    }

    public void setBasicInfoReceived(boolean basicInfoReceived) {
        this.basicInfoReceived = basicInfoReceived;
    }

    public int getScResistanceAtZero() {
        return scResistanceAtZero;
    }

    public void setScResistanceAtZero(int scResistanceAtZero) {
        this.scResistanceAtZero = scResistanceAtZero;
    }

    /**
     * Boolean flag kept alongside the sensor constants; nothing in this class reads it to change
     * any other value.
     */
    public boolean isMgs450() {
        return mgs450;
    }

    public void setMgs450(boolean mgs450) {
        this.mgs450 = mgs450;
    }

    /**
     * The float offset and scale getters return exactly the last stored value, and 0.0f after a
     * reset, with no conversion or scaling done here.
     */
    public float getScZeroOffset() {
        return scZeroOffset;
    }

    public void setScZeroOffset(float scZeroOffset) {
        this.scZeroOffset = scZeroOffset;
    }

    public float getScScaleFactor() {
        return scScaleFactor;
    }

    public void setScScaleFactor(float scScaleFactor) {
        this.scScaleFactor = scScaleFactor;
    }

    public float getIrZeroOffset() {
        return irZeroOffset;
    }

    public void setIrZeroOffset(float irZeroOffset) {
        this.irZeroOffset = irZeroOffset;
    }

    public float getIrScaleFactor() {
        return irScaleFactor;
    }

    public void setIrScaleFactor(float irScaleFactor) {
        this.irScaleFactor = irScaleFactor;
    }

    public float getEcZeroOffset() {
        return ecZeroOffset;
    }

    public void setEcZeroOffset(float ecZeroOffset) {
        this.ecZeroOffset = ecZeroOffset;
    }

    public float getEcScaleFactor() {
        return ecScaleFactor;
    }

    public void setEcScaleFactor(float ecScaleFactor) {
        this.ecScaleFactor = ecScaleFactor;
    }

    public float getCtSensitivity() {
        return ctSensitivity;
    }

    public void setCtSensitivity(float ctSensitivity) {
        this.ctSensitivity = ctSensitivity;
    }

    /**
     * Returns the int held in parametersUnlocked, which differs from the parameterUnlock field
     * read by getParameterUnlock; the two are set by separate setters.
     */
    public int isParametersUnlocked() {
        return parametersUnlocked;
    }

    public void setParametersUnlocked(int parametersUnlocked) {
        this.parametersUnlocked = parametersUnlocked;
    }

    /**
     * The text getters return the stored reference as is, an empty string after a reset, and null
     * only if a setter was given null.
     */
    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getGasType() {
        return gasType;
    }

    public void setGasType(String gasType) {
        this.gasType = gasType;
    }

    public String getSensorModuleSID() {
        return sensorModuleSID;
    }

    public void setSensorModuleSID(String sensorModuleSID) {
        this.sensorModuleSID = sensorModuleSID;
    }

    public String getSensorControllerUID() {
        return sensorControllerUID;
    }

    public void setSensorControllerUID(String sensorControllerUID) {
        this.sensorControllerUID = sensorControllerUID;
    }

    public String getAliasText() {
        return aliasText;
    }

    public void setAliasText(String aliasText) {
        this.aliasText = aliasText;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSystemAliasText() {
        return systemAliasText;
    }

    public void setSystemAliasText(String systemAliasText) {
        this.systemAliasText = systemAliasText;
    }

    /**
     * Returns the concentration as a long, exactly as last stored, with no unit conversion, even
     * though a display unit is also held in this class.
     */
    public long getConcentration() {
        return concentration;
    }

    public void setConcentration(long concentration) {
        this.concentration = concentration;
    }

    public int getRawGasConcentration() {
        return rawGasConcentration;
    }

    public void setRawGasConcentration(int rawGasConcentration) {
        this.rawGasConcentration = rawGasConcentration;
    }

    public int getSensorUptime() {
        return sensorUptime;
    }

    public void setSensorUptime(int sensorUptime) {
        this.sensorUptime = sensorUptime;
    }

    public long getSensorBurningHours() {
        return sensorBurningHours;
    }

    public void setSensorBurningHours(long sensorBurningHours) {
        this.sensorBurningHours = sensorBurningHours;
    }

    public int getPpmHours() {
        return ppmHours;
    }

    public void setPpmHours(int ppmHours) {
        this.ppmHours = ppmHours;
    }

    public int getSensorTemperature() {
        return sensorTemperature;
    }

    public void setSensorTemperature(int sensorTemperature) {
        this.sensorTemperature = sensorTemperature;
    }

    /**
     * Returns the fault code string as last stored; a reset brings it back to its eight-character
     * initial value, not to an empty string.
     */
    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    /**
     * The last fault code is kept apart from the current one, so setting faultCode leaves this
     * value unchanged.
     */
    public String getLastFaultCode() {
        return lastFaultCode;
    }

    public void setLastFaultCode(String lastFaultCode) {
        this.lastFaultCode = lastFaultCode;
    }

    /**
     * The three auto-calibration remaining-time values are independent ints; none of their setters
     * counts down or derives one from another.
     */
    public int getAutoCalZeroTimeRemaining() {
        return autoCalZeroTimeRemaining;
    }

    public void setAutoCalZeroTimeRemaining(int autoCalZeroTimeRemaining) {
        this.autoCalZeroTimeRemaining = autoCalZeroTimeRemaining;
    }

    public int getAutoCalSpanTimeRemaining() {
        return autoCalSpanTimeRemaining;
    }

    public void setAutoCalSpanTimeRemaining(int autoCalSpanTimeRemaining) {
        this.autoCalSpanTimeRemaining = autoCalSpanTimeRemaining;
    }

    public int getAutoCalRecoveryTimeRemaining() {
        return autoCalRecoveryTimeRemaining;
    }

    public void setAutoCalRecoveryTimeRemaining(int autoCalRecoveryTimeRemaining) {
        this.autoCalRecoveryTimeRemaining = autoCalRecoveryTimeRemaining;
    }

    /**
     * Maximum temperature and gas concentration are plain stored values;
     * setClearMaximumTemperature and setClearMaximumGasConcentration only store their own flags
     * and do not change these.
     */
    public int getMaximumTemperature() {
        return maximumTemperature;
    }

    public void setMaximumTemperature(int maximumTemperature) {
        this.maximumTemperature = maximumTemperature;
    }

    public int getMaximumGasConcentration() {
        return maximumGasConcentration;
    }

    public void setMaximumGasConcentration(int maximumGasConcentration) {
        this.maximumGasConcentration = maximumGasConcentration;
    }

    /**
     * The sensor type code is a stored int; nothing in this class chooses other values based on
     * it.
     */
    public int getSensorTypeCode() {
        return sensorTypeCode;
    }

    public void setSensorTypeCode(int sensorTypeCode) {
        this.sensorTypeCode = sensorTypeCode;
    }

    /**
     * The range and the two set points are longs; the setters do not check that the low set point
     * is below the high one or that either stays within the range.
     */
    public long getSensorRange() {
        return sensorRange;
    }

    public void setSensorRange(long sensorRange) {
        this.sensorRange = sensorRange;
    }

    public long getSensorLowAlarmSetPoint() {
        return sensorLowAlarmSetPoint;
    }

    public void setSensorLowAlarmSetPoint(long sensorLowAlarmSetPoint) {
        this.sensorLowAlarmSetPoint = sensorLowAlarmSetPoint;
    }

    public long getSensorHighAlarmSetPoint() {
        return sensorHighAlarmSetPoint;
    }

    public void setSensorHighAlarmSetPoint(long sensorHighAlarmSetPoint) {
        this.sensorHighAlarmSetPoint = sensorHighAlarmSetPoint;
    }

    /**
     * The calibration gas concentration is stored as given, with no check against calLowLimit or
     * calHighLimit.
     */
    public int getCalibrationGasConcentration() {
        return calibrationGasConcentration;
    }

    public void setCalibrationGasConcentration(int calibrationGasConcentration) {
        this.calibrationGasConcentration = calibrationGasConcentration;
    }

    public int getSensorSquelch() {
        return sensorSquelch;
    }

    public void setSensorSquelch(int sensorSquelch) {
        this.sensorSquelch = sensorSquelch;
    }

    /**
     * Writes calLowLimit, the same field as setCalGasLowerLimit, so the value set here is what
     * getCalGasLowerLimit returns; the similarly named sensorCalGasLowerLimit field is left
     * untouched.
     */
    public void setSensorCalGasLowerLimit(long calLowLimit) {
        this.calLowLimit = calLowLimit;
    }

    /**
     * Writes calHighLimit, the same field as setCalGasUpperLimit, so the value set here is what
     * getCalGasUpperLimit returns.
     */
    public void setSensorCalGasUpperLimit(long calHighLimit) {
        this.calHighLimit = calHighLimit;
    }

    /**
     * Reads calHighLimit, whichever of its two setters wrote it last.
     */
    public long getCalGasUpperLimit() {
        return calHighLimit;
    }

    public void setCalGasUpperLimit(long calHighLimit) {
        this.calHighLimit = calHighLimit;
    }
    /**
     * Reads calLowLimit, whichever of its two setters wrote it last.
     */
    public long getCalGasLowerLimit() {
        return calLowLimit;
    }

    public void setCalGasLowerLimit(long calLowLimit) {
        this.calLowLimit = calLowLimit;
    }

    public int getSensorLowAlarmLimit() {
        return sensorLowAlarmLimit;
    }

    public void setSensorLowAlarmLimit(int sensorLowAlarmLimit) {
        this.sensorLowAlarmLimit = sensorLowAlarmLimit;
    }

    /**
     * Stored as an int exactly as given; no conversion between units is carried out in this class.
     */
    public int getLelToPpmConversionFactor() {
        return lelToPpmConversionFactor;
    }

    public void setLelToPpmConversionFactor(int lelToPpmConversionFactor) {
        this.lelToPpmConversionFactor = lelToPpmConversionFactor;
    }

    public int getImmZeroCalibration() {
        return immZeroCalibration;
    }

    public void setImmZeroCalibration(int immZeroCalibration) {
        this.immZeroCalibration = immZeroCalibration;
    }

    public int getImmSpanCalibration() {
        return immSpanCalibration;
    }

    public void setImmSpanCalibration(int immSpanCalibration) {
        this.immSpanCalibration = immSpanCalibration;
    }

    /**
     * Holds the parameterUnlock value, separate from both parametersUnlocked and unlockCode.
     */
    public int getParameterUnlock() {
        return parameterUnlock;
    }

    public void setParameterUnlock(int parameterUnlock) {
        this.parameterUnlock = parameterUnlock;
    }

    /**
     * Returns the stored address, which is 1 after construction or reset rather than 0.
     */
    public int getModbusAddress() {
        return modbusAddress;
    }

    public void setModbusAddress(int modbusAddress) {
        this.modbusAddress = modbusAddress;
    }

    public int getModbusStopBits() {
        return modbusStopBits;
    }

    public void setModbusStopBits(int modbusStopBits) {
        this.modbusStopBits = modbusStopBits;
    }

    public long getSensorLowAlarm() {
        return sensorLowAlarm;
    }

    public void setSensorLowAlarm(long sensorLowAlarm) {
        this.sensorLowAlarm = sensorLowAlarm;
    }

    public long getSensorHighAlarm() {
        return sensorHighAlarm;
    }

    public void setSensorHighAlarm(long sensorHighAlarm) {
        this.sensorHighAlarm = sensorHighAlarm;
    }

    public int getAnalogOutputZeroAdjust() {
        return analogOutputZeroAdjust;
    }

    /**
     * Clamps the argument to the range -400 to 400 before storing it, so out-of-range input is
     * pulled to the nearest bound and never rejected.
     */
    public void setAnalogOutputZeroAdjust(int analogOutputZeroAdjust) {
        // Lower bound: for example, -550 becomes -400, while -400 itself passes through unchanged.
        if (analogOutputZeroAdjust < -400) {
            analogOutputZeroAdjust = -400;
        }

        // Upper bound: for example, 650 becomes 400; a value such as 120 fails both checks and is
        // stored as given.
        if (analogOutputZeroAdjust > 400) {
            analogOutputZeroAdjust = 400;
        }

        this.analogOutputZeroAdjust = analogOutputZeroAdjust;
    }

    public int getAnalogOutputSpanAdjust() {
        return analogOutputSpanAdjust;
    }

    /**
     * Clamps the argument to the range 20 to 100 before storing it.
     */
    public void setAnalogOutputSpanAdjust(int analogOutputSpanAdjust) {
        // Lower bound: 5 becomes 20, and so does 0 or any negative input.
        if(analogOutputSpanAdjust < 20) {
            analogOutputSpanAdjust = 20;
        }

        // Upper bound: 250 becomes 100; a value such as 60 passes both checks and is stored
        // unchanged.
        if(analogOutputSpanAdjust > 100) {
            analogOutputSpanAdjust = 100;
        }

        this.analogOutputSpanAdjust = analogOutputSpanAdjust;
    }

    public int getBuzzerDisable() {
        return buzzerDisable;
    }

    public void setBuzzerDisable(int buzzerDisable) {
        this.buzzerDisable = buzzerDisable;
    }

    public int getCalibrationDue() {
        return calibrationDue;
    }

    public void setCalibrationDue(int calibrationDue) {
        this.calibrationDue = calibrationDue;
    }

    public int getSensorStartup() {
        return sensorStartup;
    }

    public void setSensorStartup(int sensorStartup) {
        this.sensorStartup = sensorStartup;
    }

    public int getLowAlarm() {
        return lowAlarm;
    }

    public void setLowAlarm(int lowAlarm) {
        this.lowAlarm = lowAlarm;
    }

    public int getHighAlarm() {
        return highAlarm;
    }

    public void setHighAlarm(int highAlarm) {
        this.highAlarm = highAlarm;
    }

    public int getSensorFault() {
        return sensorFault;
    }

    public void setSensorFault(int sensorFault) {
        this.sensorFault = sensorFault;
    }

    public int getSensorSaturation() {
        return sensorSaturation;
    }

    public void setSensorSaturation(int sensorSaturation) {
        this.sensorSaturation = sensorSaturation;
    }

    public int getSensorUnderflow() {
        return sensorUnderflow;
    }

    public void setSensorUnderflow(int sensorUnderflow) {
        this.sensorUnderflow = sensorUnderflow;
    }

    /**
     * The baud rate is kept as a plain int exactly as given; nothing here maps it to or from a
     * list of allowed rates.
     */
    public int getModbusBaudRate() {
        return modbusBaudRate;
    }

    public void setModbusBaudRate(int modbusBaudRate) {
        this.modbusBaudRate = modbusBaudRate;
    }

    public int getModbusEnable120ohmTermination() {
        return modbusEnable120ohmTermination;
    }

    public void setModbusEnable120ohmTermination(int modbusEnable120ohmTermination) {
        this.modbusEnable120ohmTermination = modbusEnable120ohmTermination;
    }

    public int getRelayFailsafe() {
        return relayFailsafe;
    }

    public void setRelayFailsafe(int relayFailsafe) {
        this.relayFailsafe = relayFailsafe;
    }

    /**
     * The alarm latching behaviour and on-delay are stored ints with no range check.
     */
    public int getAlarmLatchingBehavior() {
        return alarmLatchingBehavior;
    }

    public void setAlarmLatchingBehavior(int alarmLatchingBehavior) {
        this.alarmLatchingBehavior = alarmLatchingBehavior;
    }

    public int getAlarmOnDelay() {
        return alarmOnDelay;
    }

    public void setAlarmOnDelay(int alarmOnDelay) {
        this.alarmOnDelay = alarmOnDelay;
    }

    public int getUnlockCode() {
        return unlockCode;
    }

    public void setUnlockCode(int unlockCode) {
        this.unlockCode = unlockCode;
    }

    public int getOfflineMode() {
        return offlineMode;
    }

    public void setOfflineMode(int offlineMode) {
        this.offlineMode = offlineMode;
    }

    public int getOutputTestEnable() {
        return outputTestEnable;
    }

    public void setOutputTestEnable(int outputTestEnable) {
        this.outputTestEnable = outputTestEnable;
    }

    /**
     * The relay, buzzer and LED states are independent ints; setting one never changes another or
     * the outputTestEnable flag.
     */
    public int getRelay1State() {
        return relay1State;
    }

    public void setRelay1State(int relay1State) {
        this.relay1State = relay1State;
    }

    public int getRelay2State() {
        return relay2State;
    }

    public void setRelay2State(int relay2State) {
        this.relay2State = relay2State;
    }

    public int getRelay3State() {
        return relay3State;
    }

    public void setRelay3State(int relay3State) {
        this.relay3State = relay3State;
    }

    public int getBuzzerState() {
        return buzzerState;
    }

    public void setBuzzerState(int buzzerState) {
        this.buzzerState = buzzerState;
    }

    public int getGreenLedState() {
        return greenLedState;
    }

    public void setGreenLedState(int greenLedState) {
        this.greenLedState = greenLedState;
    }

    public int getRedLedState() {
        return redLedState;
    }

    public void setRedLedState(int redLedState) {
        this.redLedState = redLedState;
    }

    public int getAnalogOutputValue() {
        return analogOutputValue;
    }

    public void setAnalogOutputValue(int analogOutputValue) {
        this.analogOutputValue = analogOutputValue;
    }

    public int getAnalogOutputValueState() {
        return analogOutputValueState;
    }

    public void setAnalogOutputValueState(int analogOutputValueState) {
        this.analogOutputValueState = analogOutputValueState;
    }

    /**
     * The command flags from here down are stored values only; setting restart or factoryReset
     * does not trigger reset or change any other field.
     */
    public int getRestart() {
        return restart;
    }

    public void setRestart(int restart) {
        this.restart = restart;
    }

    public int getFactoryReset() {
        return factoryReset;
    }

    public void setFactoryReset(int factoryReset) {
        this.factoryReset = factoryReset;
    }

    public int getClearLastFault() {
        return clearLastFault;
    }

    public void setClearLastFault(int clearLastFault) {
        this.clearLastFault = clearLastFault;
    }

    public int getAcknowledgeAlarmsFault() {
        return acknowledgeAlarmsFault;
    }

    public void setAcknowledgeAlarmsFault(int acknowledgeAlarmsFault) {
        this.acknowledgeAlarmsFault = acknowledgeAlarmsFault;
    }

    public int getMuteBuzzer() {
        return muteBuzzer;
    }

    public void setMuteBuzzer(int muteBuzzer) {
        this.muteBuzzer = muteBuzzer;
    }

    public int getAutoZeroCalibration() {
        return autoZeroCalibration;
    }

    public void setAutoZeroCalibration(int autoZeroCalibration) {
        this.autoZeroCalibration = autoZeroCalibration;
    }

    public int getAutoSpanCalibration() {
        return autoSpanCalibration;
    }

    public void setAutoSpanCalibration(int autoSpanCalibration) {
        this.autoSpanCalibration = autoSpanCalibration;
    }

    public int getClearCalibrationExpiredFlag() {
        return clearCalibrationExpiredFlag;
    }

    public void setClearCalibrationExpiredFlag(int clearCalibrationExpiredFlag) {
        this.clearCalibrationExpiredFlag = clearCalibrationExpiredFlag;
    }

    public int getClearMaximumTemperature() {
        return clearMaximumTemperature;
    }

    public void setClearMaximumTemperature(int clearMaximumTemperature) {
        this.clearMaximumTemperature = clearMaximumTemperature;
    }

    public int getClearMaximumGasConcentration() {
        return clearMaximumGasConcentration;
    }

    public void setClearMaximumGasConcentration(int clearMaximumGasConcentration) {
        this.clearMaximumGasConcentration = clearMaximumGasConcentration;
    }

    public int getBluetoothEnable() {
        return bluetoothEnable;
    }

    public void setBluetoothEnable(int bluetoothEnable) {
        this.bluetoothEnable = bluetoothEnable;
    }

    /**
     * Returns the display unit, which is PPM after construction or reset, or null if the setter
     * was given null.
     */
    public DisplayUnit getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(DisplayUnit displayUnit) {
        this.displayUnit = displayUnit;
    }

    public Parity getModbusParity() {
        return modbusParity;
    }

    /**
     * Accepts any Parity value, null included, with no check.
     */
    public void setModbusParity(Parity modbusParity) {
        this.modbusParity = modbusParity;
    }

    public LowAlarmBehavior getLowAlarmBehaviour() {
        return lowAlarmBehaviour;
    }

    public void setLowAlarmBehaviour(LowAlarmBehavior lowAlarmBehaviour) {
        this.lowAlarmBehaviour = lowAlarmBehaviour;
    }

    public AnalogOutput getAnalogOutputRange() {
        return analogOutputRange;
    }

    /**
     * Stores the analog output range exactly as given; it is independent of the clamped zero and
     * span adjust values.
     */
    public void setAnalogOutputRange(AnalogOutput analogOutputRange) {
        this.analogOutputRange = analogOutputRange;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    /**
     * Writes firmwareRevision only; firmwareVersion is set through its own setter.
     */
    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    /**
     * Returns the pass key as a plain int, 0 after a reset.
     */
    public int getBlePassKey() {
        return blePassKey;
    }

    public void setBlePassKey(int blePassKey) {
        this.blePassKey = blePassKey;
    }

    /**
     * The parameter name differs from the field name, but the value is stored unchanged into
     * calibrationIntervalInHours.
     */
    public void setCalibrationIntervalInHours(long calibrationInterval) {
        this.calibrationIntervalInHours = calibrationInterval;
    }

    /**
     * Returns the interval as last set, or 0 after construction or reset.
     */
    public long getCalibrationIntervalInHours() {
        return calibrationIntervalInHours;
    }
}
