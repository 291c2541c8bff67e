package app.update

import com.evvelio.common.update.UpdateParseEntity
import com.xuexiang.xupdate.entity.UpdateEntity

class UpdateParser : g.s.a.f.f_2 {
    /**
     * Version must look like "name-code", such as "1.2.0-120" giving name "1.2.0" and code 120;
     * with no dash the code is the whole string.
     */
    fun getParseResult(json: String?): UpdateEntity? {
        // Null when the JSON cannot be parsed into the entity.
        return g.s.b.e.b.a(json,UpdateParseEntity::class.java)?.let {
            UpdateEntity()
                .setHasUpdate(!it.isLatest)
                .setIsIgnorable(!it.isForceUpgrade)
                .setVersionCode(it.version.substring(it.version.indexOf("-")+1,it.version.length).toInt())
                .setVersionName(it.version.substring(0,it.version.indexOf("-")))
                .setUpdateContent(it.description)
                .setDownloadUrl(it.downloadUrl)
                .setSize(it.packageSize)
        }
    }

    override fun g(json: String): UpdateEntity? {
        return getParseResult(json)
    }

    override fun h(
        json: String,
        callback: g.s.a.d.a?
    ) {
        // The callback receives null when parsing fails.
        callback?.a(getParseResult(json))
    }

    /**
     * Returning false makes parsing synchronous, through g rather than h.
     */
    override fun e(): Boolean {
        return false
    }
}
