/*
 * Runs a PJSIP pjsua2 SIP endpoint on Android. It loads the native library, builds and configures
 * the endpoint from SipConfigSetting, and holds one SIP account, an optional local-account
 * presenter, listener dispatch and incoming-call ringing. start, destroy, login, handleIpChange,
 * refreshAllAccount and the ringtone methods hand their work to enqueueJob, while calling,
 * messaging, local-account and device methods run on the caller's thread. startStack creates the
 * endpoint, UDP transport and codec settings, then starts the timer task and network receiver;
 * stopStack tears these down and resets account state. Calls and messages go to the current
 * SipAccount, and are logged as refused or answered with null when there is none.
 */
package com.valletra.sdk.pjsua2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.valletra.sdk.http.NetWorkChangeReceiver;
import com.valletra.sdk.listener.CallListener;
import com.valletra.sdk.listener.CameraControlListener;
import com.valletra.sdk.listener.InitStackListener;
import com.valletra.sdk.listener.ReceiveDTMFListener;
import com.valletra.sdk.listener.ReceiveMsgListener;
import com.valletra.sdk.listener.RegistrationListener;
import com.valletra.sdk.listener.RingFilterListener;
import com.valletra.sdk.listener.SendMsgStatusListener;
import com.valletra.sdk.litego.SmartExecutor;
import com.valletra.sdk.sound.SoundAdjustActivity;
import com.valletra.sdk.utils.AudioSourceUtil;
import com.valletra.sdk.utils.FileUtil;
import com.valletra.sdk.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.CodecFmtpVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.MediaFormatVideo;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.TransportInfo;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.VidDevManager;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pj_qos_type;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_state;

public class SipManager extends AbstractSipCore {

	private final static String TAG = "SipManager";
	private Endpoint mEndpoint;
	/**
	 * Created and run only after a successful start, and stopped again in stopStack.
	 */
	private TimerTask mTimerTask;
	/**
	 * Listens for connectivity changes; registered at the end of a successful start and
	 * unregistered in stopStack.
	 */
	private BroadcastReceiver mNetBroadcastReceiver;
	/**
	 * The single SIP account. login replaces it, and resetSipAccount and stopStack clear it; while
	 * it is null, calls and messages are refused.
	 */
	private SipAccount mSipAccount = null;
	private LogWriter mLogWriter;
	/**
	 * Set to true only after every step of startStack has passed; it guards stopStack and a
	 * repeated start.
	 */
	private boolean mStarted;
	private AudioManager mAudioManager;
	private Vibrator mVibrator;// 震动器
	private Ringtone mRingTone;// 铃声
	/**
	 * startRingtone adds an id and stopRingtone removes one occurrence, so an id added twice needs
	 * two stops before the list empties.
	 */
	private List<Integer> mRingCallList = new ArrayList<Integer>();// 所有响铃的通话id
	private static final long[] VIBRATOR_PATTERN = {0, 1000, 1000};// 震动频率规则（0等待时间，1震动时间，2等待时间）
	private CameraControlListener mCameraControlListener;
	private InitStackListener mInitStackListener;
	private String mMediaPath;
	private RingFilterListener mRingFilterListener;
	/**
	 * Runs when the class is first initialised; a missing native library makes that initialisation
	 * fail, so no instance can exist without pjsua2.
	 */
	static
	{
		try
		{
			System.loadLibrary("pjsua2");
			Logger.d(TAG, "PJSIP pjsua2 loaded");
		}
		catch (UnsatisfiedLinkError e)
		{
			Logger.e(TAG, "Error while loading PJSIP pjsua2 native library", e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Public and mutable, but read only while startStack builds the config, so a change affects
	 * only later starts.
	 */
	public static String AGENT_NAME = "Example-Agent";
	/**
	 * Non-null only while a local login holds; logout and stopStack clear it.
	 */
	private LocalAccountPresenter mLocalAccountPresenter;
	private ListenerDispatcher mListenerDispatcher = new ListenerDispatcher();
	/**
	 * -1 means no camera chosen; stopStack sets it back to -1.
	 */
	private int mUsingCameraId = -1;

	public SmartExecutor mSmartExecutor = new SmartExecutor();

	/**
	 * The stack is not started here; start must run before login or any call.
	 */
	public SipManager(Application app) {
		super(app);

	}


	private void addMsgStatusListener(String messageId, SendMsgStatusListener sendMsgStatusListener) {
		mListenerDispatcher.addMsgStatusListener(messageId, sendMsgStatusListener);
	}

	private void clearMsgStatusListener() {
		mListenerDispatcher.clearMsgStatusListener();
	}


	/**
	 * Returns the id of the first UDP transport whose local name ends with the given port text, or
	 * pjsua2.INVALID_ID. The match is a suffix test, so port "60" also matches a name ending in
	 * "5060".
	 */
	private int getTransportId(String localPort)
	{
		// Without an endpoint there are no transports to search.
		if(mEndpoint == null)
		{
			Logger.e(TAG, "getTransportId endpoint is null");
			return pjsua2.INVALID_ID;
		}
		// Each index from zero up to the transport count is passed to transportGetInfo, and the
		// first UDP match wins.
		for(int i = 0; i < mEndpoint.transportEnum().size(); i++){
			TransportInfo ti = mEndpoint.transportGetInfo(i);
			if(ti.getLocalName().endsWith(localPort)
					&& ti.getType().swigValue() == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP.swigValue())
			{
				return ti.getId();
			}
		}
		return pjsua2.INVALID_ID;
	}


	/**
	 * Only called at the end of a successful startStack; each call creates a new receiver
	 * instance.
	 */
	private void registerReceiver() {
		mNetBroadcastReceiver = new NetWorkChangeReceiver();
		IntentFilter broadCastFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mApp.registerReceiver(mNetBroadcastReceiver, broadCastFilter);
	}

	private void startStack() {
		// The stack counts as running when mStarted is set and the endpoint is missing or in a
		// state other than NULL or CLOSING. If the endpoint has fallen back to NULL or CLOSING, a
		// new Endpoint is built instead, and the listener is still told true on the early return.
		if(mStarted && (mEndpoint == null || (mEndpoint != null
				&& mEndpoint.libGetState() != pjsua_state.PJSUA_STATE_NULL
				&& mEndpoint.libGetState() != pjsua_state.PJSUA_STATE_CLOSING))){
			Logger.d(TAG, "PJSIP already started");
			if(mInitStackListener != null) {
				mInitStackListener.onStackStatus(true);
			}
			return;
		}
		try {
			Logger.d(TAG, "Starting PJSIP");
			// pjsua2 needs libCreate before libInit, libInit before transportCreate, and libStart
			// after the transport exists; this block keeps that order.
			mEndpoint = new Endpoint();
			mEndpoint.libCreate();
			EpConfig epConfig = new EpConfig();
			epConfig.getUaConfig().setUserAgent(AGENT_NAME);
			epConfig.getUaConfig().setNatTypeInSdp(0);
			epConfig.getUaConfig().setMaxCalls(SipConfigSetting.with().getUaConfig().getMaxCalls());
			epConfig.getMedConfig().setHasIoqueue(true);
			// Media clock rate in Hz.
			epConfig.getMedConfig().setClockRate(16_000L);
			epConfig.getMedConfig().setNoVad(SipConfigSetting.with().getAudioParams().isNoVad());
			epConfig.getMedConfig().setVadThredshold(SipConfigSetting.with().getAudioParams().getVadThredshold());
			epConfig.getMedConfig().setMicSource(SipConfigSetting.with().getAudioParams().getMicSource());
			epConfig.getMedConfig().setStreamSource(SipConfigSetting.with().getAudioParams().getStreamSource());
			epConfig.getMedConfig().setEcOptions(SipConfigSetting.with().getAudioParams().getOptions());
			epConfig.getMedConfig().setEcTailLen(SipConfigSetting.with().getAudioParams().getTailLength());
			epConfig.getMedConfig().setAudRecordEnable(SipConfigSetting.with().getAudioParams().isAudRecordEnable());
			epConfig.getMedConfig().setJitterBufferEnableType(SipConfigSetting.with().getVideoParams().getJitterBufferEnableType());
			epConfig.getMedConfig().setJbInit(SipConfigSetting.with().getAudioParams().getJbInit());
			epConfig.getMedConfig().setJbMinPre(SipConfigSetting.with().getAudioParams().getJbMinPre());
			epConfig.getMedConfig().setJbMaxPre(SipConfigSetting.with().getAudioParams().getJbMaxPre());
			epConfig.getMedConfig().setJbMax(SipConfigSetting.with().getAudioParams().getJbMax());
			epConfig.getMedConfig().setAudFecEnable(SipConfigSetting.with().getAudioParams().getAudFecEnable());
			epConfig.getMedConfig().setAudFecProtectRTPNum(SipConfigSetting.with().getAudioParams().getAudFecProtectRTPNum());
			epConfig.getMedConfig().setAudFecRTPNum(SipConfigSetting.with().getAudioParams().getAudFecRTPNum());
			epConfig.getMedConfig().setAudFecLogEnable(SipConfigSetting.with().getAudioParams().getAudFecLogEnable());

			Logger.d(TAG, "current flavor = vidAdapter");

			// A stored format of -1 means automatic: MediaUtils is asked, and if it also answers
			// -1 the default is used. Whichever format is chosen is written back into the
			// settings, so the endpoint config below reads the resolved value.
			int colorFormat;
			if(SipConfigSetting.with().getVideoParams().getVidColorFormat() == -1)
			{
				colorFormat = MediaUtils.getSupportColorFormat();
				if(colorFormat == -1)
				{
					colorFormat = VideoParams.DEFAULT_VID_COLOR_FORMAT;
				}
			}
			else
			{
				colorFormat = SipConfigSetting.with().getVideoParams().getVidColorFormat();
			}
			Logger.d(TAG, "colorFormat = " + colorFormat);
			SipConfigSetting.with().getVideoParams().setVidColorFormat(colorFormat);

			// An InterruptedException from this sleep lands in the catch below and aborts the
			// start.
			TimeUnit.MILLISECONDS.sleep(200);
			epConfig.getMedConfig().setVidColorFormat(SipConfigSetting.with().getVideoParams().getVidColorFormat());
			epConfig.getMedConfig().setHyteraSocket(SipConfigSetting.with().getVideoParams().getVidHyteraSocket());
			epConfig.getMedConfig().setThreadCnt(2L);
			org.pjsip.pjsua2.LogConfig logConfig = epConfig.getLogConfig();
			logConfig.setLevel(SipConfigSetting.with().getLogConfig().getLevel());
			logConfig.setConsoleLevel(SipConfigSetting.with().getLogConfig().getConsoleLevel());
			logConfig.setMsgLogging(SipConfigSetting.with().getLogConfig().isMsgLogging() ? 1 : 0);
			// OR adds the month and day-of-month bits while keeping the decoration flags already
			// set.
			logConfig.setDecor(logConfig.getDecor()|pj_log_decoration.PJ_LOG_HAS_MONTH.swigValue()|pj_log_decoration.PJ_LOG_HAS_DAY_OF_MON.swigValue());
			// Held in a field so the Java writer stays reachable while the native log calls into
			// it.
			mLogWriter = new MySipLogWriter();
			logConfig.setWriter(mLogWriter);
			String logFileDir = SipConfigSetting.with().getLogConfig().getLogFileDir();
			// File logging happens only when a directory is set. Files older than the cache days
			// are deleted first, and if no log file can be obtained, logs go only to the writer.
			if (!TextUtils.isEmpty(logFileDir)) {
				FileUtil.deleteTimeOutFile(logFileDir, SipConfigSetting.with().getLogConfig().getCacheDays());
				File logFile = FileUtil.getCacheLogFile(logFileDir);
				if (logFile != null) {
					logConfig.setFilename(logFile.getAbsolutePath());
					// pjlib file open flags for the log file
					logConfig.setFileFlags(4360L);
				}
			}

			// Every config value must be set before this call, because libInit reads the whole
			// EpConfig.
			mEndpoint.libInit(epConfig);

			TransportConfig transportConfig = new TransportConfig();
			// Voice QoS marking applies to the signalling transport created here.
			transportConfig.setQosType(pj_qos_type.PJ_QOS_TYPE_VOICE);
			mEndpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP,
					transportConfig);
			mEndpoint.libStart();


			// One below the maximum puts the configured codec just under the top priority.
			mEndpoint.codecSetPriority(SipConfigSetting.with().getAudioParams().getCodecDec(), (short) (CodecPriority.PRIORITY_MAX - 1));
			// The H264 parameters are read, edited and then written back with setVideoCodecParam;
			// editing the copy alone changes nothing.
			VidCodecParam param = mEndpoint.getVideoCodecParam(SipConstants.H264_CODEC_ID);
			CodecFmtpVector fmtp = param.getDecFmtp();
			MediaFormatVideo encFmt = param.getEncFmt();
			int width;
			// A width or height of 0 in the settings means the built-in default.
			if(SipConfigSetting.with().getVideoParams().getVideoWidth() == 0)
			{
				width = SipConstants.H264_DEF_WIDTH;
			}
			else
			{
				width = SipConfigSetting.with().getVideoParams().getVideoWidth();
			}
			int height;
			if(SipConfigSetting.with().getVideoParams().getVideoHeight() == 0)
			{
				height = SipConstants.H264_DEF_HEIGHT;
			}
			else
			{
				height = SipConfigSetting.with().getVideoParams().getVideoHeight();
			}
			encFmt.setWidth(width);
			encFmt.setHeight(height);
			// Bits per second from the frame size, used for both average and maximum: 640 by 480
			// gives 307200 * 15 / 8 = 576000.
			long bitRate = width * height * 15 / 8;
			encFmt.setAvgBps(bitRate);
			encFmt.setMaxBps(bitRate);
			param.setEncFmt(encFmt);
			// Only the first fmtp entry named as the profile-level-id header is rewritten; if none
			// matches, the decoder fmtp goes back unchanged.
			for(int i = 0; i < fmtp.size(); i++)
			{
				if(SipConstants.PROFILE_LEVEL_ID_HEADER.equals(fmtp.get(i).getName()))
				{
					fmtp.get(i).setVal(SipConstants.PROFILE_LEVEL_ID_JANUS_BRIDGE);
					break;
				}
			}
			param.setDecFmtp(fmtp);
			mEndpoint.setVideoCodecParam(SipConstants.H264_CODEC_ID, param);

			Logger.d(TAG, "PJSIP started!");
			// Reached only after the codec setup, so mStarted never marks a half-configured
			// endpoint.
			mStarted = true;
			if(mInitStackListener != null) {
				mInitStackListener.onStackStatus(true);
			}
			// The timer task and network receiver start only on success, which is what stopStack
			// assumes when it stops them.
			this.mTimerTask = new TimerTask(mApp.getApplicationContext(), this);
			this.mTimerTask.run();
			registerReceiver();
		}
		catch(Exception e) {
			Logger.e(TAG, "Error while starting PJSIP", e);
			mStarted = false;
			// The library created above is destroyed again, so a later start can create a new
			// Endpoint.
			try {
				mEndpoint.libDestroy();
				mEndpoint.delete();
			} catch (Exception destroyError) {
				Logger.e(TAG, "Error while destroying PJSIP after a failed start", destroyError);
			}
			mEndpoint = null;
			if(mInitStackListener != null) {
				mInitStackListener.onStackStatus(false);
			}
		}
	}
	/**
	 * Does nothing unless a start succeeded. The finally block resets the camera id, the ring list,
	 * the account and the local account presenter even when native teardown throws.
	 */
	private void stopStack() {
		if(!mStarted) {
			return;
		}
		try {
			// Called before the timer, receiver and native library are torn down.
			super.destroy();
			this.mTimerTask.stop();
			unregisterReceiver();
			Logger.d(TAG, "Stopping PJSIP");
			mEndpoint.libDestroy();
			mEndpoint.delete();
			// With the endpoint cleared, the device-manager getters return null and libGetState
			// reports NULL.
			mEndpoint = null;
			Logger.d(TAG, "PJSIP stopped");
		} catch (Exception e) {
			Logger.e(TAG, "Error while stopping PJSIP", e);
		}
		finally {
			mUsingCameraId = -1;
			mStarted = false;
			mRingCallList.clear();
			resetSipAccount();
			mLocalAccountPresenter = null;
		}
	}
	/**
	 * 注销广播接收器
	 */
	private void unregisterReceiver() {
		// Unregisters only when a receiver was registered.
		if(mNetBroadcastReceiver!= null) {
			mApp.unregisterReceiver(mNetBroadcastReceiver);
		}
	}
	/**
	 * The listener add and remove methods forward to the shared dispatcher without any checks of
	 * their own.
	 */
	@Override
	public void addCallListener(CallListener callListener) {
		mListenerDispatcher.addCallListener(callListener);
	}
	@Override
public void addDTMFReceiveListener(ReceiveDTMFListener receiveDTMFListener) {
		this.mListenerDispatcher.addDTMFReceiveListener(receiveDTMFListener);
	}
	@Override
	public void addReceiveMsgListener(ReceiveMsgListener receiveMsgListener) {
		mListenerDispatcher.addReceiveMsgListener(receiveMsgListener);
	}
	@Override
	public void addRegistrationListener(RegistrationListener registrationListener) {
		mListenerDispatcher.addRegistrationListener(registrationListener);
	}
	@Override
	public void destroy() {
		mRingFilterListener = null;
		mInitStackListener = null;
		mCameraControlListener = null;
		mListenerDispatcher.clearAllListener();
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				stopStack();
			}
		});
	}
	@Override
	public List<SipCall> getAllCalls() {
		// Returns null rather than an empty list when there is no account.
		List<SipCall>allCalls = null;
		if(mSipAccount != null) {
			allCalls = mSipAccount.getAllCalls();
		}
		return allCalls;
	}
	@Override
	public AudDevManager getAudDevManager() {
		if(mEndpoint != null)
			return mEndpoint.audDevManager();
		return null;
	}
	@Override
	public CameraControlListener getCameraControlListener() {
		return mCameraControlListener;
	}
	/**
	 * -1 when no camera has been set.
	 */
	public int getCameraId() {
		return mUsingCameraId;
	}
	@Override
	public Context getContext() {
		return mApp.getApplicationContext();
	}
	@Override
	public SipCall getCurrentCall() {
		SipCall currentCall = null;
		if(mSipAccount != null) {
			currentCall = mSipAccount.getCurrentCall();
		}
		return currentCall;
	}
	@Override
	public InitStackListener getInitStackListener() {
		return mInitStackListener;
	}
	@Override
	public ListenerDispatcher getListenerDispatcher() {
		return mListenerDispatcher;
	}
	public LocalAccountPresenter getLocalAccountPresenter() {
		return mLocalAccountPresenter;
	}
	/**
	 * @return the mediaPath
	 */
	protected String getMediaPath() {
		return mMediaPath;
	}
	@Override
	public RingFilterListener getRingFilterListener() {
		return mRingFilterListener;
	}
	protected SipAccount getSipAccount() {
		return mSipAccount;
	}

	@Override
	public SipAccountBuilder getSipAccountBuilder() {
		SipAccountBuilder sipAccountBuilder = null;
		if(mSipAccount != null) {
			sipAccountBuilder = mSipAccount.getSipAccountBuilder();
		}
		return sipAccountBuilder;
	}
	@Override
	public VidDevManager getVidDevManager() {
		if(mEndpoint != null)
			return mEndpoint.vidDevManager();
		return null;
	}
	@Override
public void handleIpChange() {
		// Queued like start and stop; it is a no-op without an endpoint, and a failure is only
		// logged.
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				if(mEndpoint != null) {
					try {
						IpChangeParam newParam = new IpChangeParam();
						mEndpoint.handleIpChange(newParam);
					}
					catch(Exception e) {
						Logger.e(TAG, "handleIpChange Exception: " + e.getMessage());
					}
				}
			}
		});
	}
	@Override
	public pjsua_state libGetState() {
		// A missing endpoint reports NULL, the same state as a created but uninitialised library.
		if(mEndpoint != null) {
			return mEndpoint.libGetState();
		}
		return pjsua_state.PJSUA_STATE_NULL;
	}
	@Override
	public boolean localAccountLogin(LocalAccountBuilder builder) {
		// Works only once until logout or a stack stop, because a second call after a successful
		// login finds the presenter already set and returns false. A UDP transport is reused when
		// one is already bound to the port, and created otherwise.
		if(mEndpoint == null)
		{
			Logger.e(TAG, "localAccountLogin endpoint is null");
			return false;
		}
		if(mLocalAccountPresenter == null) {
			mLocalAccountPresenter = new LocalAccountPresenter(this);
			// The port is turned into text and matched by suffix against the transport local
			// names.
			int udpId = getTransportId(String.valueOf(builder.getPort()));
			if(udpId == pjsua2.INVALID_ID) {
				TransportConfig tConfig = new TransportConfig();
				tConfig.setPort(builder.getPort());
				// transportCreate returns the id of the newly bound transport, which the presenter
				// then uses.
				udpId = mEndpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, tConfig);
			}
			if(udpId != pjsua2.INVALID_ID && mLocalAccountPresenter.localAccountLogin(builder, udpId)){
				return true;
			}
			// A refused login clears the presenter again, so the next call tries anew.
			mLocalAccountPresenter = null;
		}
		return false;
	}
	@Override
	public void localAccountLogout() {
		// Only clears the presenter when one exists; nothing changes without an endpoint.
		if(mEndpoint == null)
		{
			Logger.e(TAG, "localAccountLogout endpoint is null");
			return;
		}
		if(mLocalAccountPresenter != null) {
			mLocalAccountPresenter.localAccountLogout();
			mLocalAccountPresenter = null;
		}
	}

	@Override
	public void login(SipAccountBuilder builder, RegistrationListener registrationListener) {
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				if(builder == null) {
					Logger.e(TAG, "builder must not be none");
					return;
				}
				if(mSipAccount != null && builder.isValid()) {
					if(mSipAccount.getSipAccountBuilder().equals(builder)){
						((SipAccountImpl)mSipAccount).setRegister(true);
						return;
					}
				}
				if(mSipAccount != null) {
					mSipAccount.logout();
				}
				Logger.d(TAG, Log.getStackTraceString(new Throwable()));
				mSipAccount = new SipAccountImpl(SipManager.this, builder);
				addRegistrationListener(registrationListener);
				try {
					mSipAccount.create();
				} catch (final Exception e) {
					mSipAccount = null;
					Logger.d(TAG, Log.getStackTraceString(new Throwable()));
					Logger.e(TAG, "login exception " + e.getMessage());
					if(registrationListener != null) {
						// The failure callback runs on the main looper, not on the job thread.
						Handler handler = new Handler(mApp.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								registrationListener.onFailed(builder.getUsername(), new Message("login exception " + e.getMessage(), -1));
							}
						});
					}
				}
			}
		});
	}
	@Override
	public void logout() {
		if(mSipAccount != null) {
			mSipAccount.logout();
		}
	}
	@Override
	public void makeCall(String displayName, String callNumber, boolean isVideo){
		// isPlayMedia defaults to false, and the two-argument form below uses the number as
		// display name too.
		makeCall(displayName, callNumber, isVideo, false);
	}
	@Override
	public void makeCall(String displayName, String callNumber, boolean isVideo, boolean isPlayMedia) {
		if(mSipAccount != null) {
			mSipAccount.makeCall(displayName, callNumber, isVideo, isPlayMedia);
		} else {
			Logger.e(TAG, "makeCall mSipAccount is null");
		}
	}
	@Override
	public void makeCall(String number, boolean isVideo) {
		makeCall(number, number, isVideo);
	}
	@Override
	public void makeCallByLocalAccount(String displayName, String callNumber, boolean isVideo) {
		// Silently ignored when no local login is active, unlike makeCall, which logs.
		if(mLocalAccountPresenter != null) {
			mLocalAccountPresenter.makeCallByLocalAccount(displayName, callNumber, isVideo);
		}
	}
	@Override
	public void makeCallByLocalAccount(String number, boolean isVideo) {
		if(mLocalAccountPresenter != null) {
			mLocalAccountPresenter.makeCallByLocalAccount(number, isVideo);
		}
	}
	@Override
	public void makeCallMobileNumber(String number) {
		// Prefixes the number with "X" and places an audio-only call, using the number for both
		// display name and number to dial.
		makeCall("X" + number, false);
	}

	@Override
	public void refreshAllAccount() {
		// Queued, and a no-op without an account.
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				if(mSipAccount != null) {
					((SipAccountImpl) mSipAccount).setRegister(true);
				}
			}
		});
	}
	@Override
	public void refreshAudDevs() {
		// getAudDevManager is called twice; both calls go through the endpoint null check.
		if(getAudDevManager() != null) {
			getAudDevManager().refreshDevs();
		}
	}
	@Override
	public void refreshVidDevs() {
		if(getVidDevManager() != null) {
			getVidDevManager().refreshDevs();
		}
	}
	@Override
	public void removeCallListener(CallListener callListener) {
		mListenerDispatcher.removeCallListener(callListener);
	}
	@Override
	public void removeDTMFReceiveListener(ReceiveDTMFListener receiveDTMFListener) {
		this.mListenerDispatcher.removeDTMFReceiveListener(receiveDTMFListener);
	}
	@Override
	public void removeReceiveMsgListener(ReceiveMsgListener receiveMsgListener) {
		mListenerDispatcher.removeReceiveMsgListener(receiveMsgListener);
	}
	@Override
	public void removeRegistrationListener(RegistrationListener registrationListener) {
		mListenerDispatcher.removeRegistrationListener(registrationListener);
	}
	/**
	 * Logs the current stack trace so it is visible who cleared the account.
	 */
	protected void resetSipAccount() {
		mSipAccount = null;
		Logger.d(TAG, Log.getStackTraceString(new Throwable()));
	}
	@Override
	public void sendMessage(String destination, String text, SendMsgStatusListener sendMsgStatusListener){
		// Passes a null content type to the four-argument form.
		sendMessage(destination, text, null, sendMsgStatusListener);
	}
	@Override
	public void sendMessage(String destination, String text, String contentType, SendMsgStatusListener sendMsgStatusListener){
		if(mSipAccount != null) {
			mSipAccount.sendMessage(destination, text, contentType, sendMsgStatusListener);
		} else {
			Logger.e(TAG, "sendMessage mSipAccount is null");
		}
	}
	@Override
	public void setCameraControlListener(CameraControlListener cameraControlListener) {
		this.mCameraControlListener = cameraControlListener;
	}
	public void setCameraId(int cameraId) {
		mUsingCameraId = cameraId;
	}
	@Override
	public void setInitStackListener(InitStackListener initStackListener) {
		mInitStackListener =  initStackListener;
	}
	/**
	 * @param mediaPath the mediaPath to set
	 */
	@Override
	public void setMediaPath(String mediaPath) {
		this.mMediaPath = mediaPath;
	}

	@Override
	public void setRingFilterListener(RingFilterListener ringFilterListener) {
		this.mRingFilterListener = ringFilterListener;
	}

	protected void setSipAccount(SipAccount sipAccount) {
		mSipAccount = sipAccount;
		// Logs a stack trace, as resetSipAccount does, to trace who set the account.
		Logger.d(TAG, Log.getStackTraceString(new Throwable()));
	}

	@Override
public void setSpeakerphoneOn(boolean onOrOff) {
		// The AudioManager is fetched once and reused by startRingtone as well.
		if(mAudioManager == null)
		{
			mAudioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		}
		if (onOrOff) {
			AudioSourceUtil.connectSpeaker(mAudioManager);
		} else {
			AudioSourceUtil.connectEarpiece(mAudioManager);
		}
	}

	@Override
	public void start() {
		// Queued so the stack is built on the job thread, in the same queue as destroy.
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				startStack();
			}
		});
	}

	@Override
	public void startRingtone(final int callId) {
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				if(mAudioManager == null)
				{
					mAudioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
				}
				// 初始化震动器
				if (SipConfigSetting.with().getAudioParams().isVibration()) {
					mVibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
				} else {
					mVibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
					if(mVibrator.hasVibrator())
					{
						mVibrator.cancel();
					}
					mVibrator = null;
				}
						/* 被动接听,播放来电铃声 */
				try {
					if (mAudioManager != null) {
						// 判断是否需要震动,是否是静音模式
						if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
							if(mVibrator != null) {
								// Repeat index 0 loops the pattern from its start until cancel is
								// called.
								mVibrator.vibrate(VIBRATOR_PATTERN, 0);
							}
							// The ringtone is created once and reused; a second incoming call
							// finds it already playing and does not restart it.
							if(mRingTone == null)
							{
								// 播放音乐铃声
								mRingTone = RingtoneManager.getRingtone(mApp,
										RingtoneManager.getActualDefaultRingtoneUri(mApp, RingtoneManager.TYPE_RINGTONE));
								if (mRingTone != null) {
									AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
									mRingTone.setAudioAttributes(aa);
								}
							}
							if(mRingTone != null && !mRingTone.isPlaying()) {
								mRingTone.play();
							}
						}
						// 彻底静音不做任何事
						else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
							if(mVibrator != null) {
								mVibrator.vibrate(VIBRATOR_PATTERN, 0);
							}
						}
						// The call id is recorded in every ringer mode, so stopRingtone can count
						// it even when nothing sounded.
						mRingCallList.add(callId);
					}
				}
				catch (Exception e) {
					Logger.e(TAG, "Error while trying to play ringtone!", e);
				}
			}
		});
	}

	@Override
	public void stopRingtone(final int callId, final boolean stopAll) {
		enqueueJob(new Runnable() {
			@Override
			public void run() {
				// For example, with calls 3 and 5 ringing, stopRingtone(3, false) leaves [5] and
				// the sound goes on, and then stopRingtone(5, false) empties the list and stops
				// it. stopAll stops at once and clears every id.
				mRingCallList.remove(Integer.valueOf(callId));
				if(stopAll || mRingCallList.isEmpty()) {
					mRingCallList.clear();
					try{
						if(mVibrator != null) {
							mVibrator.cancel();
						}
						if(mRingTone != null && mRingTone.isPlaying()) {
							mRingTone.stop();
							// Nulled after stopping so the next startRingtone fetches the current
							// default ringtone.
							mRingTone = null;
						}
					}
					catch (Exception e){
					}
				}
			}
		});
	}
	@Override
	public void toAudioSetting(Context context){
		Intent intent = new Intent(context, SoundAdjustActivity.class);
		// Android needs NEW_TASK to start an activity from a context that is not an Activity, such
		// as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
