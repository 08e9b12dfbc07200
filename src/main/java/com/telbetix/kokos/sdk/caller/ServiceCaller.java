/*
 * Runs one function call end to end. It opens the output with the initialization, loads the
 * service class named by the function from the configured package, creates it with its no-argument
 * constructor, and calls its execute with a fresh printer. Any failure is turned into an ERROR
 * message on that printer, and the finally block always writes the finalization, so the output is
 * closed on success and on failure alike.
 */
package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ExceptionUtils;
import com.telbetix.kokos.sdk.util.TelbetixDataStructurePrinter;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.io.OutputStream;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCaller {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceCaller.class.getName());

    public static final String DEFAULT_SERVICES_PACKAGE = "com.telbetix.kokos.service";

    private String servicePackage = DEFAULT_SERVICES_PACKAGE;

    @SuppressWarnings("unchecked")
    public void dispatch(Fun fun, ExecutionContext context, OutputStream out) throws Exception {
        TelbetixDataStructurePrinter printer = new TelbetixDataStructurePrinter();
        try {

            printer.printTelbetixDataStructureInitialization(out, fun);

            // The class name is the package plus the service name, so service "X" resolves to
            // "com.telbetix.kokos.service.X" by default.
            Class<KokosService> service = (Class<KokosService>) Class.forName(servicePackage + "." + fun.getService());
            Method method = service.getMethod("execute", Fun.class,
                    ExecutionContext.class, OutputStream.class, TelbetixDataStructurePrinter.class);
            Object instance = service.getDeclaredConstructor().newInstance();

            method.invoke(instance, fun, context, out, printer);
        } catch (Exception e) {
            // return error message
            String errorMessage = ExceptionUtils.getRootCause(e).getMessage();
            LOGGER.error(errorMessage);
            printer.addMessage(TelbetixMessageBuilder.builder()
                    .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                    .mode(TelbetixMessage.TelbetixMessageMode.PN)
                    .message(errorMessage)
                    .build());
        } finally {
            printer.printTelbetixDataStructureFinalization(out, fun);
        }
    }

    /**
     * Takes effect only for dispatch calls made after it.
     */
    public void changeServicePackage(String servicePackage){
        this.servicePackage = servicePackage ;
    }

}
