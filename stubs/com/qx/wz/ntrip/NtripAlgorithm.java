// Stand-in for the maker's NTRIP library: a real NTRIP 1.0 client on its own thread, to WzSdkSwitcher's host and port.
package com.qx.wz.ntrip;

import android.content.Context;

import com.pop.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.exception.WzException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public class NtripAlgorithm {
    private final WzNtripSetting setting;
    private volatile double latitude;
    private volatile double longitude;
    private NtripChangedCallback callback;
    private Socket socket;
    private OutputStream out;
    private volatile boolean stopped;
    private volatile boolean ggaSent;

    public NtripAlgorithm(Context context, WzNtripSetting setting, double latitude, double longitude) {
        this.setting = setting;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void start() {
        new Thread(this::run, "ntrip-" + setting.mountPoint).start();
    }

    public synchronized void setChangedCallback(NtripChangedCallback callback) {
        this.callback = callback;
        notifyAll();
    }

    public void stop() {
        Socket open;
        synchronized (this) {
            stopped = true;
            notifyAll();
            open = socket;
        }
        if (open != null) {
            try {
                open.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean getSendGGAStatus() {
        return ggaSent;
    }

    /** Sends a GGA built from the position once connected; before that, the position is kept for the connect. */
    public void sendGga(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        String gga = buildGga(latitude, longitude);
        NtripChangedCallback cb;
        synchronized (this) {
            if (out == null) return;
            cb = callback;
            try {
                out.write(gga.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                ggaSent = true;
            } catch (IOException e) {
                cb.onErrorChanged(e.toString(), new WzException(-1, e.toString()));
                return;
            }
        }
        cb.getGGA(gga);
    }

    /** Statuses wait for the callback, which is set just after start(); null when stopped first. */
    private synchronized NtripChangedCallback awaitCallback() throws InterruptedException {
        while (callback == null && !stopped) {
            wait();
        }
        return callback;
    }

    private void run() {
        NtripChangedCallback cb;
        try {
            cb = awaitCallback();
        } catch (InterruptedException e) {
            return;
        }
        if (cb == null) return;
        WzSdkSwitcher switcher = WzSdkSwitcher.getInstance();
        try (Socket s = new Socket(switcher.getDefault_host(), switcher.getDefault_port())) {
            synchronized (this) {
                if (stopped) return;
                socket = s;
            }
            String auth = Base64.getEncoder().encodeToString((setting.user + ":" + setting.password).getBytes(StandardCharsets.UTF_8));
            OutputStream o = s.getOutputStream();
            o.write(("GET /" + setting.mountPoint + " HTTP/1.0\r\nUser-Agent: NTRIP " + setting.sdkType + "/" + setting.sdkVersion
                    + "\r\nAuthorization: Basic " + auth + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            InputStream in = s.getInputStream();
            String answer = readLine(in);
            if (answer.startsWith("ICY 200 OK")) {
                synchronized (this) {
                    out = o;
                }
                sendGga(latitude, longitude);
                cb.onStatusChanged(CloudLogCode.NTRIP_ALREADY_CONNECT.getCode(), CloudLogCode.NTRIP_ALREADY_CONNECT.getMsg());
                cb.onStatusChanged(CloudLogCode.NTRIP_ICY_200_OK.getCode(), CloudLogCode.NTRIP_ICY_200_OK.getMsg());
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; buffer = new byte[4096]) {
                    cb.onRtcmDatachanged(new NtripSnippet(buffer, 0, n));
                }
            } else if (answer.startsWith("HTTP/1.") && answer.contains(" 401")) {
                cb.onStatusChanged(CloudLogCode.NTRIP_UNAUTHORIZED.getCode(), answer);
            } else {
                cb.onErrorChanged(answer, new WzException(-1, "caster answered: " + answer));
            }
        } catch (IOException e) {
            if (!stopped) {
                cb.onErrorChanged(e.toString(), new WzException(-1, e.toString()));
            }
        } finally {
            cb.onStatusChanged(CloudLogCode.NTRIP_FINILLY_CLOSE.getCode(), CloudLogCode.NTRIP_FINILLY_CLOSE.getMsg());
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("caster closed before answering");
            line.append((char) c);
        }
        return line.toString().trim();
    }

    /** A $GPGGA sentence for the position at the current UTC time, with its checksum. */
    static String buildGga(double latitude, double longitude) {
        long second = System.currentTimeMillis() / 1000 % 86400;
        double lat = Math.abs(latitude);
        double lon = Math.abs(longitude);
        String body = String.format(Locale.US, "GPGGA,%02d%02d%02d.00,%02d%08.5f,%s,%03d%08.5f,%s,1,12,1.0,0.0,M,0.0,M,,",
                second / 3600, second / 60 % 60, second % 60,
                (int) lat, (lat - (int) lat) * 60, latitude < 0 ? "S" : "N",
                (int) lon, (lon - (int) lon) * 60, longitude < 0 ? "W" : "E");
        int checksum = 0;
        for (char c : body.toCharArray()) {
            checksum ^= c;
        }
        return String.format(Locale.US, "$%s*%02X\r\n", body, checksum);
    }
}
