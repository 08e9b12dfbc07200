// Stand-in for the RPG interpreter the project calls: where programs and /COPY members come from.
package com.telbetix.rpgparser.rpginterop

import com.telbetix.rpgparser.interpreter.RpgProgram
import com.telbetix.rpgparser.parsing.ast.Api
import com.telbetix.rpgparser.parsing.ast.ApiDescriptor
import com.telbetix.rpgparser.parsing.ast.ApiId
import com.telbetix.rpgparser.parsing.ast.SourceProgram
import com.telbetix.rpgparser.parsing.facade.Copy
import com.telbetix.rpgparser.parsing.facade.CopyId
import java.io.File

/** Each lookup returns null when the finder does not have what is asked. */
interface RpgProgramFinder {
    fun findRpgProgram(nameOrSource: String): RpgProgram?
    fun findCopy(copyId: CopyId): Copy?
    fun findApi(apiId: ApiId): Api?
    fun findApiDescriptor(apiId: ApiId): ApiDescriptor?
}

/** Programs as `<directory>/<name>.rpgle`, /COPY members as `<directory>/<member>.rpgle`. */
open class DirRpgProgramFinder(val directory: File) : RpgProgramFinder {
    override fun findRpgProgram(nameOrSource: String) =
        File(directory, "$nameOrSource.rpgle").takeIf { it.isFile }?.inputStream()?.use { RpgProgram.fromInputStream(it, nameOrSource, SourceProgram.RPGLE) }

    override fun findCopy(copyId: CopyId) = File(directory, "${copyId.member}.rpgle").takeIf { it.isFile }?.inputStream()?.use { Copy.fromInputStream(it) }

    override fun findApi(apiId: ApiId): Api? = null

    override fun findApiDescriptor(apiId: ApiId): ApiDescriptor? = null

    override fun toString() = "directory: ${directory.absolutePath}"
}
