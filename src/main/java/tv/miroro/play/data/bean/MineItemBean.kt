/*
 * Holds an icon id, text, image URL, count and type code for one item.
 */
package tv.miroro.play.data.bean

data class MineItemBean(
        var iconId: Int = 0,
        var title: String? = null,
        var desc: String? = null,
        var imageUrl: String? = null,
        var count: Int = 0,
        var type: String? = null) {

    /**
     * String codes to compare with type; type itself accepts any string or null.
     */
    companion object {
        const val ORDER: String = "1"
        const val MANAGER: String = "2"
        const val INCOME: String = "3"
        const val RULE: String = "4"
        const val CUSTOMER: String = "5"
    }
}
