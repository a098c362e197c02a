/*
 * Describes a slice of a byte array handed to WzRtcmListener.onRtcmDatachanged. Readers take count
 * bytes starting at offset, not the whole buffer. offset + count must not exceed buffer.length, or
 * a reader such as ByteArrayOutputStream.write(buffer, offset, count) throws.
 */
package com.qx.wz.sdk.rtcm;

/**
 * One RTCM chunk: count bytes of buffer from offset.
 */
public class RtcmSnippet {
    private byte[] buffer;
    private int offset;
    private int count;

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
