package com.u8.sdk;

/** Stand-in for the U8 aggregation SDK's U8AdParams; this project only passes it on. */
public class U8AdParams {
}
