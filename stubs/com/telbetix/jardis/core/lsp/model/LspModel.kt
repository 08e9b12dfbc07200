// Stand-in for the Jardis server framework (LSP/DAP over TCP): the LSP messages as Jackson beans,
// with the members the handlers use and the fields of the LSP wire format.
package com.telbetix.jardis.core.lsp.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue

class InitializeParams(var processId: Int? = null, var rootUri: String? = null, var initializationOptions: Any? = null,
                       var workspaceFolders: List<WorkspaceFolder>? = null)

class InitializedParams

class InitializeResult(var capabilities: ServerCapabilities? = null)

class ServerCapabilities(
    var textDocumentSync: Any? = null,
    var completionProvider: Any? = null,
    var executeCommandProvider: ExecuteCommandOptions? = null,
    var codeActionProvider: CodeActionOptions? = null,
    var documentLinkProvider: DocumentLinkOptions? = null,
    var workspace: Any? = null
)

class ExecuteCommandOptions(var commands: List<String>? = null)

class CodeActionOptions(var codeActionKinds: List<String>? = null)

class DocumentLinkOptions(var resolveProvider: Boolean = false)

class CancelParams(var id: Any? = null)

class RegistrationParams(var registrations: List<Registration> = emptyList())

class Registration(var id: String = "", var method: String = "", var registerOptions: Any? = null)

/** A message of the client answering a request of the server. */
class ResponseMessage(var id: Any? = null, var result: Any? = null, var error: Any? = null)

enum class MessageType(@get:JsonValue val code: Int) { Error(1), Warning(2), Info(3), Log(4) }

class ShowMessageParams(var type: MessageType? = null, var message: String? = null)

class LogMessageParams(var type: MessageType? = null, var message: String? = null)

class ShowDocumentParams(var uri: String? = null, var takeFocus: Boolean? = null)

data class Position(var line: Int = 0, var character: Int = 0)

data class Range(var start: Position = Position(), var end: Position = Position())

class TextDocumentIdentifier(var uri: String = "", var version: Int? = null)

class TextDocumentItem(var uri: String = "", var languageId: String? = null, var version: Int = 0, var text: String = "")

class DidOpenTextDocumentParams(var textDocument: TextDocumentItem = TextDocumentItem())

/** Without a range, [text] is the whole new text of the document. */
class TextDocumentContentChangeEvent(var range: Range? = null, var text: String = "")

class DidChangeTextDocumentParams(var textDocument: TextDocumentIdentifier = TextDocumentIdentifier(),
                                  var contentChanges: List<TextDocumentContentChangeEvent> = emptyList())

class DidCloseTextDocumentParams(var textDocument: TextDocumentIdentifier = TextDocumentIdentifier())

class DidSaveTextDocumentParams(var textDocument: TextDocumentIdentifier = TextDocumentIdentifier(), var text: String? = null)

class CompletionParams(var textDocument: TextDocumentIdentifier = TextDocumentIdentifier(), var position: Position = Position())

enum class InsertTextFormat(@get:JsonValue val code: Int) { PlainText(1), Snippet(2) }

enum class MarkupKind { plaintext, markdown }

class MarkupContent(var kind: MarkupKind? = null, var value: String? = null)

class CompletionItem(var label: String = "") {
    var insertText: String? = null
    var insertTextFormat: InsertTextFormat? = null
    var documentation: MarkupContent? = null
}

class CompletionList(@get:JsonProperty("isIncomplete") var isIncomplete: Boolean = false, var items: List<CompletionItem> = emptyList())

class Command<T>(var title: String? = null, var command: String? = null, var arguments: List<T>? = null)

class CodeActionParams(var textDocument: TextDocumentIdentifier = TextDocumentIdentifier(), var range: Range = Range(),
                       var context: Any? = null)

class CodeAction(var title: String? = null, var kind: String? = null, var command: Command<*>? = null)

class DocumentLinkParams(var textDocument: TextDocumentIdentifier = TextDocumentIdentifier())

class DocumentLink(var range: Range = Range(), var target: String? = null, var data: Any? = null)

class TextEdit(var range: Range = Range(), var newText: String = "")

/** [changes]: the edits by document URI. */
class WorkspaceEdit(var changes: Map<String, List<TextEdit>>? = null)

class ApplyWorkspaceEditParams(var label: String? = null, var edit: WorkspaceEdit = WorkspaceEdit())

enum class DiagnosticSeverity(@get:JsonValue val code: Int) { Error(1), Warning(2), Information(3), Hint(4) }

class Diagnostic(var range: Range = Range(), var severity: DiagnosticSeverity? = null, var source: String? = null,
                 var message: String = "")

class PublishDiagnosticsParams(var uri: String = "", var diagnostics: List<Diagnostic> = emptyList())

class WorkspaceFolder(var uri: String = "", var name: String = "")

class DidChangeWorkspaceFoldersParams(var event: Any? = null)

class FileCreate(var uri: String = "")

class CreateFilesParams(var files: List<FileCreate> = emptyList())

class FileRename(var oldUri: String = "", var newUri: String = "")

class RenameFilesParams(var files: List<FileRename> = emptyList())

class FileDelete(var uri: String = "")

class DeleteFilesParams(var files: Array<FileDelete> = emptyArray())

enum class FileChangeType(@get:JsonValue val code: Int) { Created(1), Changed(2), Deleted(3) }

data class FileEvent(var uri: String = "", var type: FileChangeType? = null)

class DidChangeWatchedFilesParams(var changes: List<FileEvent> = emptyList())

class ExecuteCommandParams(var command: String = "", var arguments: Array<Any?> = emptyArray())
