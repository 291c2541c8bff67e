/*
 * Event-bus payload that ModifyPwdActivity posts after a successful password change.
 */
package com.evvelio.usercenter.modify

import com.evvelio.uicorelib.utils.DontProguardClass

@DontProguardClass
data class ModifyPwdEvent(
    var isSuccess: Boolean
)
