/*
 * Drives WzRtcmManagerImpl end to end under Robolectric. The tests that need live data run str2str
 * as a local NTRIP caster; the others leave the caster port empty, so NTRIP connections are
 * refused. Each test builds a fresh manager and chooses what the static SdkService hands out: an
 * NtripAccount with id 7 through requestPaid, or none through requestUnpaid. It then watches the
 * status codes and RTCM bytes reaching the shared listener, plus the lines ShadowLog captures
 * under ChipDiffDataManager and CloudLogger. Every check polls through await with a ten-second
 * limit, and tearDown closes the manager, clears the account and kills the caster so nothing leaks
 * into the next test.
 */
package com.qx.wz.sdk.rtcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pop.android.net.WzSdkSwitcher;
import com.qx.wz.exception.WzException;
import com.qx.wz.ntrip.NtripSnippet;
import com.qx.wz.pop.rpc.apiService.SdkService;
import com.qx.wz.pop.rpc.dto.NtripAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the manager does for an app that uses it, against Debian's str2str as the NTRIP caster.
 */
@RunWith(RobolectricTestRunner.class)
public class WzRtcmManagerImplTest {
    /**
     * The position fields are degrees and minutes: 3130.0000 gives 31 + 30/60 = 31.5, and
     * 12115.0000 gives 121 + 15/60 = 121.25, the same point the numeric sendGGA calls use. Fields
     * 6, 7, 8 and 13 hold the fix quality 4, the 12 satellites, HDOP 0.8 and DGPS age 1.5 that
     * sendGgaInBothForms expects in the saved location.
     */
    private static final String GGA = "$GPGGA,092750.000,3130.0000,N,12115.0000,E,4,12,0.8,10.0,M,0.0,M,1.5,0000*77";
    private static final String MOUNT = "RTCM32_GGB";
    /**
     * Put into every NtripAccount; rtcmAccountShows expects getExpireTime to return exactly this
     * value.
     */
    private static final long EXPIRE = 1893456000000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status codes in arrival order. A CopyOnWriteArrayList is used because the manager's threads
     * add to it while the test thread iterates it in count and contains.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    /**
     * RTCM bytes in arrival order, guarded by its own monitor: the listener writes under it,
     * received() copies under it, and chunksQueued holds it to stall the listener.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final WzRtcmListener listener = new WzRtcmListener() {
        @Override
        public void onStatusChanaged(int code, String message) {
            statuses.add(code);
        }

        @Override
        public void onRtcmDatachanged(RtcmSnippet snippet) {
            synchronized (received) {
                // Only count bytes from offset are taken, so a snippet over a larger buffer adds
                // just its own slice.
                received.write(snippet.getBuffer(), snippet.getOffset(), snippet.getCount());
            }
        }
    };
    /**
     * The ports are fresh for each test, since JUnit makes a new instance per test method.
     * ntripPort is where the NTRIP client connects and str2str's caster listens; inPort is where
     * the test feeds raw bytes into str2str.
     */
    private final int ntripPort = freePort();
    private final int inPort = freePort();
    private Process caster;
    private WzRtcmManagerImpl manager;

    @Before
    public void pointAtLocalCaster() throws Exception {
        // Points the NTRIP client at ntripPort on this machine. Without startCaster nothing
        // listens there, which is why ntripErrorIsLoggedAsAndroidWarning sees a ConnectException.
        WzSdkSwitcher.getInstance().setConfigType(0);
        WzSdkSwitcher.getInstance().setDefault_host("127.0.0.1");
        WzSdkSwitcher.getInstance().setDefault_port(ntripPort);
        manager = new WzRtcmManagerImpl(app, "key", "secret", "device-1", "phone", null);
    }

    @After
    public void tearDown() throws Exception {
        // Tests that already closed the manager reach this second close, so close must accept a
        // repeat call.
        manager.close();
        // Clears the static account, so a test that does not call requestPaid gets no account and
        // sees 2004.
        SdkService.setAccount(null);
        if (caster != null) {
            caster.destroyForcibly();
            // Waiting after destroyForcibly makes sure str2str has exited and let go of its ports
            // before the next test.
            caster.waitFor();
        }
    }

    @Test
    public void createRefusesEachEmptyArgumentWithItsCode() {
        // Each row blanks one argument, in the order app key, secret, device id, device type, and
        // codes[i] is the code expected for row i. The last row uses null rather than "".
        String[][] args = {{"", "s", "d", "t"}, {"k", "", "d", "t"}, {"k", "s", "", "t"}, {"k", "s", "d", null}};
        WzRtcmCode[] codes = {WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY, WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET,
                WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID, WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE};
        for (int i = 0; i < args.length; i++) {
            try {
                new WzRtcmManagerImpl(app, args[i][0], args[i][1], args[i][2], args[i][3], null);
                // fail throws AssertionError, an Error, so the WzException catch below does not
                // swallow it.
                fail("created with argument " + i + " empty");
            } catch (WzException e) {
                assertEquals(codes[i].getCode(), e.getCode());
            }
        }
    }

    @Test
    public void requestStreamsTheCastersBytesToTheListener() throws Exception {
        startCaster();
        requestPaid("pass");
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED);
        // Both 1012 and 1015 are awaited before any position is sent, so the GGA goes over a
        // connection str2str has accepted with user:pass.
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS);
        manager.sendGGA(31.5, 121.25);

        // Bytes fed into str2str's TCP input; the check is only that they reach the listener byte
        // for byte.
        byte[] rtcm = {(byte) 0xD3, 0x00, 0x04, 0x3E, (byte) 0xD0, 0x00, 0x01};
        try (Socket input = connect(inPort)) {
            OutputStream out = input.getOutputStream();
            // The bytes are written again every 200 ms until something arrives, so the test does
            // not hinge on when str2str starts passing input to its client. received may therefore
            // hold several copies, and only the first rtcm.length bytes are compared.
            await(() -> {
                try {
                    out.write(rtcm);
                    Thread.sleep(200);
                } catch (Exception e) {
                    // Wrapped because BooleanSupplier cannot throw checked exceptions.
                    throw new AssertionError(e);
                }
                return received().length > 0;
            });
        }
        assertArrayEquals(rtcm, Arrays.copyOf(received(), rtcm.length));
    }

    @Test
    public void chunksQueuedBehindABusyListenerEachArrive() throws Exception {
        requestUnpaid();
        manager.sendGGA(31.5, 121.25);
        // The listener waits for this lock, so the second chunk comes in before the first is read.
        synchronized (received) {
            // The manager's onRtcmDatachanged(NtripSnippet) is called directly, as the NTRIP
            // client would call it.
            manager.onRtcmDatachanged(new NtripSnippet(new byte[]{1}, 0, 1));
            manager.onRtcmDatachanged(new NtripSnippet(new byte[]{2}, 0, 1));
        }
        // Expecting exactly {1, 2} means the second chunk neither replaced nor repeated the first,
        // and their order was kept.
        await(() -> received().length == 2);
        assertArrayEquals(new byte[]{1, 2}, received());
    }

    @Test
    public void sendGgaInBothFormsSavesLocationsWithTheGgaFields() throws Exception {
        requestUnpaid();
        manager.sendGGA(GGA);
        // awaitLog returns the first ChipDiffDataManager line with this prefix, 31.5,121.25 being
        // the decimal form of the GGA's degrees and minutes.
        String saved = awaitLog("ChipDiffDataManager", "location 31.5,121.25");
        // The other GGA fields are expected as extras under the WzOutLocation key names.
        assertTrue(saved, saved.contains("fixQuality=4") && saved.contains("satellitesInUse=12")
                && saved.contains("horizontalDilution=0.8") && saved.contains("dgpsAge=1.5"));
        manager.sendGGA(30.25, 120.5);
        awaitLog("ChipDiffDataManager", "location 30.25,120.5");
    }

    @Test
    public void removedListenerHearsNoMore() throws Exception {
        requestUnpaid();
        manager.removeUpdate(listener);
        // The refusal still reaches the caller as a WzException; only the listener's notification
        // stops.
        assertThrowsCode(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA, () -> manager.sendGGA(""));
        assertFalse(statuses.contains(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode()));
    }

    @Test
    public void rtcmAccountShowsTheDeviceThenTheAcquiredNtripAccount() throws Exception {
        // Read before any request: the device fields already match the constructor's arguments.
        WzRtcmAccount account = manager.getRtcmAccount();
        assertEquals("key", account.getWzAppkey());
        assertEquals("device-1", account.getWzDeviceID());
        assertEquals("phone", account.getWzDeviceType());
        assertNull(account.getWzNtripUserName());

        requestPaid("pass");
        // No caster runs, so the connection fails with 1013; by then the account has been acquired
        // and its fields can be read.
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED);
        account = manager.getRtcmAccount();
        assertEquals("user", account.getWzNtripUserName());
        assertEquals("pass", account.getWzNtripPassword());
        assertEquals(EXPIRE, account.getExpireTime());
    }

    @Test
    public void closedManagerRefusesRequests() {
        manager.close();
        // A close before any request is enough to make requestRtcmUpdate throw 1008.
        assertThrowsCode(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE,
                () -> manager.requestRtcmUpdate(listener, 31.5, 121.25, null));
    }

    @Test
    public void closeDuringTheAccountRequestStartsNoNtrip() throws Exception {
        Thread[] handlerThread = new Thread[1];
        // toExpire is true here, unlike in requestPaid, and that flag brings the status this
        // listener reacts to.
        SdkService.setAccount(new NtripAccount(7, "user", "pass", EXPIRE, true));
        manager.requestRtcmUpdate(new WzRtcmListener() {
            @Override
            public void onStatusChanaged(int code, String message) {
                // The account is about to expire: told while the request is still acquiring it.
                handlerThread[0] = Thread.currentThread();
                // close runs on the thread that delivers statuses, from inside its callback.
                manager.close();
            }

            @Override
            public void onRtcmDatachanged(RtcmSnippet snippet) {
            }
        }, 31.5, 121.25, null);
        await(() -> handlerThread[0] != null);
        handlerThread[0].join(10_000);
        // The join is capped at 10 s and the thread must have ended, so a close from inside the
        // callback must not leave that thread blocked.
        assertFalse(handlerThread[0].isAlive());
        // A still-null ntripAlgorithm shows that the acquired account did not go on to start
        // NTRIP.
        assertNull(manager.ntripAlgorithm);
    }

    @Test
    public void networkLossIsReportedAndItsReturnRepeatsTheRequest() throws Exception {
        requestUnpaid();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        setNetwork(connectivity, null);
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE);
        setNetwork(connectivity, network);
        // 2004 must arrive twice, once from the first request and once from the request repeated
        // when the network returned; each request without an account ends that way.
        await(() -> count(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT) == 2);
    }

    @Test
    public void eventIsWrittenToTheCloudLog() {
        RtcmEvent event = new RtcmEvent();
        event.code = 4242;
        event.extras = Map.of("source", "app");
        // The log line starts with "cloudLog" and the event code, and the extras print as
        // {source=app}.
        manager.getParam(event);
        String logged = awaitLog("ChipDiffDataManager", "cloudLog 4242");
        assertTrue(logged, logged.contains("source=app"));
    }

    @Test
    public void ntripErrorIsLoggedAsAndroidWarning() throws Exception {
        requestPaid("pass");
        String warning = awaitLog("CloudLogger", "android_warning");
        // The warning reaches CloudLogger, whose line starts with its tag argument. user=7 is the
        // id of the NtripAccount that requestPaid set.
        assertTrue(warning, warning.contains("user=7") && warning.contains("ConnectException"));
    }

    // The rules and error paths behind those calls.

    @Test
    public void unpaidAccountServiceStopsTheRequestAfterOneCall() throws Exception {
        requestUnpaid();
        // Exactly one 2004 shows that the account service is not asked again.
        assertEquals(1, count(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT));
        assertNull(manager.ntripAlgorithm);
        // trackUploaded is expected true even though no account came.
        assertTrue(manager.trackUploaded);
    }

    @Test
    public void unavailableNetworkIsReportedAfterFiveRetries() throws Exception {
        // There is no active network from the start, before the first request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        manager.requestRtcmUpdate(listener, 31.5, 121.25, null);
        // Each round first sleeps 200 ms of real time so the manager's thread can act, then moves
        // the shadow clock 1 s. 1010 must be absent at 0 to 4 simulated seconds and arrive once 5
        // have passed.
        for (int second = 0; second < 5; second++) {
            Thread.sleep(200);
            assertFalse(statuses.contains(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode()));
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE);
        // No 2004: the account service is never reached while the network is down.
        assertEquals(0, count(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT));
    }

    @Test
    public void wrongCasterPasswordIsUnauthorized() throws Exception {
        startCaster();
        // str2str was started with user:pass, so the password "wrong" brings 1014, and 1012 never
        // arrives.
        requestPaid("wrong");
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED);
        assertFalse(statuses.contains(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode()));
    }

    @Test
    public void ggaIsRefusedWhenEmptyOrBeforeARequest() {
        // 1009 comes before any request, so the empty-GGA check runs ahead of the check for a
        // running request.
        assertThrowsCode(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA, () -> manager.sendGGA(""));
        assertThrowsCode(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE, () -> manager.sendGGA(31.5, 121.25));
    }

    @Test
    public void secondGgaWithinTheSendTimeIsNotSent() throws Exception {
        startCaster();
        requestPaid("pass");
        awaitStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS);
        manager.sendGGA(31.5, 121.25);
        // Sent right after the first call with a different position, so timing alone decides that
        // this one is dropped.
        manager.sendGGA(31.6, 121.3);
        // One GGA on connect, one for the first call; the second falls within sendGGASendTime.
        assertEquals(2, ShadowLog.getLogsForTag("ChipDiffDataManager").stream()
                .filter(log -> log.msg.startsWith("flow OUT_NTRIP")).count());
    }

    /**
     * Sets account 7 with user "user", the given password, EXPIRE and toExpire false, then
     * requests at 31.5, 121.25. It returns without waiting; callers await the status they need.
     */
    private void requestPaid(String password) throws Exception {
        SdkService.setAccount(new NtripAccount(7, "user", password, EXPIRE, false));
        manager.requestRtcmUpdate(listener, 31.5, 121.25, null);
    }

    private void requestUnpaid() throws Exception {
        manager.requestRtcmUpdate(listener, 31.5, 121.25, null);
        // With no account set, the request ends in 2004.
        awaitStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT);
        // The handler runs in order: once this event is logged, the request has finished.
        manager.sendEvent(new RtcmEvent());
        // The fresh RtcmEvent has code 0, so its line starts with "cloudLog 0 ".
        awaitLog("ChipDiffDataManager", "cloudLog 0 ");
    }

    private void setNetwork(ConnectivityManager connectivity, NetworkInfo network) {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers the broadcast only when the main looper runs, so idle() lets the
        // receivers see the change before setNetwork returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startCaster() throws Exception {
        // str2str reads raw bytes from a TCP server on inPort and serves them as an NTRIP caster
        // on ntripPort with user:pass and mount MOUNT; its output is discarded.
        caster = new ProcessBuilder("str2str", "-in", "tcpsvr://:" + inPort,
                "-out", "ntripc://user:pass@:" + ntripPort + "/" + MOUNT)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // One connect-and-close waits, through connect's retries, until the caster accepts
        // connections, so the manager's first attempt does not race str2str's start.
        connect(ntripPort).close();
    }

    private static Socket connect(int port) throws InterruptedException {
        // 100 tries 100 ms apart give a server about 10 s to start listening.
        for (int i = 0; i < 100; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("nothing listens on port " + port);
    }

    private static int freePort() {
        // Port 0 lets the system pick a free port; the socket closes at once so that str2str can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private byte[] received() {
        // The copy is made under the lock, so a listener write in progress is never seen half
        // done.
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /**
     * Counting catches repeats, which contains cannot; networkLoss expects 2004 twice.
     */
    private long count(WzRtcmCode code) {
        return statuses.stream().filter(c -> c == code.getCode()).count();
    }

    private void awaitStatus(WzRtcmCode code) {
        await(() -> statuses.contains(code.getCode()));
    }

    private static String awaitLog(String tag, String start) {
        String[] found = new String[1];
        // The array lets the lambda hand the matching message out to the caller.
        await(() -> ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(start))
                .findFirst().map(log -> found[0] = log.msg).isPresent());
        return found[0];
    }

    private static void await(BooleanSupplier condition) {
        // Wall-clock time, polled every 50 ms; System.currentTimeMillis is unaffected by the
        // ShadowSystemClock advances.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Like Runnable, but may throw the checked exceptions that sendGGA and requestRtcmUpdate
     * declare.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void assertThrowsCode(WzRtcmCode code, Call call) {
        try {
            call.run();
            // fail throws AssertionError, an Error, so neither catch below swallows it; any other
            // exception is rethrown as a failure.
            fail("no " + code);
        } catch (WzException e) {
            assertEquals(code.getCode(), e.getCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
