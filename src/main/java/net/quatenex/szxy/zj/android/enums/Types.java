/*
 * Names five value kinds as bare constants with no codes or behavior.
 */
package net.quatenex.szxy.zj.android.enums;

public enum Types {
    BOOLEAN,
    STRING,
    INTEGER,
    LONG,
    FLOAT
}
