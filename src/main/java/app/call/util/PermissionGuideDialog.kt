/*
 * Shows a paged dialog that cannot be cancelled and explains which basic permission groups are
 * needed. In init, the requested permission strings are folded into at most four groups, one page
 * each, kept in the order each group is first seen. Those pages feed a ViewPager, a line indicator
 * that follows the selected page, and the count shown in the title. Pressing open dismisses the
 * dialog and then calls the listener, which carries out the actual request. Closing first asks for
 * confirmation through CancelApplyDialog and dismisses without calling the listener.
 */
package app.call.util

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.billion.yishow.R
import com.torreza.callerid.view.BasicPermissionView
import com.torreza.callerid.view.ViewPagerLineIndicator

/**
 * 基础权限引导弹窗
 */
class PermissionGuideDialog @JvmOverloads constructor(
    context: Context,
    permissionList: List<String>,
    private val listener: OpenPermissionListener,
    private val openSettingsMode: Boolean = false
) : Dialog(context) {

    /**
     * Pages are keyed by group name, so several permissions from one group make a single page. The
     * linked map keeps first-seen order, and a later permission of the same group rewrites the
     * entry with the same arguments without moving it. For example, the list [READ_CONTACTS,
     * READ_CALL_LOG, WRITE_CONTACTS] gives contact, then call_log: two pages.
     */
    private val permissionMap = linkedMapOf<String, BasicPermissionView.PermissionBean>()
    private val permissionItems = mutableListOf<BasicPermissionView.PermissionBean>()

    private val permissionNames: MutableList<String> = mutableListOf()
    private val phonePermissionText: String = context.getString(R.string.phone_permission)
    private val defaultDialerText: String = context.getString(R.string.replace_default_call_ui)
    private val callLogText: String = context.getString(R.string.call_log)
    private val showNumberText: String = context.getString(R.string.show_correct_num)
    private val contactPermissionText: String = context.getString(R.string.contact_permission)
    private val contactNameText: String = context.getString(R.string.show_correct_contactor_name)
    private val storagePermissionText: String = context.getString(R.string.storage_permission)
    private val storeVideoText: String = context.getString(R.string.store_call_video)

    init {
        permissionNames.addAll(permissionList)
        permissionNames.forEach {
            when (it) {
                // Permissions outside these four branches match nothing and add no page. An empty
                // or fully unmatched list therefore leaves zero pages.
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS -> {
                    permissionMap["call_log"] = BasicPermissionView.PermissionBean(R.drawable.icon_notes_authority, callLogText, showNumberText)
                }

                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS -> {
                    permissionMap["call_phone"] = BasicPermissionView.PermissionBean(R.drawable.icon_phone_authority, phonePermissionText, defaultDialerText)
                }

                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                    permissionMap["external_storage"] = BasicPermissionView.PermissionBean(R.drawable.icon_memory_authority, storagePermissionText, storeVideoText)
                }
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS -> {
                    permissionMap["contact"] = BasicPermissionView.PermissionBean(R.drawable.icon_contacts_authority, contactPermissionText, contactNameText)
                }
            }
        }
        // Copies the grouped beans in map order. createPages reads this list, and init has filled
        // it before onCreate can run.
        permissionMap.forEach {
            permissionItems.add(it.value)
        }
    }

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_basic_permission)
        // Back presses and outside touches are both disabled, so the two buttons below are the
        // only ways to leave.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setGravity(Gravity.CENTER)
        val pageViewItems = createPages()
        // The indicator is sized from the same page list that goes to the adapter, so their counts
        // match.
        findViewById<ViewPagerLineIndicator>(R.id.view_page_indicator).init(pageViewItems.size)
        val adapter = PermissionPagerAdapter(context, pageViewItems)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the indicator in step with swipes between pages.
            override fun onPageSelected(position: Int) {
                findViewById<ViewPagerLineIndicator>(R.id.view_page_indicator).setPosition(position)
            }

        })
        // The title's format argument is the number of groups, not the number of permission
        // strings passed in. With the example above it is 2.
        findViewById<TextView>(R.id.tv_title).text = String.format(context.getString(R.string.basic_permission_dialog_title), permissionMap.size)
        // Closing does not dismiss directly: it opens a confirmation, and only onConfirm dismisses
        // this dialog. Neither path calls the listener.
        findViewById<ImageView>(R.id.tv_cancel).setOnClickListener {
            StatTracker.event("guide_permiss_level1_close")
            CancelApplyDialog.Builder(context)
                    .setMainText(context.getString(R.string.is_cancel_basic_permission))
                    .setNegativeText(context.getString(R.string.back))
                    .setPositiveText(context.getString(R.string.sure))
                    .setPositiveListener(object : CancelApplyDialog.ConfirmListener {

                        override fun onConfirm() {
                            StatTracker.event("guide_permiss_level1_cancel_yes")
                            dismiss()
                        }

                    }).setNegativeListener(CancelApplyDialog.CancelListener {
                        // Backing out of the confirmation only logs an event and leaves this
                        // dialog showing.
                        StatTracker.event("guide_permiss_level1_cancel_no")
                    })
                    .build()
                    .show()
        }

        // In settings mode only the button text changes. The click below does the same thing
        // either way, so what "open" means is left to the listener.
        if (openSettingsMode) {
            findViewById<TextView>(R.id.tv_open_permission).text = "去设置"
        }
        findViewById<TextView>(R.id.tv_open_permission).setOnClickListener {
            StatTracker.event("guide_permiss_level1_opennow")
            // The dialog is dismissed before the callback, so the listener can request permissions
            // or show other UI without this dialog in front.
            dismiss()
            listener.onOpenPermission()
        }
    }

    /**
     * Builds one BasicPermissionView per grouped bean, in map order.
     */
    private fun createPages(): List<View> {
        val list = mutableListOf<View>()
        for (item in permissionItems) {
            list.add(BasicPermissionView(context, item))
        }
        return list
    }

    interface OpenPermissionListener {
        fun onOpenPermission()
    }

    /**
     * Holds the prebuilt page views and attaches or detaches them from the pager container on
     * demand, instead of creating new ones.
     */
    class PermissionPagerAdapter(context: Context, viewList: List<View>) : PagerAdapter() {
        private val views: MutableList<View> = mutableListOf()

        init {
            views.addAll(viewList)
        }

        /**
         * instantiateItem returns the view itself as the page key, so a page matches only its own
         * view.
         */
        override fun isViewFromObject(view: View?, obj: Any?): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return views.size
        }

        /**
         * Removing only detaches the view. It stays in views and is added again when its page is
         * instantiated once more.
         */
        override fun destroyItem(container: ViewGroup?, position: Int, obj: Any?) {
            container?.removeView(views[position])
        }

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            container?.addView(views[position])
            return views[position]
        }
    }
}
