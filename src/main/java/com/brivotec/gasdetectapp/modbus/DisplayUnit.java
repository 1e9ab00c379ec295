/*
 * Maps a numeric unit setting to a unit label and an integer scale: 1 for ppm and ppb, 10 for vol
 * and lel.
 */
package com.brivotec.gasdetectapp.modbus;

public enum DisplayUnit {

    PPM(1, "ppm", 1),
    PPB(2, "ppb", 1),
    VOL(3, "vol", 10),
    LEL(4, "lel", 10);

    DisplayUnit(int id, String code, int scale) {
        this.id = id;
        this.code = code;
        this.scale = scale;
    }

    int id;
    String code;
    int scale;

    /**
     * Ids 2 to 4 pick their unit; 1, 0 and any other value give PPM.
     */
    public static DisplayUnit getType(int id) {
        switch (id) {
            case 2:
                return PPB;
            case 3:
                return VOL;
            case 4:
                return LEL;
            default:
                return PPM;
        }
    }

    public int getId() {
        return id;
    }

    public int getScale() {
        return scale;
    }

    public String getCode() {
        return code;
    }
}
