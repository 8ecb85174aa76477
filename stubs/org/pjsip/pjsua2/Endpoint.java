// Stand-in for pjsua2's Endpoint and the native stack behind it: no network or media; one worker
// thread delivers the callbacks a stack would make, and FarEnd plays the other side.
package org.pjsip.pjsua2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Endpoint {
    /** The stack's own thread: every callback to the application runs on it, in order. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "pjsua-stand-in");
        t.setDaemon(true);
        return t;
    });
    static final List<Account> accounts = new CopyOnWriteArrayList<>();
    static final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    /** Incoming calls announced by onIncomingCall that no Call object has taken yet. */
    static final Map<Integer, CallInfo> offered = new ConcurrentHashMap<>();
    static final AtomicInteger callIds = new AtomicInteger();
    private static volatile LogWriter writer;
    /** Set by a test: the next transportCreate fails, as when another program holds the port. */
    public static volatile boolean nextTransportFails;

    private pjsua_state state = pjsua_state.PJSUA_STATE_NULL;
    private final List<TransportInfo> transports = new CopyOnWriteArrayList<>();
    private final Map<String, Short> codecPriority = new ConcurrentHashMap<>();
    private final Map<String, VidCodecParam> vidCodecParams = new ConcurrentHashMap<>();
    private final AudDevManager audDevManager = new AudDevManager();
    private final VidDevManager vidDevManager = new VidDevManager();
    EpConfig config;

    static void post(Runnable r) {
        worker.execute(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    static void log(String msg) {
        LogWriter w = writer;
        if (w != null) w.write(new LogEntry(msg));
    }

    /** The account that takes incoming requests: the last one added. */
    static Account defaultAccount() {
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    public void libCreate() { state = pjsua_state.PJSUA_STATE_CREATED; }

    public void libInit(EpConfig cfg) {
        config = cfg;
        writer = cfg.getLogConfig().writer;
        state = pjsua_state.PJSUA_STATE_INIT;
        log("pjsua initialized, user agent " + cfg.getUaConfig().userAgent);
    }

    public void libStart() { state = pjsua_state.PJSUA_STATE_RUNNING; }

    public pjsua_state libGetState() { return state; }

    /** Ends every call and account without callbacks, as the stack does on shutdown. */
    public void libDestroy() {
        state = pjsua_state.PJSUA_STATE_CLOSING;
        for (Call c : calls.values()) c.info.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        calls.clear();
        offered.clear();
        accounts.clear();
        VideoPreview.previewing.clear();
        FarEnd.reset();
        log("pjsua destroyed");
        writer = null;
        state = pjsua_state.PJSUA_STATE_NULL;
    }

    /**
     * Does nothing here; in pjsua2 it frees the native endpoint.
     */
    public void delete() {}

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) {
        if (nextTransportFails) {
            nextTransportFails = false;
            // An unchecked exception here; pjsua2's Java methods throw a checked
            // java.lang.Exception.
            throw new IllegalStateException("Address already in use");
        }
        int id = transports.size();
        // Port 0 becomes 5060 here, whereas pjsua2 binds any free port.
        long port = cfg.port != 0 ? cfg.port : 5060;
        transports.add(new TransportInfo(id, type, java.net.InetAddress.getLoopbackAddress().getHostAddress() + ":" + port));
        return id;
    }

    public IntVector transportEnum() {
        IntVector ids = new IntVector();
        for (TransportInfo t : transports) ids.add(t.getId());
        return ids;
    }

    public TransportInfo transportGetInfo(int id) { return transports.get(id); }

    public void codecSetPriority(String codecId, short priority) { codecPriority.put(codecId, priority); }

    public VidCodecParam getVideoCodecParam(String codecId) {
        VidCodecParam p = vidCodecParams.get(codecId);
        return p != null ? p : new VidCodecParam();
    }

    public void setVideoCodecParam(String codecId, VidCodecParam param) { vidCodecParams.put(codecId, param); }

    public AudDevManager audDevManager() { return audDevManager; }

    public VidDevManager vidDevManager() { return vidDevManager; }

    /** A new address: the stack registers every account again. */
    public void handleIpChange(IpChangeParam param) {
        for (Account a : accounts) if (!a.config.getRegConfig().registrarUri.isEmpty()) a.register(true);
    }
}
