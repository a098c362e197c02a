// Stand-in for the maker's common library: NMEA "ddmm.mmmm" / "dddmm.mmmm" to decimal degrees.
package com.pop.android.common.util;

public class NmeaLocationConversion {

    public static double nmeaToDot(String nmea) {
        int dot = nmea.indexOf('.');
        int minutesStart = (dot < 0 ? nmea.length() : dot) - 2;
        double degrees = Double.parseDouble(nmea.substring(0, minutesStart));
        return degrees + Double.parseDouble(nmea.substring(minutesStart)) / 60;
    }
}
