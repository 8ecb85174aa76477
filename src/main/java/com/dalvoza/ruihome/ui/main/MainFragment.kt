/*
 * showEntries builds the four rows of the home list from two inputs: the device list stored in
 * preferences and the SIP login text. It rebuilds them whenever a SipLoginEvent or an
 * UpdateDevicesEvent arrives on the bus. The subscriptions are tied to this fragment and dropped
 * in onDestroyView. A row tap arrives as its position, so the cases in onEntryClick must follow
 * the order of the rows in showEntries. The house name is refreshed from stored preferences each
 * time the lazy fragment resumes.
 */
package com.dalvoza.ruihome.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.vise.xsnow.common.GsonUtil
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseLazyFragment
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils
import com.dalvoza.ruihome.bean.Bles
import com.dalvoza.ruihome.bean.Device
import com.dalvoza.ruihome.bean.HomeEntry
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.SipLoginEvent
import com.dalvoza.ruihome.bean.UpdateDevicesEvent
import com.dalvoza.ruihome.ui.talk.TalkSelectAct
import com.dalvoza.ruihome.ui.visitor.VisitorAct
import com.dalvoza.ruihome.utils.ble.BleUnlockHelper

/**
 * 描述：首页
 * Entries to open a door (DevicesListAct), the intercom (TalkSelectAct, with the SIP login state),
 * visitors (VisitorAct) and the Bluetooth door (GlobalDialogActivity asks for the permissions, then
 * BleUnlockHelper opens the first stored device that allows Bluetooth).
 */
class MainFragment : BaseLazyFragment() {
    /**
     * Shown as the intercom row's subtitle and passed to TalkSelectAct. This starting text holds
     * until MainActivity's state or a SipLoginEvent replaces it.
     */
    private var sipLoginInfo = "登录中"
    /**
     * Created on first use, in onViewCreated, once the fragment has a context.
     */
    private val adapter by lazy { HomeEntryAdapter(requireContext()) }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.setStatusBarView(this, view.findViewById<View>(R.id.vStatusBar))
        (activity as? MainActivity)?.let { sipLoginInfo = it.loginState }
        adapter.setOnItemClickListener { _, _, position, _ -> onEntryClick(position) }
        RecyclerViewUtils.initVerticalList(view.findViewById(R.id.rvHome), adapter)
        showEntries()
        // Each login result replaces the text and rebuilds all four rows.
        Bus.observe<SipLoginEvent>().subscribe {
            sipLoginInfo = it.sipLoginInfo
            showEntries()
        }.registerInBus(this)
        Bus.observe<UpdateDevicesEvent>().subscribe { showEntries() }.registerInBus(this)
    }

    override fun onLazyResume() {
        val house = EasySharedPreferences.load(House::class.java)
        // Uses fullName when it is stored, otherwise projectName. Nothing happens if the view is
        // already gone.
        view?.findViewById<TextView>(R.id.tvHouseName)?.text = house.fullName ?: house.projectName
    }

    override fun lazyLoadData() {
    }

    private fun showEntries() {
        // Read again on each rebuild, so an UpdateDevicesEvent shows the new count. With 3 devices
        // the first row reads home_device_count formatted with 3; with none it reads
        // no_device_hint.
        val count = loadDevices().size
        adapter.items = arrayListOf(
            HomeEntry(R.mipmap.ic_launcher, getString(R.string.open_door),
                if (count > 0) getString(R.string.home_device_count, count) else getString(R.string.no_device_hint)),
            HomeEntry(R.mipmap.ic_server_center, getString(R.string.home_talk), sipLoginInfo),
            HomeEntry(R.mipmap.ic_call_other, getString(R.string.home_visitor), getString(R.string.home_visitor_hint)),
            HomeEntry(R.mipmap.ic_phone_setting, getString(R.string.home_ble_door), getString(R.string.home_ble_door_hint))
        )
    }

    /** The device list MainPresenter stores (Bles) before it sends UpdateDevicesEvent. */
    private fun loadDevices(): List<Device> {
        val json = EasySharedPreferences.load(Bles::class.java).blelistString
        // No stored list, or an empty string, means no devices rather than a parse error.
        if (json.isNullOrEmpty()) return emptyList()
        // Gson returns null for blank or literal null JSON, and that also becomes an empty list.
        return GsonUtil.gson().fromJson<ArrayList<Device>>(json, object : TypeToken<ArrayList<Device>>() {}.type) ?: emptyList()
    }

    private fun onEntryClick(position: Int) {
        val context = requireContext()
        when (position) {
            0 -> startActivity(Intent(context, DevicesListAct::class.java))
            1 -> startActivity(Intent(context, TalkSelectAct::class.java).putExtra("sipLoginInfo", sipLoginInfo))
            2 -> startActivity(Intent(context, VisitorAct::class.java))
            // The Bluetooth row asks for permissions first. The door is opened later, in
            // onActivityResult, under REQUEST_BLE.
            3 -> startActivityForResult(Intent(context, GlobalDialogActivity::class.java), REQUEST_BLE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // GlobalDialogActivity answers 1 with "SHOW" 1 only when the Bluetooth and location permissions are held.
        if (requestCode != REQUEST_BLE || resultCode != 1 || data?.getIntExtra("SHOW", 0) != 1) return
        // Only the first device with canBluetooth set to 1 is opened; the others are not tried.
        val device = loadDevices().firstOrNull { it.canBluetooth == 1 }
        if (device == null) {
            EasyToast.DEFAULT.show(getString(R.string.no_device_hint))
        } else {
            BleUnlockHelper.unlockDoor(requireActivity(), device.bluetoothMac, device.projectCode, device.buildingCode, device.deviceCode)
        }
    }

    override fun onDestroyView() {
        // Drops the SipLoginEvent and UpdateDevicesEvent subscriptions made in onViewCreated, so
        // events that arrive after the view is gone do not rebuild rows.
        Bus.unregister(this)
        super.onDestroyView()
    }

    companion object {
        const val REQUEST_BLE = 0x101
    }
}
