/*
 * Adds the token from AppConstants and a millisecond timestamp to each request's dynamic
 * parameters, each only when the base interceptor's matching switch is on.
 */
package app.network

import app.constants.AppConstants
import com.evvelio.networklib.interceptor.BaseDynamicInterceptor
import java.util.TreeMap

class DynamicParamsInterceptor : BaseDynamicInterceptor<DynamicParamsInterceptor>() {

    /**
     * The same map is changed and returned, so any existing token or timeStamp entry is
     * overwritten.
     */
    override fun updateDynamicParams(dynamicMap: TreeMap<String, Any>): TreeMap<String, Any> {
        if (isAccessToken()){
            val token = AppConstants.USER_TOKEN
            dynamicMap["token"] = token
        }
        if (isTimeStamp()){
            dynamicMap["timeStamp"] = System.currentTimeMillis()
        }
        return dynamicMap
    }
}
