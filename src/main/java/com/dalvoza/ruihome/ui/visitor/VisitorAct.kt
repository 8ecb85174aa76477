/*
 * Shows the visitor records of the current enclosure as a paged, pull-to-refresh list. The
 * enclosure and project are read from shared preferences at start, and SelectHomeAct can replace
 * them. Refresh, load-more and onStart ask the presenter for a page. showRecords then replaces or
 * extends records according to pageIndex and hands the list to the adapter. Tapping a record opens
 * its details with the current enclosure and project.
 */
package com.dalvoza.ruihome.ui.visitor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils
import com.dalvoza.ruihome.bean.EnclosureList
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.Record
import com.dalvoza.ruihome.bean.RecordList
import com.dalvoza.ruihome.bean.VisitorInfo
import com.dalvoza.ruihome.ui.login.SelectHomeAct
import com.dalvoza.ruihome.utils.AppConfig
import com.dalvoza.ruihome.utils.JsonUtils
import com.dalvoza.ruihome.views.TitleLayout
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class VisitorAct : BaseMvpActivity(), BGARefreshLayout.BGARefreshLayoutDelegate, VisitorView {

    override fun getModules(): Array<VisitorPresenter> = arrayOf(presenter)

    override fun getLayoutId(): Int = R.layout.act_visior_home
    private val presenter= VisitorPresenter(this)
    private var visitorAdapter: VisitorRecordAdapter? = null

    private var enclosureId: Long? = null
    private var projectName: String? = null

    /**
     * Holds the 1-based page last requested; showRecords checks it to decide between append and
     * replace.
     */
    private var pageIndex = 1
    /**
     * Holds the page count from the last response and caps load-more requests.
     */
    private var totalPages = 1

    private var records: ArrayList<Record> = arrayListOf()

    override fun initData(bundle: Bundle?) {
        findViewById<TitleLayout>(R.id.titleLayout)!!.run {
            setLeftIconfinishActivity(this@VisitorAct)
            setRightBtnClickListener(R.mipmap.ic_add, R.string.invite) {
                startActivity<NewVisitorAct1>("enclosureId" to enclosureId, "projectName" to projectName)
            }
        }

        // The stored House supplies the initial enclosure, and it is loaded once for each value.
        setProject(
            EasySharedPreferences.load(House::class.java).enclosureId,
            EasySharedPreferences.load(House::class.java).getProjectFullName()
        )

        visitorAdapter = VisitorRecordAdapter(this)

        RecyclerViewUtils.initLinearListWithAnimator(
            findViewById<RecyclerView>(R.id.recyclerView),
            visitorAdapter
        )

        // Here position indexes records, the same list last assigned to the adapter, so both stay
        // in step.
        visitorAdapter?.setOnItemClickListener { parent, view, position, id ->

            val intent = intentFor<VisitorDetails1Act>(
                "visitorRecordId" to records[position].visitorRecordId,
                "enclosureId" to enclosureId,
                "status" to records[position].status,
                "projectName" to projectName
            )

            // If a VisitorDetails1Act is already on top of the stack, it is reused instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        }

        initRefresh()

        val house = JsonUtils.fromJsonList(
            EasySharedPreferences.load(EnclosureList::class.java).enclosureListString,
            Array<House>::class.java
        )

        findViewById<LinearLayout>(R.id.llSelectHome)!!.run {
            // The home picker is shown only when the stored enclosure list holds more than one
            // house.
            visibility=if (house.size>1) View.VISIBLE else View.GONE
            onClick {
                // The result comes back to onActivityResult under this same request code.
                startActivityForResult<SelectHomeAct>(AppConfig.permissionRequestCode)
            }
        }


    }

    private fun initRefresh() {
        findViewById<BGARefreshLayout>(R.id.refreshLayout)!!.setDelegate(this)
        val refreshViewHolder = BGANormalRefreshViewHolder(this, true)
        findViewById<BGARefreshLayout>(R.id.refreshLayout)!!.setRefreshViewHolder(refreshViewHolder)

    }

    private fun setProject(enclosureId: Long?, projectName: String?) {
        this.enclosureId=enclosureId
        this.projectName=projectName
        findViewById<TextView>(R.id.tvProjectName)!!.text= projectName
    }


    /**
     * Going back to page 1 makes showRecords replace the list rather than append to it.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        pageIndex=1
        presenter.loadRecords(enclosureId, pageIndex)
    }

    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {

        // If pages is 3 and pageIndex is 2, this requests page 3 and returns true. At page 3 it
        // returns false, so the layout shows no loading state.
        return if(pageIndex<totalPages){
            pageIndex++
            presenter.loadRecords(enclosureId, pageIndex)
            true
        }else{
            false
        }

    }


    override fun showVisitor(visitor: VisitorInfo) {
    }

    override fun showSubmitResult(success: Boolean) {
    }

    override fun showRecords(data: RecordList) {

        // Both indicators are ended because one response serves either a refresh or a load-more.
        findViewById<BGARefreshLayout>(R.id.refreshLayout)!!.endLoadingMore()
        findViewById<BGARefreshLayout>(R.id.refreshLayout)!!.endRefreshing()


        totalPages = data.pages

        if (pageIndex>1){
            records.addAll(data.data)
        }else{
            // A first-page response replaces the list reference, so later appends go into the
            // presenter's list.
            records = data.data
        }

        // The whole list is reassigned on every response, so the adapter always mirrors records.
        visitorAdapter?.items = records

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK&&null!=data&&requestCode==AppConfig.permissionRequestCode){
            val pickedEnclosureId = data.getLongExtra("enclosureId", -1L)
            val pickedProjectName = data.getStringExtra("projectName")
            // The -1 default marks a missing enclosureId. A missing or empty name is ignored and
            // leaves the current project in place.
            if (null!=pickedProjectName&&pickedEnclosureId!=-1L&&pickedProjectName.isNotEmpty()){
                setProject(pickedEnclosureId,pickedProjectName)
                // The refresh callback is reused to reload page 1 for the newly picked enclosure.
                onBGARefreshLayoutBeginRefreshing(null)
            }
        }

    }

    /**
     * This reloads page 1 each time the activity starts, including on return from the details and
     * invite screens, so edits made there appear in the list.
     */
    override fun onStart() {
        super.onStart()

        pageIndex=1
        presenter.loadRecords(enclosureId, pageIndex)

    }

}
