// Stand-in for the RPG interpreter the project calls: storage of program variables between calls.
package com.telbetix.rpgparser.interpreter

data class MemorySliceId(val activationGroup: String, val programName: String)

interface IMemorySliceStorage : AutoCloseable {
    fun open()
    /** The variables stored for [memorySliceId], empty when none are. */
    fun load(memorySliceId: MemorySliceId): Map<String, Value>
    fun beginTrans()
    fun store(memorySliceId: MemorySliceId, values: Map<String, Value>)
    fun commitTrans()
    fun rollbackTrans()
    override fun close()
}
