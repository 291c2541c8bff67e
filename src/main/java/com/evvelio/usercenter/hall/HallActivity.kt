/*
 * Hosts a bottom-tab pager whose tabs come from two index-aligned lists: initTabs fills them, the
 * navigator draws titles from tabEntities and the pager adapter shows fragmentItems.
 * ViewPagerHelper links the two, so swipe progress recolours the titles. onCreate asks the
 * presenter for the app config, and onAppConfigLoaded stores it, applies the log settings and
 * starts the media engine service. The back key sends the user to the home screen.
 */
package com.evvelio.usercenter.hall

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.evvelio.common.YDMediaEngineService
import com.evvelio.common.entity.AppConfigEntity
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import app.ui.ActivityHelper
import app.ui.ColorUtil
import com.evvelio.usercenter.R
import usercenter.course.CourseFragment
import app.core.AppConfigHolder
import app.core.AppContext
import app.config.AppConfigPresenter
import app.config.AppConfigView
import app.dialog.TipDialog
import app.prefs.LogUploader
import app.prefs.LogUtil
import app.base.common.utils.NotificationHelper
import app.ui.pager.PagerContentAdapter
import kotlinx.android.synthetic.main.activity_hall.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * ARouter registers this activity under the path, so other modules can open it by path.
 */
@Route(path = "/uc/HallActivity")
class HallActivity : BaseMVPActivity<AppConfigView, AppConfigPresenter>(), AppConfigView {

    private var pagerAdapter: PagerContentAdapter? = null
    private var magicNavigator: CommonNavigator? = null

    /**
     * Entry i here and entry i in fragmentItems describe the same page, so the two lists must be
     * added to and cleared together.
     */
    private var tabEntities: ArrayList<HallTabEntity> = arrayListOf()
    private var fragmentItems: ArrayList<PagerContentAdapter.PagerContent> = arrayListOf()

    override fun initStatusBar() {
        ActivityHelper.applyStatusBar(this)
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_hall
    }
    override fun initView() {
        // Runs before the adapter and navigator are built, so both lists already hold their
        // entries when they are first read.
        initTabs()
        initMagicIndicator()
        pagerAdapter = PagerContentAdapter(supportFragmentManager, fragmentItems)
        vp_fragment.setCanScroll(true)
        vp_fragment.adapter = pagerAdapter
        // Forwards the pager's scroll and selection events to the indicator, which then calls
        // onEnter and onLeave on each title view.
        ViewPagerHelper.bind(magic_indicator, vp_fragment)

        // The tip is shown on every call while notifications are off; confirming opens the
        // settings, and cancelling does nothing.
        if (!NotificationHelper.isEnabled(this)) {
            val dialog = TipDialog.newInstance(getString(R.string.uc_notification_tip))
            dialog.setCallback(object : TipDialog.TipCallback {
                override fun onConfirm() {
                    NotificationHelper.openSettings(this@HallActivity.baseContext)
                }

                override fun onCancel() {
                }
            })
            dialog.show(supportFragmentManager, "YDCustomDialog")
        }
    }

    override fun initListener() {

    }

    // 获取配置成功
    override fun onAppConfigLoaded(response: AppConfigEntity) {
        val holder = AppConfigHolder.getInstance()
        // The config is kept in the shared holder so code outside this activity can read it.
        holder.appConfig = response

        // init log setting
        val systemConfigDTO = response.systemConfigDTO
        // The log switch and priority come from the loaded config, so logging follows the
        // server-side settings from here on.
        LogUtil.setSwitch(systemConfigDTO.tlogSwitch)
        LogUtil.setPriority(systemConfigDTO.tlogPriority)

        // In this class the media engine service starts only here, after a config has arrived.
        this@HallActivity.startService(Intent(this@HallActivity, YDMediaEngineService::class.java))
    }

    override fun createPresenter(): AppConfigPresenter {
        return AppConfigPresenter()
    }

    private fun initMagicIndicator() {
        magicNavigator = CommonNavigator(this)
        // Adjust mode spreads the titles across the bar's width instead of letting it scroll.
        magicNavigator?.isAdjustMode = true
        magicNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabEntities.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val entity = tabEntities[index]
                val titleView = CommonPagerTitleView(this@HallActivity)
                titleView.setContentView(R.layout.layout_bottom_tab)
                titleView.findViewById<TextView>(R.id.tv_tab_name).text = entity.tabName
                titleView.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(
                    if (entity.isSelected) entity.selectResID else entity.unSelectResID
                )
                titleView.setOnClickListener { vp_fragment.setCurrentItem(index) }
                titleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        // enterPercent runs from 0 to 1, blending the label from grey 999999 to
                        // dark 333333; at 0.5 the colour is halfway between. The icon switches at
                        // once rather than fading.
                        val color = ArgbEvaluatorHolder.eval(
                            enterPercent,
                            ColorUtil.getColor(context, R.color.color_999999),
                            ColorUtil.getColor(context, R.color.color_333333)
                        )
                        titleView.findViewById<TextView>(R.id.tv_tab_name).setTextColor(color)
                        titleView.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(
                            tabEntities[index].selectResID
                        )
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        // Reverses onEnter: leavePercent 0 to 1 blends the label from 333333 back
                        // to 999999 and restores the unselected icon.
                        val color = ArgbEvaluatorHolder.eval(
                            leavePercent,
                            ColorUtil.getColor(context, R.color.color_333333),
                            ColorUtil.getColor(context, R.color.color_999999)
                        )
                        titleView.findViewById<TextView>(R.id.tv_tab_name).setTextColor(color)
                        titleView.findViewById<ImageView>(R.id.iv_tab_icon).setImageResource(
                            tabEntities[index].unSelectResID
                        )
                    }

                    // Selection styling is done entirely in onEnter and onLeave, so these stay
                    // empty.
                    override fun onSelected(index: Int, totalCount: Int) {}
                    override fun onDeselected(index: Int, totalCount: Int) {}
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // Returning null means no indicator shape is drawn under the titles.
                return null
            }
        }
        magic_indicator.navigator = magicNavigator
    }

    /**
     * 初始化导航栏，创建底部导航栏对象，并添加到底部导航栏列表当中
     */
    private fun initTabs() {
        // Clearing first keeps repeated calls from adding duplicate tabs and pages.
        tabEntities.clear()
        fragmentItems.clear()
        val bundle = Bundle()

        // The only tab: the study page, with unread count 0, marked selected so it starts with its
        // selected icon.
        tabEntities.add(HallTabEntity(R.drawable.study_select_icon,R.drawable.study_unselect_icon, getString(R.string.uc_study), 0, true))

        // The empty bundle becomes CourseFragment's arguments.
        fragmentItems.add(PagerContentAdapter.PagerContent(bundle, CourseFragment::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContext.activityStack.addActivity(this)
        // The call is skipped if presenter is null; a result comes back through onAppConfigLoaded.
        presenter?.loadAppConfig()
        LogUploader.uploadLogs()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ACTION_MAIN with CATEGORY_HOME opens the launcher, so back leaves this activity
            // running rather than finishing it; returning true consumes the key. Other keys go to
            // the default handling.
            val homeIntent = Intent(Intent.ACTION_MAIN)
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            homeIntent.addCategory(Intent.CATEGORY_HOME)
            startActivity(homeIntent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
