package app.update

import com.evvelio.common.update.UpdateTipDialog
import com.xuexiang.xupdate.entity.UpdateEntity

class UpdateDownloadListener : g.s.a.f.i.e_2() {
    /**
     * Set when a download begins, so the tip is shown once when the next callback comes.
     */
    private var updatePending = false
    override fun c() {
        // The parent runs first, then the pending tip is shown once and the flag reset.
        super.c()
        if (updatePending) {
            updatePending = false
            UpdateTipDialog.show("")
        }
    }

    override fun d(
        updateEntity: UpdateEntity,
        action: g.s.a.g.a?
    ) {
        super.d(updateEntity, action)
        updatePending = true
    }
}
