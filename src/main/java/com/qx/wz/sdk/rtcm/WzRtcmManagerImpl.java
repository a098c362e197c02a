/*
 * Manages one RTCM correction session: it checks credentials and the native library, fetches
 * server configuration and an NTRIP account over the network, starts an NtripAlgorithm and passes
 * incoming correction chunks and status codes to registered WzRtcmListener objects. The
 * constructor must run first and starts a private HandlerThread. requestRtcmUpdate posts the setup
 * work to that thread, and RTCM chunks, cloud-log events, errors and GGA-derived locations are
 * queued to the same thread, where handleThreadMessage dispatches them. sendGGA forwards the
 * caller's position to the algorithm, throttled by the server config, and refreshes
 * lastActivityTime, which keeps incoming chunks flowing. The int state and the closed flag gate
 * the public calls, and close stops the algorithm, the worker thread and the network callback.
 */
package com.qx.wz.sdk.rtcm;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.pop.android.common.beans.AppInfo;
import com.pop.android.common.beans.WzOutLocation;
import com.pop.android.common.beans.WzSdkType;
import com.pop.android.common.util.ConditionsTrueDo;
import com.pop.android.common.util.NmeaLocationConversion;
import com.pop.android.common.util.ObjectPool;
import com.pop.android.common.util.PublicLib;
import com.pop.android.common.util.Ulog;
import com.pop.android.common.util.network.NetworkChangedCallback;
import com.pop.android.common.util.network.NetworkManager;
import com.pop.android.common.util.nmea.parser.GGAParser;
import com.pop.android.net.WzSdkSwitcher;
import com.qx.wz.dataservice.common.CloudLogCode;
import com.qx.wz.dataservice.common.NetworkFlowType;
import com.qx.wz.dataservice.dataManager.ChipDiffDataManager;
import com.qx.wz.exception.WzException;
import com.alibaba.fastjson.JSON;
import com.qx.wz.ntrip.NtripAlgorithm;
import com.qx.wz.ntrip.NtripChangedCallback;
import com.qx.wz.ntrip.NtripSnippet;
import com.qx.wz.ntrip.WzNtripSetting;
import com.qx.wz.pop.PopApiServiceFactory;
import com.qx.wz.pop.rpc.apiService.ShadowService;
import com.qx.wz.pop.rpc.common.Protocol;
import com.qx.wz.pop.rpc.dto.NtripAccount;
import com.qx.wz.pop.rpc.dto.ServerConfig;
import com.qx.wz.pop.rpc.dto.Track;
import com.qx.wz.pop.rpc.result.NtripAccountResult;
import com.qx.wz.pop.rpc.result.Result;
import com.qx.wz.util.internal.CommonUtils;
import com.qx.wz.wznativeglue.WzNativeGlueUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves callers through WzRtcmManager and also receives the callbacks of the three listener
 * interfaces it implements: NTRIP data, status and errors, connectivity changes, and condition
 * events.
 */
public class WzRtcmManagerImpl implements ConditionsTrueDo.ConditionsTrueListener, NetworkChangedCallback, NtripChangedCallback, WzRtcmManager {


    /**
     * Age limit for the last sendGGA call before incoming RTCM is dropped; onRtcmDatachanged
     * multiplies it by 1000, and a successful request replaces it with the config's
     * userSetGGATime, for example 120 from the built-in fallback, giving a 120 000 ms window.
     */
    private long ggaTimeoutSeconds = 25 * 1000;  //gga最大超时

    private Context context;
    /**
     * Shared with NtripAlgorithm: applySetting fills SDK type and version, acquireNtripAccount
     * writes user, password and user id, and startNtripAlgorithm hands the object to the
     * algorithm.
     */
    private WzNtripSetting ntripSetting;
    /**
     * Null until the first successful request; close sets it back to null, and onNetworkChanged
     * treats null as the sign to repeat the whole request.
     */
    NtripAlgorithm ntripAlgorithm;

    /**
     * Start position from requestRtcmUpdate, kept so startNtripAlgorithm and a re-request after
     * reconnect can reuse it.
     */
    private double latitude;
    private double longitude;

    /**
     * Stored only so onNetworkChanged can repeat requestRtcmUpdate with the same arguments.
     */
    private Map<String, String> requestExtras;


    /**
     * Single worker thread for setup, retries and every queued message; its looper runs them one
     * at a time, so handleThreadMessage never overlaps itself.
     */
    private HandlerThread handlerThread;

    private Handler handler;

    /**
     * Created lazily by getRtcmAccount or saveNtripAccount and handed out as one shared object.
     */
    private WzRtcmAccount rtcmAccount;


    private String appKey;


    private String deviceId;
    private String deviceType;

    /**
     * Generated once per instance and passed to both ChipDiffDataManager and the uploaded Track.
     */
    private long trackId;


    PopApiServiceFactory popApiServiceFactory;
    ShadowService shadowService;


    /**
     * Null until fetchServerConfig runs; after that it holds either the server's answer or the
     * built-in fallback.
     */
    ServerConfig serverConfig;

    /**
     * Time in ms of the latest sendGGA call; volatile because sendGgaInternal writes it on the
     * caller's thread while onRtcmDatachanged reads it on whichever thread delivers NTRIP data.
     */
    volatile long lastActivityTime = 0;
    /**
     * Time of the last GGA that passed the throttle in sendGgaInternal, not of every call.
     */
    private long lastGgaSentTime = 0;
    /**
     * Most recently requested listener; removeUpdate leaves it in place, so a re-request after
     * reconnect registers it again.
     */
    WzRtcmListener listener;

    /**
     * Copy-on-write, so notifyStatus and the handler thread can iterate while other threads add or
     * remove without ConcurrentModificationException; as a set it ignores a listener added twice.
     * close sets it to null.
     */
    Set<WzRtcmListener> listeners = new CopyOnWriteArraySet<>();

    ChipDiffDataManager chipDiffDataManager;

    /**
     * 表示ntrip上发过第一个gga包
     */
    private boolean ggaSent;
    /**
     * Ordered codes: requestRtcmUpdate and sendGgaInternal compare them with <, so their numeric
     * order matters. The constructor sets Initialized, requestRtcmUpdate sets Requesting, an
     * accepted GGA sets SendingGga and close sets Closed.
     */
    final int stateIdle = 0x00;
    final int stateInitialized = 0x01;
    final int stateRequesting = 0x02;
    final int stateSendingGga = 0x03;//发送过gga包
    final int stateStreaming = 0x04;
    final int stateClosed = 0x05;

    /**
     * Volatile because caller threads, callbacks and the handler thread all read and write it.
     */
    volatile int state = stateIdle;

    final int errorCodeOne = 0x01;
    final int errorCodeTwo = 0x02;
    final int errorCodeThree = 0x03;
    final int errorCodeFour = 0x04;
    final int errorCodeFive = 0x05;

    /**
     * Built with this class as its listener; its flag is set true once an account is acquired and
     * false in close.
     */
    ConditionsTrueDo<RtcmEvent> conditionsTrue;

    NetworkManager networkManager;

    CloudLogger cloudLogger;

    /**
     * RtcmEvent objects come back here after the handler thread has logged them.
     */
    ObjectPool<RtcmEvent> eventPool;


    /**
     * True while serverConfig holds the built-in defaults, so the next fetchServerConfig asks the
     * server again.
     */
    boolean configFallback;
    /**
     * 是否已经上传过用户设备信息
     */
    boolean trackUploaded;
    /**
     * 创建后ntrip通道未必一定可以使用,具体看WzRtcmListener的onStatusChanaged()函数的返回状态
     *
     * @param appKey
     * @param appSecret
     * @param deviceId
     * @param deviceType
     * @param setting
     */
    public WzRtcmManagerImpl(Context context, String appKey, String appSecret, String deviceId, String deviceType, WzNtripSetting setting) throws WzException {
        // Each check throws WzException through throwStatusError; no listener is registered yet,
        // so the notification reaches nobody and only the exception carries the code.
        if (TextUtils.isEmpty(appKey)) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_APP_KEY.getMessage());
        }

        if (TextUtils.isEmpty(appSecret)) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_APP_SECRET.getMessage());
        }
        if (TextUtils.isEmpty(deviceId)) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_ID.getMessage());
        }
        if (TextUtils.isEmpty(deviceType)) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getCode(), WzRtcmCode.QXWZ_STATUS_NULL_DEVICE_TYPE.getMessage());
        }
        // The helpers catch any Throwable from the native glue and return null or false, so either
        // failure throws SO_LOADED_FAILURE here.
        if (TextUtils.isEmpty(getSoVersion()) || !isLibLoaded()) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        // Config type 1 points the switcher at defaultHost and port 8002 before any service is
        // created.
        if (WzSdkSwitcher.getInstance().getConfigType() == 1) {
            WzSdkSwitcher.getInstance().setDefault_host(defaultHost);
            WzSdkSwitcher.getInstance().setDefault_port(8002);
        }

        eventPool = new ObjectPool<>();
        cloudLogger = new CloudLogger(0, appKey, appSecret, context);
        // Marks the instance open; closed starts out true from its field initializer, which runs
        // before this body.
        state = stateInitialized;
        closed = false;
        conditionsTrue = new ConditionsTrueDo<>(this);
        applySetting(setting);
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.trackId = CommonUtils.generateTrackId();
        this.deviceId = deviceId;
        this.deviceType = deviceType;

        // The worker thread must be started before its looper can back the Handler.
        handlerThread = new HandlerThread(context.getPackageName());
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                handleThreadMessage(msg);
            }
        };
        // Registers for connectivity changes; close unregisters this callback.
        NetworkManager.init(context);
        networkManager = NetworkManager.getIntance();
        networkManager.registerCallback(this);
        popApiServiceFactory = PopApiServiceFactory.getInstance(Protocol.REST, appKey, appSecret, context);

        shadowService = popApiServiceFactory.getShadowService();
        // Receives the cloud logs, network-flow counts and locations this class produces; close
        // shuts it down.
        chipDiffDataManager = ChipDiffDataManager.getChipDiffDataManager(context, appKey, appSecret, this.deviceId, this.trackId, WzSdkType.ANDROID_RTCM_SDK);
    }

    /**
     * 注册回调函数listener并开启差分数据更新
     *
     * @param listener
     * @throws WzException
     */
    @Override
    public void requestRtcmUpdate(WzRtcmListener listener, double lat, double lon, Map<String, String> extras) throws Exception {
        // The listener is registered before the state checks, so a listener passed to a closed or
        // uninitialized manager still receives the error status that is thrown.
        if (listener == null) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_RTCM_LISTENER.getMessage());
        }
        this.listener = listener;
        // close leaves listeners null, so the set is rebuilt here.
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
        }
        listeners.add(listener);
        if (state < stateInitialized) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }
        if (state == stateClosed || closed) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getCode(), WzRtcmCode.QXWZ_STATUS_RTCM_ALREADY_CLOSE.getMessage());
        }

        try {
            // Set before the task is posted, so sendGGA is accepted at once even though setup runs
            // later on the handler thread.
            state = stateRequesting;
            this.requestExtras = extras;
            latitude = lat;
            longitude = lon;

            handler.post(new Runnable() {
                // Counts failed network checks; each failure reposts this same Runnable after 1000
                // ms, so the count survives between attempts.
                int retries = 0;

                void scheduleRetry() {
                    // After five retries, six checks over about five seconds, the task stops and
                    // reports NETWORK_UNAVAILABLE; onNetworkChanged can start it again later.
                    if (retries == 5) {
                        notifyStatus(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(), WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
                    } else {
                        retries++;
                        handler.postDelayed(this, 1000);
                    }
                }

                @Override
                public void run() {
                    try {
                        // The early return still runs the finally block, so requestAttempted is
                        // set even when the network was down.
                        if (!networkManager.isNetworkAvailable()) {
                            scheduleRetry();
                            return;
                        }
                        // Order matters. The config must exist before ggaTimeoutSeconds is read from
                        // it, and acquireNtripAccount writes user, password and id into
                        // ntripSetting before startNtripAlgorithm builds the algorithm from it.
                        fetchServerConfig();//获取服务端配置信息
                        NtripAccountInfo account = acquireNtripAccount(deviceId, deviceType);//获取openapi数据账户
                        uploadTrack();//上传用户设备信息
                        // close() may have run while the config or account was fetched.
                        if (null != account && state != stateClosed) {//代表获取数据账户数据成功
                            // bindUser reads the user id that acquireNtripAccount just stored in
                            // ntripSetting.
                            cloudLogger.bindUser(ntripSetting.getNtripUserId());
                            conditionsTrue.setFlag(true);
                            ggaTimeoutSeconds = serverConfig.getUserSetGGATime();
                            startNtripAlgorithm();//开启ntrip线程
                            ntripAlgorithm.setChangedCallback(WzRtcmManagerImpl.this);
                        }
                    } catch (Exception e) {
                        // Exceptions other than WzException from acquireNtripAccount, and any from
                        // the later steps, end here without any status sent to listeners.
                        e.printStackTrace();
                    } finally {
                        // Records that a request has run at least once, which lets
                        // onNetworkChanged retry after reconnect.
                        requestAttempted = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cleared by close; set on the handler thread and read in onNetworkChanged.
     */
    private boolean requestAttempted;

    /**
     * 发送gga数据
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @throws WzException
     */
    @Override
    public void sendGGA(double latitude, double longitude) throws Exception {
        // The coordinate form passes no sentence, so sendLocation records only position and time.
        sendGgaInternal(latitude, longitude, null);
    }

    @Override
    public void sendGGA(String gga) throws Exception {
        // A null or empty sentence is rejected before splitting.
        if (TextUtils.isEmpty(gga)) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getMessage());
        }
        String[] ggaFields = gga.split(",");
        if (ggaFields.length > 4) {
            // In an NMEA GGA sentence, field 2 is latitude and field 4 is longitude, and nmeaToDot
            // converts them. A sentence with fewer than five comma-separated fields is illegal.
            sendGgaInternal(NmeaLocationConversion.nmeaToDot(ggaFields[2]), NmeaLocationConversion.nmeaToDot(ggaFields[4]), gga);
        } else {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_GGA.getMessage());
        }
    }


    void sendGgaInternal(double latitude, double longitude, String gga) throws Exception {
        // Rejects calls until requestRtcmUpdate has moved state to stateRequesting or beyond.
        if (state < stateRequesting) {
            throwStatusError(WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_RTCM_INITIAL_FAILURE.getMessage());
        }
        long now = System.currentTimeMillis();
        lastActivityTime = now;
        // Throttle: the first GGA, and any call while the algorithm has not confirmed one, passes;
        // after that one call passes every sendGGASendTime seconds. With the fallback 60, calls at
        // 0 s, 30 s and 61 s send at 0 s and 61 s only. lastActivityTime is refreshed on every
        // call, skipped or not.
        if (!ggaSent || now - lastGgaSentTime >= serverConfig.getSendGGASendTime() * 1000L) {
            state = stateSendingGga;
            // Going through onStatusChanged stores this code in the cloud log.
            onStatusChanged(CloudLogCode.RTCM_SENDGGA.getCode(), null);
            lastGgaSentTime = now;

            // Before the algorithm exists the GGA is not forwarded and ggaSent stays false, so the
            // next call passes the throttle again.
            if (null != ntripAlgorithm) {
                ntripAlgorithm.sendGga(latitude, longitude);
                ggaSent = ntripAlgorithm.getSendGGAStatus();
            }
            Location location = new Location("GGA");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(now);
            // A failure here is ignored; the GGA has already gone to the algorithm by this point.
            try {
                sendLocation(location, gga);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 停止回调函数的调用
     *
     * @param listener
     */
    @Override
    public void removeUpdate(WzRtcmListener listener) {
        try {
            // Does nothing when the set is null after close or is empty.
            if (null != listeners && !listeners.isEmpty()) {
                this.listeners.remove(listener);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public WzRtcmAccount getRtcmAccount() {
        // Returns one shared object whose identity fields are refreshed on each call, while NTRIP
        // user name, password and expiry appear only after saveNtripAccount.
        if (rtcmAccount == null) {
            rtcmAccount = new WzRtcmAccount();
        }
        rtcmAccount.setWzAppkey(this.appKey);
        rtcmAccount.setWzDeviceID(this.deviceId);
        rtcmAccount.setWzDeviceType(this.deviceType);
        return rtcmAccount;
    }


    /**
     * Checked together with state in requestRtcmUpdate; close sets it true only as its last step.
     */
    private boolean closed = true;//默认是关闭状态

    @Override
    public void close() {
        try {
            // The flag is cleared and the state set to closed before anything is stopped, so a
            // setup task still running on the handler thread skips starting the algorithm.
            conditionsTrue.setFlag(false);
            state = stateClosed;
            if (ntripAlgorithm != null) {
                ntripAlgorithm.stop();
            }
            ntripAlgorithm = null;
            // Clearing this stops later network callbacks from re-requesting.
            requestAttempted = false;
            if (listeners != null) {
                listeners = null;
            }
            // Pending retries and queued messages are dropped before the thread quits, so queued
            // RTCM chunks, events and locations are discarded.
            handler.removeCallbacksAndMessages(null);
            handlerThread.quit();
            networkManager.unregisterCallback(this);
            chipDiffDataManager.closeDataManager();
            closed = true;
        } catch (Exception e) {
        }
    }



    private void startNtripAlgorithm() throws Exception {
        // Builds the algorithm from ntripSetting, which must already hold the account credentials.
        if (ntripAlgorithm == null) {
            ntripAlgorithm = new NtripAlgorithm(context, ntripSetting, latitude, longitude);
            ntripAlgorithm.start();
        } else {
            // An existing algorithm only gets a GGA with the stored position, subject to the
            // sendGgaInternal throttle.
            sendGGA(latitude, longitude);
        }
    }

    /**
     * 请求openApi账户: ID  name  password，一般错误时重试
     *
     * @param id
     * @param type
     * @return
     */
    private NtripAccountInfo acquireNtripAccount(String id, String type) {
        NtripAccountInfo accountInfo = null;
        int i = 0;
        // Only a WzException advances i. A success, a null result or one of the five listed
        // account errors ends the loop through the break below; any other WzException continues,
        // allowing up to six attempts. Other exceptions leave the method.
        while (i <= 5) {

            try {
                NtripAccount ntripAccount = null;
                if (null == ntripAccount || ntripAccount.getId() == -1) {
                    ntripAccount = null;
                    NtripAccountResult result = popApiServiceFactory.getSdkService().acquireAccount(id, type);
                    // A WzException thrown by the call or the check is handled below as a failed
                    // attempt.
                    ResultChecker.check(result);
                    ntripAccount = result.getData();
                }

                if (null != ntripAccount) {
                    // An account close to expiry is still used; listeners only receive a warning.
                    if (ntripAccount.isToExpire()) {
                        notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_WILL_EXPIRE.getMessage());
                    }
                    accountInfo = new NtripAccountInfo(ntripAccount.getId(), ntripAccount.getName(), ntripAccount.getPassword(), ntripAccount.getExpireTime(), ntripAccount.isToExpire());
                    // Writes the credentials into the shared ntripSetting that startNtripAlgorithm
                    // uses next.
                    ntripSetting.setUser(ntripAccount.getName());
                    ntripSetting.setPassword(ntripAccount.getPassword());
                    ntripSetting.setNtripUserId(ntripAccount.getId());
                    Ulog.d("NtripAccount", "NAME = " + ntripAccount.getName() + " ID = " + ntripAccount.getId());
                    saveNtripAccount(accountInfo);
                }
            } catch (WzException e) {
                i++;
                // These account errors are reported to listeners and to the cloud log and end the
                // loop without another attempt.
                if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_MAX_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_USER_MAX.getMessage());
                } else if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getCode(), WzRtcmCode.QXWZ_STATUS_ILLEGAL_APP_KEY.getMessage());
                } else if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_DISABLED_ACCOUNT.getMessage());
                } else if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_NO_AVAILABLE_ACCOUNT.getMessage());
                } else if (null != e && e.getCode() == WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode()) {
                    onStatusChanged(CloudLogCode.RTCM_NO_USER.getCode(), null);
                    notifyStatus(WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getCode(), WzRtcmCode.QXWZ_STATUS_OPENAPI_ACCOUNT_EXPIRE.getMessage());
                } else {
                    // i equals 5 only once, so the failure status, with the error's code and
                    // message appended, is sent a single time; a sixth failed attempt reports
                    // nothing more.
                    if (i == 5) {
                        onStatusChanged(CloudLogCode.RTCM_REQUESTMANYTIME.getCode(), null);
                        notifyStatus(WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_ACQUIRE_NTRIP_USER_FAILURE.getMessage() + ":" + (e == null ? "" : (e.getCode() + "  " + e.getMessage())));
                    }
                    continue;
                }
            }
            break;
        }

        // Null means no usable account, and requestRtcmUpdate then skips starting the algorithm.
        return accountInfo;
    }

    /**
     * 保存数据账户信息
     *
     * @param accountInfo
     */
    private void saveNtripAccount(NtripAccountInfo accountInfo) {
        // Ignores null and fills only the NTRIP fields; the identity fields come from
        // getRtcmAccount.
        if (null != accountInfo) {
            if (rtcmAccount == null) {
                rtcmAccount = new WzRtcmAccount();
            }
            rtcmAccount.setWzNtripUserName(accountInfo.getUserName());
            rtcmAccount.setWzNtripPassword(accountInfo.getPassword());
            rtcmAccount.setExpireTime(accountInfo.getExpireTime());
        }
    }

    @Override
    public void onRtcmDatachanged(NtripSnippet ntripSnippet) {
        long now = System.currentTimeMillis();
        try {
            chipDiffDataManager.saveNetworkFlow(deviceId, NetworkFlowType.IN_NTRIP.name(), ntripSnippet.getCount(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Chunks are dropped when the last sendGGA call is older than ggaTimeoutSeconds * 1000 ms. The
        // byte count above is recorded before this check, so dropped chunks are still counted.
        if (now - lastActivityTime > ggaTimeoutSeconds * 1000) {
            return;
        }
        if (ntripSnippet != null && handler != null) {
            // Each chunk gets its own snippet, as its message may wait while the next chunk arrives.
            RtcmSnippet rtcmSnippet = new RtcmSnippet();
            rtcmSnippet.setBuffer(ntripSnippet.getBuffer());
            rtcmSnippet.setOffset(ntripSnippet.getOffset());
            rtcmSnippet.setCount(ntripSnippet.getCount());
            // Listeners receive the chunk on the handler thread, not on the thread that called
            // this method.
            Message message = Message.obtain();
            message.what = MSG_NTRIP_TRANSPORT;
            message.obj = rtcmSnippet;
            handler.sendMessage(message);
        }


    }


    @Override
    public void onStatusChanged(int code, String extras) {
        // Four connection codes are translated to listener status codes; every code, mapped or
        // not, is also saved to the cloud log, which is how internal codes such as RTCM_SENDGGA
        // are recorded.
        if (CloudLogCode.NTRIP_ALREADY_CONNECT.getCode() == code) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_CONNECTED.getMessage());
        } else if (CloudLogCode.NTRIP_FINILLY_CLOSE.getCode() == code) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_DISCONNECTED.getMessage());
        } else if (CloudLogCode.NTRIP_UNAUTHORIZED.getCode() == code) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_UNAUTHORIZED.getMessage());
        } else if (CloudLogCode.NTRIP_ICY_200_OK.getCode() == code) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getCode(), WzRtcmCode.QXWZ_STATUS_NTRIP_RTCM_SUCCESS.getMessage());
        }
        try {
            chipDiffDataManager.saveCloudLog(String.valueOf(code), extras, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送状态信息
     *
     * @param code
     * @param extras
     */
    public void notifyStatus(int code, String extras) {
        // Called from caller threads, callbacks and the handler thread alike; listeners run
        // synchronously on the calling thread.
        if (listeners != null && !listeners.isEmpty()) {
            // An empty message is replaced with the appKey and deviceId, so listeners always get
            // some context.
            if (TextUtils.isEmpty(extras)) {
                extras = "appKey:" + this.appKey + ",deviceId:" + this.deviceId;
            }
            for (WzRtcmListener listener : listeners) {
                listener.onStatusChanaged(code, extras);
            }
        }
    }

    /**
     * 抛出异常信息
     *
     * @param code
     * @param msg
     * @throws WzException
     */
    public void throwStatusError(int code, String msg) throws WzException {
        // Listeners hear the code before the exception is thrown; the exception message is the
        // code, a colon and msg, so code 7 with msg "x" gives "7:x".
        notifyStatus(code, msg);
        throw new WzException(code, code + ":" + msg);
    }

    /**
     * 错误信息
     *
     * @param extras
     * @param e
     */
    @Override
    public void onErrorChanged(String extras, WzException e) {
        try {
            // The error is only logged as an android_warning event on the handler thread;
            // listeners are not told about it.
            if (handler != null && e != null) {
                Message message = Message.obtain();
                message.what = MSG_ERROR;
                message.obj = e;
                handler.sendMessage(message);
            }
        } catch (Exception ee) {
        }
    }

    /**
     * 程序上传的gga数据
     *
     * @param ggaData
     */
    @Override
    public void getGGA(String ggaData) {
        try {
            // Counts the sentence's character length as outgoing NTRIP traffic; a null sentence
            // throws inside the try and is only printed.
            chipDiffDataManager.saveNetworkFlow(deviceId, NetworkFlowType.OUT_NTRIP.name(), ggaData.length(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkChanged(boolean state) {
        if (state) {
            // Acts only after a request has been attempted. With no algorithm yet, the whole
            // request is repeated with the stored listener, position and extras; otherwise the
            // track upload and config fetch are retried, and each does nothing if it has already
            // succeeded.
            if (requestAttempted) {
                if (ntripAlgorithm == null) {
                    try {
                        requestRtcmUpdate(listener, latitude, longitude, requestExtras);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    uploadTrack();
                    fetchServerConfig();
                }
            }
        } else {
            // Losing the network only notifies listeners; a running algorithm is left as it is.
            notifyStatus(WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getCode(), WzRtcmCode.QXWZ_STATUS_NETWORK_UNAVAILABLE.getMessage());
        }

    }

    @Override
    public void getParam(Object obj) {
        // The object must be an RtcmEvent; it is queued for the handler thread, which logs it and
        // returns it to eventPool.
        sendEvent((RtcmEvent) obj);
    }

    /**
     * synchronized because both the setup task and onNetworkChanged call it.
     */
    synchronized void fetchServerConfig() {
        // Fetches only when no config exists yet or the current one is the fallback.
        if (null == serverConfig || configFallback) {
            try {
                serverConfig = popApiServiceFactory.getServerConfigService().getServerConfig(deviceId, appKey, WzSdkType.ANDROID_RTCM_SDK.name());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == serverConfig) {
                // The built-in defaults give sendGgaInternal and onRtcmDatachanged a non-null
                // config, for example sendGGASendTime 60 and userSetGGATime 120, while
                // configFallback makes the next call ask the server again.
                configFallback = true;
                String text = "{\"needUploadLocation\":true,\"needUploadLog\":true,\"quickUploadLocationSecond\":10,\"slowUploadLocationSecond\":30,"
                        + "\"uploadLocationSecond\":60,\"uploadLogLevel\":\"DEBUG\",\"uploadLogSecond\":60,\"quickUploadMinDistance\":50,"
                        + "\"slowUploadMinDistance\":100,\"waypointSendTime\":300,\"cloudLogSendTime\":300,\"networkFlowSendTime\":300,"
                        + "\"sendGGASendTime\":60,\"isUploadWaypoint\":true,\"locationUploadMinTime\":10,\"locationUploadMinDistance\":50,"
                        + "\"isUploadCloudLog\":true,\"isUploadNetworkFlow\":true,\"isUploadWarning\":true,\"userSetGGATime\":120}";
                serverConfig = JSON.parseObject(text, ServerConfig.class);

            } else {
                configFallback = false;
            }
        }


    }

    /**
     * 上传用户设备信息
     */
    private void uploadTrack() {
        try {
            // Uploads at most once per instance after a success; a failed upload logs
            // SAVE_TRACK_FAILURE and is tried again on the next call.
            if (trackUploaded) return;

            AppInfo appInfo = new AppInfo();
            appInfo.setAppVersionCode(PublicLib.getVersionCode(context));
            appInfo.setAppVersionName(PublicLib.getVersionName(context));
            appInfo.setAppPackageName(PublicLib.getAppPackageName(context));
            appInfo.setPhoneNumber(PublicLib.getPhoneNum(context));
            appInfo.setImei(PublicLib.getIMEI(context));
            appInfo.setExtras("signature_so_version:" + (TextUtils.isEmpty(getSoVersion()) ? "" : getSoVersion()));

            String extras = JSON.toJSONString(appInfo);
            Track track = new Track(this.appKey, this.deviceId, this.trackId,
                    System.currentTimeMillis(), WzSdkType.ANDROID_RTCM_SDK
                    .name(), SDK_VERSION, "Android", Build.VERSION.RELEASE, Build.MODEL, null, extras);
            // Only a non-null result with code 0 counts as success.
            Result result = shadowService.uploadTrack(track);
            if (result != null && result.getCode() == 0) {
                trackUploaded = true;
            } else {
                onStatusChanged(CloudLogCode.SAVE_TRACK_FAILURE.getCode(), CloudLogCode.SAVE_TRACK_FAILURE.getMsg());
                trackUploaded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * what values for the handler thread; handleThreadMessage ignores any other value.
     */
    private static final int MSG_EVENT = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_NTRIP_TRANSPORT = 3;
    private static final int MSG_LOCATION = 5;


    /**
     * The event now belongs to the handler thread, which returns it to eventPool after logging, so
     * callers must not reuse it; a null event is dropped.
     */
    public void sendEvent(final RtcmEvent rtcmEvent) {
        try {
            if (handler != null && rtcmEvent != null) {
                Message message = Message.obtain();
                message.what = MSG_EVENT;
                message.obj = rtcmEvent;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
        }
    }

    private void applySetting(WzNtripSetting setting) {
        // A null setting gets defaults built from defaultSdkType and defaultSdkFormat; a given
        // setting is used by reference, so the caller's object receives the SDK fields here and
        // the account credentials later.
        if (setting == null) {
            ntripSetting = new WzNtripSetting(defaultSdkType, defaultSdkFormat);
        } else {
            ntripSetting = setting;
        }
        ntripSetting.setSdkType(WzSdkType.ANDROID_RTCM_SDK.name());
        ntripSetting.setSdkVersion(SDK_VERSION);
    }

    void sendLocation(Location location, String gga) throws Exception {
        WzOutLocation outLocation = new WzOutLocation(location);
        // Only a GGA sentence adds quality fields; each parse sits in its own try, so a missing or
        // malformed field leaves out only that key.
        if (null != gga && !TextUtils.isEmpty(gga)) {
            GGAParser ggaParser = new GGAParser(gga);
            if (null == outLocation.getExtraMap()) {
                outLocation.setExtraMap(new HashMap<>());
            }
            try {
                outLocation.getExtraMap().put(WzOutLocation.FIX_QUALITY, String.valueOf(ggaParser.getFixQuality().toInt()));
            } catch (Exception e) {
            }

            try {
                outLocation.getExtraMap().put(WzOutLocation.SATELLITES_IN_USE, String.valueOf(ggaParser.getSatelliteCount()));
            } catch (Exception e) {
            }

            try {
                outLocation.getExtraMap().put(WzOutLocation.HORIZONTAL_DILUTION, String.valueOf(ggaParser.getHorizontalDOP()));
            } catch (Exception e) {
            }

            try {
                outLocation.getExtraMap().put(WzOutLocation.DGPS_AGE, String.valueOf(ggaParser.getDgpsAge()));
            } catch (Exception e) {
            }

            try {
                outLocation.getExtraMap().put(WzOutLocation.QUALITY_FLAG, String.valueOf(ggaParser.getFixQuality().toInt()));
            } catch (Exception e) {
            }

            outLocation.getExtraMap().put(WzOutLocation.BEIDOU_IN_USE, "");
            outLocation.getExtraMap().put(WzOutLocation.CN0_GREAT_THAN_40, "");
            outLocation.getExtraMap().put(WzOutLocation.ERROR_FLAG, "00");
            outLocation.getExtraMap().put(WzOutLocation.GNSS_CPU, "");
            outLocation.getExtraMap().put(WzOutLocation.INS_CPU, "");
            outLocation.getExtraMap().put(WzOutLocation.LIVE_COUNT, "");
            outLocation.getExtraMap().put(WzOutLocation.ACCURACY_RANGE, "");
            outLocation.setTech(5);
        }
        // The location is saved on the handler thread, not on the caller's thread.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = MSG_LOCATION;
            message.obj = outLocation;
            handler.sendMessage(message);
        }
    }


    void handleThreadMessage(Message msg) {
        // Runs only on the handler thread; every exception is caught here, so none escapes into
        // the looper and ends the thread.
        try {
            switch (msg.what) {
                case MSG_EVENT:
                    if (msg.obj instanceof RtcmEvent) {
                        RtcmEvent event = (RtcmEvent) msg.obj;
                        chipDiffDataManager.saveCloudLog(String.valueOf(event.code), null, 0, event.extras);
                        eventPool.release(event);
                    }
                    break;
                case MSG_ERROR:
                    if (msg.obj instanceof WzException) {
                        cloudLogger.logEvent(deviceId, "android_warning", PublicLib.getThrowableMsg((WzException) msg.obj), null, WzSdkType.ANDROID_RTCM_SDK.name());
                    }
                    break;
                case MSG_NTRIP_TRANSPORT:
                    if (msg.obj instanceof RtcmSnippet) {
                        // Every listener receives the same RtcmSnippet object.
                        if (listeners != null && !listeners.isEmpty()) {
                            for (WzRtcmListener listener : listeners) {
                                listener.onRtcmDatachanged((RtcmSnippet) msg.obj);
                            }
                        }
                    }
                    break;
                case MSG_LOCATION:
                    if (msg.obj instanceof WzOutLocation) {
                        chipDiffDataManager.saveLocation((WzOutLocation) msg.obj);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set on WzSdkSwitcher by the constructor when the config type is 1.
     */
    private final String defaultHost = "rtk.ntrip.example";
    /**
     * Used with the next constant when applySetting receives a null setting.
     */
    private final String defaultSdkType = "RTCM32_GGB";
    private final String defaultSdkFormat = "RTCM3";
    /**
     * Sent through ntripSetting and the uploaded Track.
     */
    private final String SDK_VERSION = "v2.1.3";

    private String getSoVersion() {
        // Returns null when the native call throws, after notifying listeners; the constructor
        // treats null or empty as a load failure.
        String version = null;
        try {
            version = WzNativeGlueUtil.getVersion();
        } catch (Throwable e) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return version;
    }

    private boolean isLibLoaded() {
        // Returns false when the native call throws, after notifying listeners.
        boolean loaded = false;
        try {
            loaded = WzNativeGlueUtil.isLibLoadedSuccess();
        } catch (Throwable e) {
            notifyStatus(WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getCode(), WzRtcmCode.QXWZ_STATUS_SO_LOADED_FAILURE.getMessage());
        }
        return loaded;
    }
}
