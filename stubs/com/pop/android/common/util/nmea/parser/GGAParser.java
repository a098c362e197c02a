// Stand-in for the maker's NMEA parser: the fix quality, satellites, HDOP and DGPS age of a GGA sentence.
package com.pop.android.common.util.nmea.parser;

public class GGAParser {
    private final String[] fields;

    public GGAParser(String gga) {
        int star = gga.indexOf('*');
        fields = (star < 0 ? gga : gga.substring(0, star)).trim().split(",", -1);
    }

    public GpsFixQuality getFixQuality() {
        return GpsFixQuality.values()[Integer.parseInt(fields[6])];
    }

    public int getSatelliteCount() {
        return Integer.parseInt(fields[7]);
    }

    public double getHorizontalDOP() {
        return Double.parseDouble(fields[8]);
    }

    public double getDgpsAge() {
        return Double.parseDouble(fields[13]);
    }

    /** GGA field 6, in the order of its numbers 0 to 8. */
    public enum GpsFixQuality {
        INVALID, GPS, DGPS, PPS, RTK, FLOAT_RTK, ESTIMATED, MANUAL, SIMULATION;

        public int toInt() {
            return ordinal();
        }
    }
}
