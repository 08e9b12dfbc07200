/*
 * Defines a serializable statement node that hands its name, position and the "DELETE" label to
 * AbstractStoreStmt, and implements store as a record deletion.
 */
package com.telbetix.rpgparser.parsing.ast

import com.telbetix.dbnative.file.DBFile
import com.telbetix.dbnative.file.Record
import com.telbetix.dbnative.file.Result
import com.strumenta.kolasu.model.Position
import kotlinx.serialization.Serializable

@Serializable
data class DeleteStmt(override val name: String, override val position: Position?) : AbstractStoreStmt(name, position, "DELETE") {
    /**
     * The Result from dbFile.delete is returned as is, with no checks added here.
     */
    override fun store(dbFile: DBFile, record: Record): Result = dbFile.delete(record)
}
