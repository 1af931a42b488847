/*
 * Reduces either an SDK share-user bean or a home member bean to a member id and a display name.
 */
package tw.rendalia.kikit.model

import com.tuya.smart.home.sdk.bean.MemberBean
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean

class SharedUser {
    val id: Long
    val name: String

    constructor(bean: SharedUserInfoBean) {
        id = bean.memeberId
        name = bean.userName
    }

    constructor(bean: MemberBean) {
        id = bean.memberId
        name = bean.nickName
    }
}
