/*
 * Models the WRITE statement as a serializable AST node whose store step hands the record to the
 * file's write call.
 */
package com.telbetix.rpgparser.parsing.ast

import com.telbetix.dbnative.file.DBFile
import com.telbetix.dbnative.file.Record
import com.strumenta.kolasu.model.Position
import kotlinx.serialization.Serializable

@Serializable
data class WriteStmt(override val name: String, override val position: Position?)
    : AbstractStoreStmt(name, position, "WRITE") {

    /**
     * Expression body, so whatever dbFile.write returns or throws passes straight back to the
     * caller.
     */
    override fun store(dbFile: DBFile, record: Record) = dbFile.write(record)
}
