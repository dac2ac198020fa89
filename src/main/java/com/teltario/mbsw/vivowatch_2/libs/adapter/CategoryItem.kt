/*
 * Holds one city-list row: a header that uses categoryText, or a city that uses the item fields.
 */
package com.teltario.mbsw.vivowatch_2.libs.adapter

class CategoryItem {
    var type : OperatorType = OperatorType.Category
    var categoryText: String = ""
    var id: Int = 0
    var itemText: String = ""
    var itemWholeText: String = ""
    var itemId: String = ""

    enum class OperatorType {
        Category,
        Item
    }
}
