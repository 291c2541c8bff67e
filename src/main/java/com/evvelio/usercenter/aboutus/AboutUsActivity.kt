/*
 * About-us screen reached through its route path, showing its layout with a back button and two
 * rows that open legal pages. The base class inflates the layout id before calling initView and
 * initListener, so their view lookups run against this layout. Each row routes to a web view
 * screen, passing a URL and a localized title as string extras.
 */
package com.evvelio.usercenter.aboutus

import android.widget.ImageView
import android.widget.RelativeLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.evvelio.uicorelib.mvp.BaseMVPActivity
import com.evvelio.usercenter.R
import app.ui.BarUtils
import usercenter.base.UserCenterBase

@Route(path = "/uc/AboutUsActivity")
class AboutUsActivity : BaseMVPActivity<Any, UserCenterBase>() {

    /**
     * The title bar gets status bar padding so its content sits below the transparent status bar.
     */
    override fun initView() {
        BarUtils.addStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_title))
        BarUtils.setTransparentStatusBar(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initData() {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Both rows build the same route and differ only in the URL and the title string.
        findViewById<RelativeLayout>(R.id.rl_user_agreement).setOnClickListener {
            ARouter.getInstance().build("/web/WebViewActivity")
                .withString("web_view_url", "https://www.learning-portal.example/agreement.html")
                .withString("web_view_title", getString(R.string.uc_user_agreement))
                .navigation()
        }
        findViewById<RelativeLayout>(R.id.rl_secret_agreement).setOnClickListener {
            ARouter.getInstance().build("/web/WebViewActivity")
                .withString("web_view_url", "https://www.learning-portal.example/policy.html")
                .withString("web_view_title", getString(R.string.uc_secert_agreement))
                .navigation()
        }
    }

    /**
     * The base class attaches this activity after every init hook has run, so the presenter is
     * null inside those hooks.
     */
    override fun createPresenter(): UserCenterBase? {
        return UserCenterBase()
    }

}
