package com.eclipsesource.tabris.android

/**
 * A copy of the list in which the property of the same name is replaced in place, or the property
 * appended when none has that name.
 */
@JvmName("replaceOrAddTo")
fun List<Property<*, *>>.replaceOrAdd(property: Property<*, *>): List<Property<*, *>> =
    replaceOrAdd(this, property)

fun replaceOrAdd(properties: List<Property<*, *>>, property: Property<*, *>): List<Property<*, *>> {
  val index = properties.indexOfFirst { it.name == property.name }
  // Only the first property of that name is replaced, and the input list is never modified.
  // Example: [a, b] with a new b gives [a, b'].
  return if (index < 0) properties + property else properties.toMutableList().apply { set(index, property) }
}
