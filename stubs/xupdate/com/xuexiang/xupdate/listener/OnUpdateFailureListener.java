// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
