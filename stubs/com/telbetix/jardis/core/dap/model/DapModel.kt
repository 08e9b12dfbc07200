// Stand-in for the Jardis server framework (LSP/DAP over TCP): the DAP requests, responses and
// events as Jackson beans, with the members the handlers use and the fields of the DAP wire format.
// The server sends a response's body and an event's name and body.
package com.telbetix.jardis.core.dap.model

open class Response<B>(val body: B)

open class Event(val event: String, open val body: Any? = null)

class InitializeRequestArguments(var clientID: String? = null, var adapterID: String? = null)

/** The body holds the capabilities. */
class InitializeResponse : Response<MutableMap<String, Any>>(LinkedHashMap())

class AttachRequestArguments(var jobId: String? = null, var name: String? = null)

class AttachResponse : Response<Any?>(null)

class LaunchRequestArguments(var program: String? = null, var isNoDebug: Boolean = false)

class LaunchResponse : Response<Any?>(null)

class BreakpointLocationsArguments(var source: Source? = null, var line: Int = 0)

class BreakpointLocationsResponse : Response<Map<String, List<Any>>>(mapOf("breakpoints" to emptyList()))

class Source(var name: String? = null, var path: String? = null)

class SourceBreakpoint(var line: Int = 0)

class SetBreakpointsArguments(var source: Source = Source(), var breakpoints: List<SourceBreakpoint> = emptyList())

class Breakpoint(var isVerified: Boolean = false, var line: Int = 0)

class SetBreakpointsResponse : Response<SetBreakpointsResponse.Body>(Body()) {
    class Body(val breakpoints: MutableList<Breakpoint> = ArrayList()) {
        fun addBreakpoint(breakpoint: Breakpoint) = breakpoints.add(breakpoint)
    }
}

class ConfigurationDoneArguments

class ConfigurationDoneResponse : Response<Any?>(null)

class Thread(var id: Long = 0, var name: String? = null)

class ThreadsResponse : Response<ThreadsResponse.Body>(Body()) {
    class Body(val threads: MutableList<Thread> = ArrayList()) {
        fun addThread(thread: Thread) = threads.add(thread)
    }
}

class StackFrame(var id: Int = 0, var name: String = "", var source: Source? = null, var line: Int = 0, var column: Int = 1)

class StackTraceArguments(var threadId: Long = 0)

class StackTraceResponse : Response<StackTraceResponse.Body>(Body()) {
    class Body(val stackFrames: MutableList<StackFrame> = ArrayList())
}

class Scope(var name: String? = null, var variablesReference: Int = 0, var expensive: Boolean = false)

class ScopesArguments(var frameId: Int = 0)

class ScopesResponse : Response<ScopesResponse.Body>(Body()) {
    class Body(var scopes: List<Scope> = emptyList())
}

class Variable(var name: String = "", var value: String = "", var variablesReference: Int = 0)

class VariablesArguments(var variablesReference: Int = 0)

class VariablesResponse : Response<VariablesResponse.Body>(Body()) {
    class Body(var variables: List<Variable> = emptyList())
}

class SetVariableArguments(var variablesReference: Int = 0, var name: String = "", var value: String = "")

class SetVariableResponse : Response<SetVariableResponse.Body>(Body()) {
    class Body(var value: String? = null)
}

class EvaluateArguments(var expression: String = "", var frameId: Int = 0)

class EvaluateResponse : Response<EvaluateResponse.Body>(Body()) {
    class Body(var result: String? = null, var variablesReference: Int = 0)
}

class ContinueArguments(var threadId: Long = 0)

class ContinueResponse : Response<Map<String, Boolean>>(mapOf("allThreadsContinued" to true))

class NextArguments(var threadId: Long = 0)

class NextResponse : Response<Any?>(null)

class StepInArguments(var threadId: Long = 0)

class StepInResponse : Response<Any?>(null)

class DisconnectArguments(var terminateDebuggee: Boolean? = null)

class DisconnectResponse : Response<Any?>(null)

enum class Category { console, stdout, stderr }

class OutputEvent : Event("output") {
    class Body<T>(var category: Category? = null, var output: String? = null, var data: T? = null)

    override var body: Body<*>? = null
}

class StoppedEventBody(var reason: Reason? = null, var threadId: Long = 0, var allThreadsStopped: Boolean = true) {
    enum class Reason { step, breakpoint, exception, pause, entry }
}

class StoppedEvent : Event("stopped") {
    override val body = StoppedEventBody()
}

class TerminatedEvent : Event("terminated")

class InitializedEvent : Event("initialized")
