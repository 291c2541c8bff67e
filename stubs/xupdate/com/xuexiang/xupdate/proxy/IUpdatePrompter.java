// A working replacement of XUpdate 2.x (com.xuexiang.xupdate), written for this project from the app's calls; not the vendor's code.
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;

/** Shows a found version to the user. */
public interface IUpdatePrompter {
    void showPrompt(UpdateEntity updateEntity, IUpdateProxy updateProxy, PromptEntity promptEntity);
}
