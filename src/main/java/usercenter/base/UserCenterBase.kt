/*
 * Declares a presenter base class whose view type is Any, with no members of its own.
 */
package usercenter.base

import app.lifecycle.BasePresenter

class UserCenterBase : BasePresenter<Any>()
