/*
 * Maps an update JSON reply into an UpdateEntity for the update library, parsing synchronously.
 */
package app.update

import com.evvelio.common.update.UpdateParseEntity
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.listener.IUpdateParseCallback
import com.xuexiang.xupdate.proxy.IUpdateParser
import com.xuexiang.xutil.net.JsonUtil

class UpdateParser : IUpdateParser {
    fun getParseResult(json: String?): UpdateEntity? {
        // Returns null when fromJson gives null. The version is split at its first dash: 1.2.3-45
        // gives name 1.2.3 and code 45. With no dash, indexOf is -1, so the whole string becomes
        // both name and code, and toInt throws if that part is not a number.
        return JsonUtil.fromJson(json,UpdateParseEntity::class.java)?.let {
            // isLatest and isForceUpgrade are inverted into hasUpdate and ignorable.
            UpdateEntity()
                .setHasUpdate(!it.isLatest)
                .setIsIgnorable(!it.isForceUpgrade)
                .setVersionCode(it.version.substring(it.version.indexOf("-")+1,it.version.length).toInt())
                .setVersionName(it.version.substringBefore("-"))
                .setUpdateContent(it.description)
                .setDownloadUrl(it.downloadUrl)
                .setSize(it.packageSize)
        }
    }

    override fun parseJson(json: String): UpdateEntity? {
        return getParseResult(json)
    }

    override fun parseJson(
        json: String,
        callback: IUpdateParseCallback?
    ) {
        callback?.onParseResult(getParseResult(json))
    }

    /**
     * Returning false makes parsing synchronous, through parseJson(json) rather than parseJson(json, callback).
     */
    override fun isAsyncParser(): Boolean {
        return false
    }
}
