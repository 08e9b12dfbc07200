/*
 * Runs a Fun as a service. dispatch loads a Java class named after the service from the service
 * package and runs its execute(Fun, ProgramCaller); when no such class exists, it runs the service
 * as an RPG program through RpgleServiceCaller. Either way the printer's initialization and
 * finalization frame the output, and failures become an error message instead of being thrown. One
 * ProgramCaller serves every dispatch on this object, so its cached program instances carry over
 * between calls.
 */
package com.telbetix.kokos.sdk.rpgle.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.ExceptionUtils;
import com.telbetix.kokos.sdk.util.TelbetixMessageBuilder;

import java.io.OutputStream;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * In order to call Java services from JSdScp runtime you can use {@link ServiceCaller}.
 *
 * For example:
 * <pre>
 * {@code
 * ...
 * ServiceCaller serviceCaller = new ServiceCaller(context.getExecutionContext(), out);
 * serviceCaller.dispatch(funObj);
 * ...
 * }
 * </pre>
 *
 * @see ProgramCaller
 *
 */
public class ServiceCaller {
    public static final Logger LOGGER = LoggerFactory.getLogger(ServiceCaller.class.getName());

    public static final String DEFAULT_SERVICES_PACKAGE = "com.telbetix.kokos.service";
    private String servicePackage = DEFAULT_SERVICES_PACKAGE;
    private final ProgramCaller programCaller;

    public ServiceCaller(ExecutionContext context, OutputStream out) {
        // The empty Fun given here is replaced by setFun at the start of each dispatch.
        programCaller = new ProgramCaller(new Fun(), context, out);
    }

    @SuppressWarnings("unchecked")
    public void dispatch(Fun fun) throws Exception {
        programCaller.setFun(fun);
        boolean javaService = true;
        Class<com.telbetix.kokos.sdk.caller.KokosService> service = null;
        try {
            // Java class names spell "£" as "ua3": B£SER_63 is class Bua3SER_63.
            service = (Class<com.telbetix.kokos.sdk.caller.KokosService>) Class.forName(servicePackage + "." + fun.getService().replace("\u00a3", "ua3"));
        } catch (ClassNotFoundException e) {
            javaService = false;
        }

        try {
            // Initialization is printed inside the try, so a failure here is also reported as a
            // message and finalization still runs.
            programCaller.getTelbetixDataStructurePrinter().printTelbetixDataStructureInitialization(programCaller.getOut(), fun);

            if (javaService) {
                Method method = service.getMethod("execute", Fun.class, ProgramCaller.class);

                Object instance = service.getDeclaredConstructor().newInstance();
                method.invoke(instance, fun, programCaller);
            } else {
                RpgleServiceCaller caller = new RpgleServiceCaller(programCaller);
                caller.dispatch(fun);
            }
        } catch (Exception e) {
            // The root cause's message is used because reflective invocation wraps the real
            // exception. The message goes to the printer through addMessage, and the exception is
            // logged but not rethrown.
            programCaller.getTelbetixDataStructurePrinter().addMessage(
                    TelbetixMessageBuilder.builder()
                            .gravity(TelbetixMessage.TelbetixMessageGravity.ERROR)
                            .mode(TelbetixMessage.TelbetixMessageMode.PN)
                            .message(ExceptionUtils.getRootCause(e).getMessage())
                            .build());
            LOGGER.error("", e);
        } finally {
            programCaller.getTelbetixDataStructurePrinter().printTelbetixDataStructureFinalization(programCaller.getOut(), fun);
        }
    }

    public void changeServicePackage(String servicePackage) {
        this.servicePackage = servicePackage;
    }
}
