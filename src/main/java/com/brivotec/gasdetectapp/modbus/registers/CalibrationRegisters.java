/*
 * Register addresses for sensor calibration values, grouped by sensor kind. Each group has a start
 * address and a register count for one block read, plus the address of each value inside that
 * block.
 */
package com.brivotec.gasdetectapp.modbus.registers;

public class CalibrationRegisters {
    //  EC Sensor
    public static final int EC_START_ADDRESS=2503;
    /**
     * 2503 plus 4 spans 2503 to 2506, which covers both the zero offset and the sensitivity.
     */
    public static final int EC_REGISTERS_COUNT=4;

    public static final int EC_ZERO_OFFSET_ADDRESS=2503;
    public static final int EC_SENSITIVITY_ADDRESS=2505;

    //  SC Sensor
    public static final int SC_START_ADDRESS=2400;
    public static final int SC_REGISTERS_COUNT=12;

    public static final int SC_RESISTANCE_AT_SPAN_ADDRESS=2400;
    public static final int SC_RESISTANCE_AT_ZERO_ADDRESS=2402;
    public static final int SC_ZERO_OFFSET_ADDRESS=2408;
    public static final int SC_SCALE_FACTOR_ADDRESS=2410;

    //  Catalytic Bead
    public static final int CT_START_ADDRESS=2600;
    /**
     * 2600 plus 3 spans 2600 to 2602.
     */
    public static final int CT_REGISTERS_COUNT=3;

    public static final int CT_ZERO_OFFSET_ADDRESS=2600;
    public static final int CT_SENSITIVITY_ADDRESS=2601;

    //  IR Sensor
    public static final int IR_START_ADDRESS=2700;
    public static final int IR_REGISTERS_COUNT=4;

    public static final int IR_ZERO_OFFEST_ADDRESS=2700;
    public static final int IR_SCALE_FACTOR_ADDRESS=2702;

    //  Miscellaneous
    public static final int CALIB_GAS_APPLIED_ADDRESS=2200;



}
