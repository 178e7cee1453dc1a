/*
 * Abstract base holding a byte buffer and its length, both public.
 */
package app.call.util;

abstract class DataBlock {
    public int length;
    public byte[] buffer;
}
