/*
 * Parses gas readings written as text ("ppm", "%LEL", "% LEL" or "%") into integer PPM.
 * getConvertedValue then rescales that PPM into the unit selected by a numeric code. Parse
 * failures are logged and give 0 rather than throwing.
 */
package com.brivotec.gasdetectapp.utility;

public class UnitConversion {
    private static final String TAG = "UnitConversion";
    private static final int PERCENT_LEL_TO_PPM_FACTOR = 10;
    private static final int PERCENT_TO_PPM_FACTOR = 10000;
    private static final int PPM_TO_PPB_FACTOR =1000;
    private static final int  PPM_TO_PERCENT_FACTOR =1000;

	/**
	 * Checks run in order: ppm, %lel, % lel, then plain %. For "5 %LEL" with fs 100, the input is
	 * lowercased and matched by "%lel"; "5" parses, giving 5 × 10 × 100 = 5000. For "50%", the
	 * result is 50 × 10000 = 500000. A failed parse falls through to the later checks, and the
	 * last fallback is 0.
	 */
	public static int getPpmValue(String originalValue, int fs) {
        // Text of two characters or fewer, such as "5%", returns 0 before any parsing.
        if (originalValue == null || originalValue.length() <= 2)
            return 0;

        String value = originalValue.toLowerCase();
        if (value.contains("ppm")) {
            try {
                // The split keeps the text before the unit. For "12.6 ppm", Math.round gives 13.
                // Negative PPM values are not clamped, unlike the percent conversions.
                String item[] = value.trim().split("ppm");
                float val = Float.parseFloat(item[0].trim());
                return Math.round(val);
            } catch (Exception e) {
                Logger.error(TAG , e.getLocalizedMessage());
            }            
        }

        if (value.contains("%lel")) {
            try {
                String item[] = value.trim().split("%lel");
                float val = Float.parseFloat(item[0].trim());
                return percentLelToPpm(val, fs);
            } catch (Exception e) {
                Logger.error(TAG , e.getLocalizedMessage());
            }
        }

        // Catches input with a space between "%" and "lel", which the "%lel" check above does not
        // contain.
        if (value.contains("% lel")) {
            try {
                String item[] = value.trim().split("% lel");
                float val = Float.parseFloat(item[0].trim());
                return percentLelToPpm(val, fs);
            } catch (Exception e) {
                Logger.error(TAG , e.getLocalizedMessage());
            }
        }

        if (value.contains("%")) {
            try {
                String item[] = value.trim().split("%");
                float val = Float.parseFloat(item[0].trim());
                return percentToPpm(val);
            } catch (Exception e) {
                Logger.error(TAG , e.getLocalizedMessage());
            }                        
        }

        return 0;
    }

    /**
     * Negative input returns 0. The int cast truncates toward zero, so 0.25 × 10 × 1 gives 2.
     */
    public static int percentLelToPpm(float val, int fs) {
        if (val < 0.0f)
            return 0;

        return (int)(val * PERCENT_LEL_TO_PPM_FACTOR * fs);
    }

    /**
     * 0.5% gives 5000. Negative input returns 0.
     */
    public static int percentToPpm(float val) {
        if (val < 0.0f)
            return 0;

        return (int)(val * PERCENT_TO_PPM_FACTOR);
    }


    /**
     * Unit codes: 1 keeps PPM, 2 multiplies by 1000, 3 and 4 divide with integer division, and any
     * other code gives 0. For 5000 PPM with fs 100: code 2 gives 5000000, code 3 gives 5, code 4
     * gives 50. Multiplying a large int value wraps on overflow.
     */
    public static int getConvertedValue(String originalValue,int fs, int currentUnit) {
        // Clamping fs to at least 1 keeps the code 4 division from dividing by zero. The clamped
        // value is also the fs used for the %LEL conversion.
        if(fs <=0){
            fs =1;
        }
        int value = 0;
        try {
            value = getPpmValue(originalValue, fs);

            switch (currentUnit){
                case 1: break; //PPM
                case 2: value = value * PPM_TO_PPB_FACTOR; break; //PPB
                case 3: value = value / PPM_TO_PERCENT_FACTOR; break; //PERCENT
                case 4: value = value / fs; break; //PERCENT OF LEL
                default: value = 0; break;
            }
        } catch (Exception e) {
        }
        
        return value;
    }
}
