/*
 * Package-private direction, address and coordinate fields with no accessors; the doubles default
 * to 0.0.
 */
package com.dalvebex.data;

public class CoinData {
    String direction;
    String address;
    double Longitude;
    double Latitude;
}
