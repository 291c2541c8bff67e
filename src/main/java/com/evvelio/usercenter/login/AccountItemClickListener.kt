/*
 * Handles a pick in a dialog of stored accounts by copying that entry's account and password into
 * the login activity's fields, moving focus to the code field and refreshing the login button.
 */
package com.evvelio.usercenter.login

import android.content.DialogInterface
import android.widget.EditText
import com.evvelio.common.entity.UserBeanStorage
import com.evvelio.usercenter.R

class AccountItemClickListener(
    private val list: MutableList<UserBeanStorage>,
    private val activity: LoginActivity
) : DialogInterface.OnClickListener {
    /**
     * The which index is used directly on list, so the dialog's items must follow the list's
     * order.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Fill the login form with the chosen stored account
        activity.findViewById<EditText>(R.id.et_account).setText(list.get(which).account)
        activity.findViewById<EditText>(R.id.et_pwd).setText(list.get(which).pwd)
        activity.findViewById<EditText>(R.id.et_identifying_code).requestFocus()
        activity.refreshLoginButton()
    }
}
