/*
 * Keeps a static table from the UART service, its two characteristics and the client configuration
 * descriptor UUID strings to readable labels, filled once when the class loads, and answers name
 * lookups from it with a caller-supplied fallback.
 */
package com.brivotec.gasdetectapp.ble;

import java.util.HashMap;

/**
 * GATT UUIDs of the device UART service and their readable names.
 */
public class TaorminaGattAttributes {
    private static HashMap<String, String> attributes = new HashMap();
    public static String UART_SERVICE = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
    public static String UART_RX_CHARACTERISTIC = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    public static String UART_TX_CHARACTERISTIC = "49535343-1E4D-4BD9-BA61-23C647249616";
    /**
     * The standard client characteristic configuration descriptor (0x2902).
     */
    public static String UART_TX_CCCD_ID = "00002902-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        attributes.put(UART_SERVICE, "Device UART service");
        // Characteristics.
        attributes.put(UART_RX_CHARACTERISTIC, "UART RX, Data to the device");
        attributes.put(UART_TX_CHARACTERISTIC, "UART TX, Data from the device");
        attributes.put(UART_TX_CCCD_ID, "UART TX client descriptor");
    }

    /**
     * Matching is exact string equality, so a UUID that differs from the stored constant only in
     * letter case returns defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
