package app.config

import com.evvelio.common.entity.AppConfigEntity

/**
 * App配置视图接口
 */
interface AppConfigView {

    /**
     * 配置项加载完成
     */
    fun onAppConfigLoaded(config: AppConfigEntity)

}
