package com.u8.sdk;

/** Stand-in for the U8 aggregation SDK's InitResult; this project only names the type. */
public class InitResult {
}
