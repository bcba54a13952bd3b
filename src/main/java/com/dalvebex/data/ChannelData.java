package com.dalvebex.data;

/**
 * A radio channel. The radio screen only keeps a list of them; no value of it is read.
 */
public class ChannelData {
}
