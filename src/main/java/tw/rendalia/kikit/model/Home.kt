/*
 * Copies a HomeBean's id, name and admin flag, the last as isOwner.
 */
package tw.rendalia.kikit.model

import com.tuya.smart.home.sdk.bean.HomeBean

class Home(homeBean: HomeBean) {
    val id: Long = homeBean.homeId
    val name: String? = homeBean.name
    val isOwner: Boolean = homeBean.isAdmin
}
