/*
 * Static helpers that convert between raw bytes, hex text, integers, floats and bit strings.
 * Multi-byte conversions are big-endian, and the 2- and 4-byte encoders pair with the matching
 * decoders. hexToUInt, hexToUnsignedInt and hexToInt catch parse failures and return 0.
 */
package com.brivotec.gasdetectapp.utility;

import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class BLEUtils {

    public static String byteArraytoHexString(byte[] bytes) {
        if (bytes != null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Two uppercase digits per byte, negative bytes included: {0x0A, (byte)0xFF} gives
                // "0AFF"; null gives "".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        }
        return "";
    }



    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each pair of characters becomes one byte, high digit first: "1A2B" gives {0x1A,
            // 0x2B}; the length must be even.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    public static String hexToAscii(byte[] hexValue){

        byte[] temp = new byte[hexValue.length];
        for(int i = 0; i < hexValue.length; i++ ) {
            // 0xFF bytes become NUL so that trim(), which strips characters up to space, removes
            // them at either end: {0x41, 0x42, 0xFF} gives "AB".
            if (hexValue[i] == (byte) 0xFF) {
                temp[i]=(byte) 0x00;
            }else {
                temp[i]= hexValue[i];
            }
        }

        String output = null;
        try {
            output = new String(temp,"ASCII").trim();
        }
        catch(Exception ex) {
            System.out.println(ex.getLocalizedMessage());
            output = "";
        }
        return output;
    }

    public static byte[] intToByteArray( final int i){
        ByteBuffer bb = ByteBuffer.allocate(2);
        // Only the low 16 bits are kept, high byte first: 300 gives {0x01, 0x2C}.
        bb.put((byte) (i >>> 8));
        bb.put((byte)i);
        return bb.array();
    }
    public static byte[] int32ToByteArray ( final int i){
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.put((byte) (i >>> 24));
        bb.put((byte) (i >>> 16));
        bb.put((byte)(i >>> 8));
        bb.put((byte)i);
        return bb.array();
    }

    public static int byteArrayToInt(final byte[] bb) {
        if(bb!=null && bb.length==2) {
            int l =0;
            // Shift binds before the mask, and the mask removes byte sign extension; results above
            // 0x7FFF fold to negative: {0xFF, 0xFE} gives 65534, then -2. Null or a length other
            // than 2 gives 0.
            l |=bb[0] <<  (8) & 0xff00;
            l |=bb[1] <<  (0) & 0x00ff;
            if (l > 0x7fff) l -= 0x10000;
            return l;
        }else return 0;
    }
    public static int byteArrayToInt32(final byte[] bb) {
        if(bb!=null && bb.length==4) {
            int l =0;
            l = bb[0] <<  (24) &  0xff000000;
            l |= bb[1] <<  (16) &  0x00ff0000;
            l |= bb[2] <<  (8) &  0x0000ff00;
            l |= bb[3] <<  (0) &  0x000000ff;
            return l;
        }else return 0;
    }


    public static float byteArrayToFloat32(byte[] bytes){
        Log.e("TEST",byteArraytoHexString(bytes)+"-----------------------------------------------");
        Log.e("TEST",String.valueOf(Float.intBitsToFloat(byteArrayToInt32(bytes))));
        // Reinterprets the 32 bits as an IEEE 754 float: {0x3F, 0x80, 0x00, 0x00} gives 1.0f.
        return Float.intBitsToFloat(byteArrayToInt32(bytes));
    }




    public static int hexToUInt(String hex) {
        int uint = 0;
        try {
            uint = Integer.parseInt(hex, 16);
        }catch(Exception e){
            e.printStackTrace();
        }
        return uint;
    }

    public static long hexToUnsignedInt(String hex) {
        long uint = 0;
        try {
            uint = Long.parseLong(hex, 16);
            System.out.printf("Data converted is : " + uint);
        }catch(Exception e){
            e.printStackTrace();
        }
        return uint;
    }

    //Function to get a signed decimal value from hex
    public static int hexToInt(String hex) {
        Short shortVal = 0;
        try {
            // The cast keeps the low 16 bits as signed: "FFFE" parses to 65534 and becomes -2.
            shortVal = (short) Integer.parseInt(hex, 16);
        }catch(Exception e){
            e.printStackTrace();
        }
        return shortVal.intValue();
    }


    public static String intToBinary(int n, int noOfBits) {
        String binary = "";
        for (int i = 0; i < noOfBits; i++) {
            // Bits are taken least significant first and prepended, so n=5 with 4 bits gives
            // "0101"; a negative n yields remainders of -1, which add no digit.
            int number = n % 2;
            n = n / 2;
            if( number == 0)
            {
                binary = "0"+binary;
            }
            else if( number == 1)
            {
                binary = "1"+binary;
            }
        }
        return binary;
    }

    public static String hexToBinary(String hex){
        hex= new BigInteger(hex, 16).toString(2);
        if(hex.length() < 32){
            // Pads only up to four digits: "3" becomes "11", then "0011"; longer results are
            // returned unchanged.
            int diff_length = 4 - hex.length();

            for(int i = 0; diff_length > 0 && i<diff_length;i++){
                hex="0"+hex;
            }
        }

        return hex;
    }

    public  static int getCoilValue(byte bin, int bitPos){
        int result =0;
        if((bin &(1<<bitPos))!=0){
            result=1;
        }
        return result;
    }



}
