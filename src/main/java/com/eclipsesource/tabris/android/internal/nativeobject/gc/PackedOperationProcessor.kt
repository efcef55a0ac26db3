package com.eclipsesource.tabris.android.internal.nativeobject.gc

import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.BackingStoreFactory
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.IndexFactory
import com.eclipsesource.tabris.android.internal.nativeobject.gc.ArrayBackedPrimitiveList.PrimitiveListFactory
import com.eclipsesource.tabris.android.internal.nativeobject.gc.operation.GcOperation

/**
 * Runs the operations of one draw call. The packed list holds the opcodes, the doubles, booleans,
 * strings and ints of all operations, and the number of opcodes. An opcode is an index in
 * OPERATIONS; each operation takes its values from the four arrays in the order of its signature
 * ('?' is the op slot, '[' to ']' a nested list), following the values of the operations before
 * it. An entry without a signature uses the operation's own parameters.
 */
class PackedOperationProcessor(private val operations: Map<String, GcOperation>) {

  fun execute(gc: GC, packedOperations: PrimitiveList) {
    // Slots 0 to 4 must hold exactly these array types, or the casts throw a ClassCastException.
    val opcodes = packedOperations[0] as IntArray
    @Suppress("UNCHECKED_CAST")
    val store = BackingStoreFactory.create(
      packedOperations[1] as DoubleArray,
      packedOperations[2] as BooleanArray,
      packedOperations[3] as Array<String>,
      packedOperations[4] as IntArray
    )
    val list = PrimitiveListFactory.create(store)
    var view: ArrayBackedPrimitiveList? = null
    // Slot 5 is the number of operations, so opcodes beyond it are ignored.
    for (i in 0 until packedOperations.getAsInteger(5)) {
      val (name, signature) = OPERATIONS.getOrNull(opcodes[i])
        ?: throw IllegalArgumentException("Unknown gc operation code ${opcodes[i]}.")
      // getValue throws NoSuchElementException when no operation is registered under the name.
      val operation = operations.getValue(name)
      // Each view continues where the previous one ended, so the values are consumed strictly in
      // operation order.
      view = list.createView(IndexFactory.createIndex(signature?.toCharArray() ?: operation.parameters), view)
      operation.execute(gc, view)
    }
  }

  companion object {
    /**
     * An opcode is a position in this list: the plain names take 0 to 32 and the signature
     * variants 33 to 35. Inserting or reordering an entry shifts every later opcode.
     */
    val OPERATIONS: List<Pair<String, String?>> = listOf(
      "beginPath", "closePath", "save", "restore", "stroke", "strokeRect", "fill", "fillRect",
      "createLinearGradient", "addColorStop", "fillStyle", "strokeStyle", "globalAlpha",
      "lineWidth", "lineCap", "lineJoin", "font", "textBaseline", "textAlign", "rect",
      "quadraticCurveTo", "bezierCurveTo", "ellipse", "moveTo", "lineTo", "drawImage", "fillText",
      "strokeText", "arc", "clearRect", "rotate", "translate", "scale"
    ).map { it to null } + listOf(
      "fillStyle" to "?S", // a linear gradient
      "drawImage" to "?SDDDD", // with the target size
      "drawImage" to "?SDDDDDDDD" // a part of the image, with the target size
    )
  }
}
