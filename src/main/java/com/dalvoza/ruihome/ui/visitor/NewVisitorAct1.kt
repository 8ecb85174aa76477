/*
 * Collects a visitor's name, phone and reason plus a visit window, then hands them to
 * VisitorPresenter.addVisitor as one VisitorAdd. The two Calendar fields are the only window
 * state: pickTime changes one in place and showTimes redraws both labels from them, so what is
 * submitted is what the labels show. submit checks the input first, and the host's person id and
 * phone come from the stored UserInfo.
 */
package com.dalvoza.ruihome.ui.visitor

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.RecordList
import com.dalvoza.ruihome.bean.UserInfo
import com.dalvoza.ruihome.bean.VisitorAdd
import com.dalvoza.ruihome.bean.VisitorInfo
import com.dalvoza.ruihome.utils.DateUtils
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import kotlinx.android.synthetic.main.act_new_visitor1.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Calendar

/**
 * Invites a visitor to the house [enclosureId] (extras enclosureId, projectName and, when inviting
 * again, visitorName and telephone): the backend's repeat check, then the new record. The visit
 * window starts now and ends a day later unless the user picks other times.
 */
class NewVisitorAct1 : BaseMvpActivity(), VisitorView {
    /**
     * The activity passes itself as the view, and getModules hands this same instance to
     * BaseMvpActivity.
     */
    private val presenter = VisitorPresenter(this)
    /**
     * Stays -1 when the extra is missing, and that value is sent unchanged as acceptDepart.
     */
    private var enclosureId = -1L
    private val fromTime: Calendar = Calendar.getInstance()
    private val leaveTime: Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }

    override fun getLayoutId(): Int = R.layout.act_new_visitor1

    override fun getModules(): Array<VisitorPresenter> = arrayOf(presenter)

    override fun initData(bundle: Bundle?) {
        titleLayout.run {
            setLeftIconfinishActivity(this@NewVisitorAct1)
            setTitle(getString(R.string.invite))
        }
        enclosureId = intent.getLongExtra("enclosureId", -1)
        tvProjectName.text = intent.getStringExtra("projectName")
        // For a first invitation these extras are null, so both fields start empty.
        etName.setText(intent.getStringExtra("visitorName"))
        etPhone.setText(intent.getStringExtra("telephone"))
        // Called before the click listeners are set, so the labels show the default window at
        // once.
        showTimes()
        tvFromTime.onClick { pickTime(fromTime) }
        tvLeaveTime.onClick { pickTime(leaveTime) }
        btSubmit.onClick { submit() }
    }

    private fun showTimes() {
        tvFromTime.text = "到访时间：" + DateUtils.formatTime(fromTime.timeInMillis, "yyyy-MM-dd HH:mm")
        tvLeaveTime.text = "离开时间：" + DateUtils.formatTime(leaveTime.timeInMillis, "yyyy-MM-dd HH:mm")
    }

    /** A date, then a time of day: the moment chosen replaces the one in [time]. */
    private fun pickTime(time: Calendar) {
        // Both dialogs start at the calendar's current values. Cancelling either one leaves the
        // calendar untouched, because the date is written only together with the time.
        DatePickerDialog(this, { _, year, month, day ->
            TimePickerDialog(this, { _, hour, minute ->
                time.set(year, month, day, hour, minute, 0)
                // Redraws both labels, since either calendar may have changed.
                showTimes()
            }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show()
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show()
    }

    /** The times go as epoch milliseconds (the form the details come back in); visitTime is readable. */
    private fun submit() {
        // Trimmed, so a name or phone of only spaces counts as empty.
        val name = etName.text.toString().trim()
        val phone = etPhone.text.toString().trim()
        when {
            name.isEmpty() || phone.isEmpty() -> toastMessage("请输入访客姓名和手机号")
            // after() is strict, so equal times are rejected: from 10:00 and leave 10:00 shows
            // this toast.
            !leaveTime.after(fromTime) -> toastMessage("离开时间须晚于到访时间")
            else -> {
                val user = EasySharedPreferences.load(UserInfo::class.java)
                presenter.addVisitor(
                    VisitorAdd(
                        visitorName = name, telphone = phone, visitReason = etReason.text.toString().trim(),
                        fromTime = fromTime.timeInMillis.toString(), leaveTime = leaveTime.timeInMillis.toString(),
                        visitTime = DateUtils.formatTime(fromTime.timeInMillis, "yyyy-MM-dd HH:mm"),
                        acceptDepart = enclosureId, acceptUser = user.personId, acceptTelphone = user.telphone
                    )
                )
            }
        }
    }

    override fun showSubmitResult(success: Boolean) {
        EasyToast.DEFAULT.show("邀请成功")
        finish()
    }

    override fun showVisitor(visitor: VisitorInfo) {
    }

    override fun showRecords(records: RecordList) {
    }
}
