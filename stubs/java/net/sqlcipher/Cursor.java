/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (outside library, not available here).
 * It is android.database.Cursor under SQLCipher's name; SQLiteDatabase in this package returns it.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
