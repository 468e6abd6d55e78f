/*
 * Holds only four compile-time byte constants. Java inlines them into the classes that use them,
 * so every class that uses them must be recompiled after a change.
 */
package com.selmelia.base.wpcf.core;

/**
 * 登录与入口签名中夹在各段之间的分隔字节，客户端与服务端须一致
 */
public class WPCFPConstants {

	public static final byte FIRST = 0x57;

	public static final byte SECOND = 0x50;

	public static final byte THIRD = 0x43;

	public static final byte FOURTH = 0x46;
}
