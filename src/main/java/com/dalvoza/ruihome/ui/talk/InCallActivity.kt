package com.dalvoza.ruihome.ui.talk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.CallEvent
import com.dalvoza.ruihome.utils.CallNotifier
import com.dalvoza.ruihome.utils.CallStatusText
import com.eightbitlab.rxbus.Bus
import com.valletra.sdk.SipStackHandler
import com.valletra.sdk.pjsua2.SipCall
import kotlinx.android.synthetic.main.act_in_call.*

/**
 * 通话页面: started by MainActivity's call listener with "intent_call_type" 1 (incoming), 2 (outgoing)
 * or 3 (state change of the call: "intent_extra_call_status" is the call state, 6 ends it, and
 * "intent_extra_call_status_code" the SIP code), and by the call log with no extras before it dials.
 * App keeps App.inCall while this screen exists.
 */
class InCallActivity : BaseMvpActivity() {
    private var call: SipCall? = null
    // -1 until a call is known to this screen.
    private var callId = -1
    private var muted = false
    // Bound to the main looper, so the automatic hang-up runs on the UI thread.
    private val handler = Handler(Looper.getMainLooper())
    // A ringing call is hung up when the CountDownTimer (120 s) runs out
    private val autoHangUp = Runnable { hangUp() }

    override fun getLayoutId() = R.layout.act_in_call

    override fun isImmersive() = false

    override fun initData(savedInstanceState: Bundle?) {
        // From API 27 these calls replace the two window flags used on older versions.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        // The screen stays on for as long as this window shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        tvStatus.text = getString(R.string.call_status_trying)
        btnAnswer.setOnClickListener { call?.answer() }
        btnHangUp.setOnClickListener { hangUp() }
        btnMute.setOnClickListener {
            muted = !muted
            it.isSelected = muted
            call?.setMute(muted)
        }
        btnSpeaker.setOnClickListener {
            it.isSelected = !it.isSelected
            SipStackHandler.getDefault()?.setSpeakerphoneOn(it.isSelected)
        }
        // Each surface goes to the call when created and null when destroyed; while call is null
        // nothing is passed.
        svRemote.holder.addCallback(SurfaceCallback { call?.setVideoSurface(it) })
        svPreview.holder.addCallback(SurfaceCallback { call?.setPreviewSurface(it) })
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // getIntent() then returns the latest intent.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        val id = intent.getIntExtra("intent_extra_call_id", -1)
        val type = intent.getIntExtra("intent_call_type", 0)
        if (type == 3) {
            // A state change of another call than the one shown is not this screen's
            if (callId != -1 && id != callId) return
            val state = intent.getIntExtra("intent_extra_call_status", -1)
            if (call == null) {
                // Started by the state change alone: the call is shown from what the SDK knows of it
                val found = findCall(id)
                // For an unknown call that is already DISCONNECTED, only its id is kept; showState
                // then closes the screen.
                if (found != null && state != SipCall.State.DISCONNECTED) showCall(intent, 0, found) else callId = id
            }
            // Runs for every state-change intent of this call, even right after showCall.
            showState(state, intent.getIntExtra("intent_extra_call_status_code", -1))
        } else if ((type != 0 || findCall(id) != null) && (id != callId || call == null)) {
            // 1 incoming, 2 outgoing; without extras the SDK's current call, if there is one
            showCall(intent, type, findCall(id))
        }
    }

    private fun showCall(intent: Intent, type: Int, found: SipCall?) {
        call = found
        // The SDK's call id wins over the extra.
        callId = found?.callId ?: intent.getIntExtra("intent_extra_call_id", -1)
        // With type 0 (no extras), the direction comes from the SDK's call.
        val incoming = type == 1 || (type == 0 && found?.isIncoming == true)
        val number = intent.getStringExtra("intent_extra_number") ?: found?.sipNum
        // The name falls back from the display-name extra to calleeName, then to the number.
        tvName.text = intent.getStringExtra("intent_extra_display_name") ?: found?.calleeName ?: number
        tvNumber.text = number
        tvStatus.text = if (incoming) "来电" else getString(R.string.call_status_trying)
        btnAnswer.visibility = if (incoming) View.VISIBLE else View.GONE
        // The extra wins; without it, the SDK's call decides, and without a call the default is no
        // video.
        val isVideo = intent.getBooleanExtra("intent_extra_is_video", found?.isVideo ?: false)
        rlVideo.visibility = if (isVideo) View.VISIBLE else View.GONE
        svPreview.visibility = rlVideo.visibility
        cdTimer.visibility = View.VISIBLE
        cdTimer.startCountDown()
        // Removed first, so a second showCall restarts the 120 s rather than adding another
        // hang-up.
        handler.removeCallbacks(autoHangUp)
        // 120_000 ms is 120 s; CONFIRMED removes it, so only an unanswered call is hung up.
        handler.postDelayed(autoHangUp, 120_000)
        showNotification(tvName.text.toString(), intent)
        // Opened again (from the notification) after the call was answered
        if (found?.callState == SipCall.State.CONFIRMED) showState(SipCall.State.CONFIRMED, 200)
    }

    private fun showState(state: Int, code: Int) {
        when (state) {
            SipCall.State.CONFIRMED -> {
                handler.removeCallbacks(autoHangUp)
                cdTimer.stopCountDown()
                cdTimer.visibility = View.GONE
                btnAnswer.visibility = View.GONE
                tvStatus.text = getString(R.string.call_status_ok)
                dtTimer.visibility = View.VISIBLE
                dtTimer.startTimer()
            }
            SipCall.State.DISCONNECTED -> {
                // Why the call failed (busy, declined, not found...); a normal end (200) says nothing
                if (code >= 300) CallStatusText.getStatusText(this, code)?.let { toastMessage(it) }
                finish()
            }
            // An incoming call keeps 来电 until it is answered (the answer button then goes)
            else -> if (btnAnswer.visibility != View.VISIBLE) CallStatusText.getStatusText(this, code)?.let { tvStatus.text = it }
        }
    }

    /** Ends the call; the screen closes when its DISCONNECTED state arrives, or at once without a live call. */
    private fun hangUp() {
        val current = call
        // With no call, or one already disconnected, no DISCONNECTED state will come, so the
        // screen closes now. Otherwise it waits for that state.
        if (current == null || current.callState == SipCall.State.DISCONNECTED) finish() else current.hangUp()
    }

    private fun findCall(id: Int): SipCall? {
        val core = SipStackHandler.getDefault() ?: return null
        // With no id match, including id -1, this falls back to the SDK's current call; without
        // the SDK it is null.
        return core.allCalls?.firstOrNull { it.callId == id } ?: core.currentCall
    }

    /** The ongoing-call notification that brings this screen back; CallNotifier dismisses it. */
    private fun showNotification(name: String, callIntent: Intent) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from API 26; creating the same channel again changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel("call", "通话", NotificationManager.IMPORTANCE_HIGH))
        }
        // Uses a copy of the call intent so a tap reopens it with the same extras. Request code 0
        // with FLAG_UPDATE_CURRENT means one pending intent, refreshed for each call.
        val intent = PendingIntent.getActivity(this, 0, Intent(callIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        manager.notify(CallNotifier.NOTIFICATION_ID, NotificationCompat.Builder(this, "call")
            .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(name).setContentText("通话中")
            .setOngoing(true).setContentIntent(intent).build())
    }

    override fun onDestroy() {
        // Drops the pending automatic hang-up, so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null)
        cdTimer.stopCountDown()
        dtTimer.stopTimer()
        // While the call goes on, the notification leads back here (MainActivity dismisses it at the end)
        if (call == null || call?.callState == SipCall.State.DISCONNECTED) CallNotifier.dismissCallNotification(this)
        // The call log lists the call once it has ended
        Bus.send(CallEvent())
        super.onDestroy()
    }

    private class SurfaceCallback(private val onSurface: (android.view.Surface?) -> Unit) : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = onSurface(holder.surface)
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        override fun surfaceDestroyed(holder: SurfaceHolder) = onSurface(null)
    }
}
