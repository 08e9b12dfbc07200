/*
 * Base class for Java services: execute uses reflection to pick the public method whose
 * ServiceMethod annotation value equals the requested function, and invokes it with the Fun and
 * the execution context. The ProgramCaller saved there backs the other methods. callProgram and
 * getRpgProgramHelper delegate to it, and each write method sends one data structure through the
 * caller's single printer to its output stream, so output appears in call order. None of these
 * helpers work before execute has stored the caller.
 */
package com.telbetix.kokos.sdk.rpgle.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.model.data.TelbetixUIPopup;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.Value;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * In order to invoke Java services from JSdScp runtime you have to extend {@link KokosService} and implement your function creating a
 * method annotated using {@link com.telbetix.kokos.sdk.model.ServiceMethod} annotation.
 *
 * @see ServiceCaller
 *
 */
public abstract class KokosService {

    private ProgramCaller programCaller;

    public void execute(Fun fun, ProgramCaller programCaller) throws Exception {
        this.programCaller = programCaller;

        Method method = null;

        // getMethods returns only public methods, inherited ones included, so an annotated private
        // or protected method is never found. If two methods carry the same value, the one chosen
        // depends on the order getMethods returns, which is not specified.
        for (Method m : this.getClass().getMethods()) {
            if (m.isAnnotationPresent(ServiceMethod.class)) {
                ServiceMethod funMethod = m.getAnnotation(ServiceMethod.class);
                if (funMethod.value().equals(fun.getFunction())) {
                    method = m;
                    break;
                }
            }
        }

        // For example, a Fun whose function matches no annotated method ends here with a
        // KokosException that names both the function and the service.
        if (method == null) {
            throw new KokosException("Method " + fun.getFunction() + " not declared for service " + fun.getService());
        }

        // The annotated method must take exactly a Fun and an ExecutionContext, in that order, and
        // anything it throws arrives wrapped in an InvocationTargetException by Method.invoke.
        method.invoke(this, fun, programCaller.getExecutionContext());
    }

    public LinkedHashMap<String, Value> callProgram(String programName, LinkedHashMap<String, Value> programParams) throws Exception {
        return programCaller.call(programName, programParams);
    }

    public RpgProgramHelper getRpgProgramHelper(String programName) {
        return programCaller.getRpgProgramHelper(programName);
    }

    public void writeSch(TelbetixSch sch) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixSch(programCaller.getOut(), sch);
    }

    public void writeLayout(TelbetixLayout lay) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixLayout(programCaller.getOut(), lay);
    }

    public void writeTreeNode(TelbetixTreeNode node, boolean hasChildren) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixTreeNode(programCaller.getOut(), node, hasChildren);
    }

    public void writeClosingOfTreeNodeChildren() throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printClosingOfTelbetixTreeNodeChildren(programCaller.getOut());
    }

    public void writeColumns(List<TelbetixColumn> columns) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixColumns(programCaller.getOut(), columns);
    }

    public void writeColumn(TelbetixColumn column) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixColumn(programCaller.getOut(), column);
    }

    public void writeRow(TelbetixRow row) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixRow(programCaller.getOut(), row);
    }

    public void writeMessage(TelbetixMessage message) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printMessage(programCaller.getOut(), message);
    }

    /**
     * Both raw-data methods pass the string on unchanged, and nothing here checks its content.
     */
    public void writeRawData(String xml) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixRawData(programCaller.getOut(), xml);
    }

    public void writeRawDataContent(String content) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printTelbetixRawDataContent(programCaller.getOut(), content);
    }

    public void writeUIPopup(TelbetixUIPopup uiPopup) throws Exception {
        programCaller.getTelbetixDataStructurePrinter().printUIPopup(programCaller.getOut(), uiPopup);
    }
}
