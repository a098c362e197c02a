// Stand-in for the maker's NTRIP library: one chunk read from the caster.
package com.qx.wz.ntrip;

public class NtripSnippet {
    private final byte[] buffer;
    private final int offset;
    private final int count;

    public NtripSnippet(byte[] buffer, int offset, int count) {
        this.buffer = buffer;
        this.offset = offset;
        this.count = count;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
