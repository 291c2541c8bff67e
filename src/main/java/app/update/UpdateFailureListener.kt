package app.update

import com.xuexiang.xupdate.entity.UpdateError

class UpdateFailureListener : g.s.a.d.c_2 {
    /**
     * 当升级过程中出现错误
     */
    override fun a(error: UpdateError) {
        // Errors are only logged; no retry happens here.
        g.j.a.e_2.d("CustomUpdateFailureListener:" + error.getDetailMsg())
    }
}
