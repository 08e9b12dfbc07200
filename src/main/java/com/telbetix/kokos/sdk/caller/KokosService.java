/*
 * Base class for services run by function name. execute stores the printer and stream, then finds
 * through reflection the public method whose ServiceMethod value equals the function's name, and
 * invokes it with the function and the context. The write methods forward to that printer with
 * that stream, so they only work once execute has set both, that is, from inside the invoked
 * service method.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.KokosException;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.model.data.TelbetixUIPopup;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public abstract class KokosService {

    private TelbetixDataStructurePrinter printer;
    private OutputStream out;

    public void execute(Fun fun, ExecutionContext context, OutputStream out,
                        TelbetixDataStructurePrinter printer) throws Exception {
        // These fields must be set before the invocation below, because the service method writes
        // through them.
        this.printer = printer;
        this.out = out;
        Method method = null;
        // getMethods covers public methods only, including inherited ones. The first match in the
        // array is used if several carry the same value.
        for (Method m : this.getClass().getMethods()) {
            if (m.isAnnotationPresent(ServiceMethod.class)) {
                ServiceMethod funMethod = m.getAnnotation(ServiceMethod.class);
                if (funMethod.value().equals(fun.getFunction())) {
                    method = m;
                    break;
                }
            }
        }
        // An unknown function name fails with a message naming both the function and the service.
        if (method == null) {
            throw new KokosException("Method " + fun.getFunction() + " not declared for service "
                    + fun.getService());
        }
        // The target must accept exactly a Fun and an ExecutionContext. Exceptions it throws
        // arrive wrapped in InvocationTargetException.
        method.invoke(this, fun, context);
    }

    public void writeTreeNode(TelbetixTreeNode node, boolean hasChildren) throws Exception {
        this.printer.printTelbetixTreeNode(out, node, hasChildren);
    }

    public void writeClosingOfTreeNodeChildren() throws Exception {
        this.printer.printClosingOfTelbetixTreeNodeChildren(out);
    }

    public void writeColumns(List<TelbetixColumn> columns) throws Exception {
        this.printer.printTelbetixColumns(out, columns);
    }

    public void writeColumn(TelbetixColumn column) throws Exception {
        this.printer.printTelbetixColumn(out, column);
    }

    public void writeRow(TelbetixRow row) throws Exception {
        this.printer.printTelbetixRow(out, row);
    }

    public void writeMessage(TelbetixMessage message) throws Exception {
        this.printer.printMessage(out, message);
    }

    public void writeRawData(String xml) throws Exception {
        this.printer.printTelbetixRawData(out, xml);
    }

    public void writeRawDataContent(String content) throws Exception {
        this.printer.printTelbetixRawDataContent(out, content);
    }

    public void writeUIPopup(TelbetixUIPopup uiPopup) throws Exception {
        this.printer.printUIPopup(out, uiPopup);
    }
}
