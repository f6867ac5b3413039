package com.bradetra.watchface_stealth360;

/**
 * initShorts is called before every weather download, by its name to prepare short weather
 * descriptions. The short description comes straight from the server's weather[0].main and
 * nothing reads a prepared table, so there is nothing to fill.
 */
public class Tools {

    public static void initShorts() {
    }
}
