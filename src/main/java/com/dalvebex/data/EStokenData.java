package com.dalvebex.data;

/**
 * The camera service's token answer held by MSData; no value of it is read.
 */
public class EStokenData {
}
