/*
 * Adapts the SDK member-list callback to app listeners: members flagged as admin are dropped, the
 * rest become SharedUser objects, and errors become TuyaSdkError.
 */
package tw.rendalia.kikit

import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback
import tw.rendalia.kikit.model.SharedUser

class HomeManagerQueryMemberListClosure3(private val successListener: SuccessListener<List<SharedUser>>?, private val errorListener: ErrorListener?) : ITuyaGetMemberListCallback {
    override fun onSuccess(memberBeans: List<MemberBean>) {
        // A home whose only member is an admin yields an empty list, not an error.
        successListener?.onSuccess(memberBeans.filter { !it.isAdmin }.map {
            SharedUser(it)
        })
    }

    override fun onError(errorCode: String?, errorMsg: String?) {
        errorListener?.onError(TuyaSdkError(errorCode, errorMsg))
    }
}
