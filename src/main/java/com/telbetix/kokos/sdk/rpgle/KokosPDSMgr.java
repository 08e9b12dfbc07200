/*
 * Fills status fields in the calling program when a program it called fails. managePDS registers
 * an onCallPgmError callback on a Jariko callback. The callback writes the failing program's name,
 * the source line, a fixed message id, the error message and the caller's parameter count into
 * named fields of the caller. The instance exists only to register that callback.
 */
package com.telbetix.kokos.sdk.rpgle;

import com.telbetix.rpgparser.execution.JarikoCallback;
import com.telbetix.rpgparser.execution.MainExecutionContext;
import com.telbetix.rpgparser.interpreter.DecimalValue;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;
import com.telbetix.rpgparser.parsing.ast.DataRefExpr;
import com.telbetix.rpgparser.parsing.ast.ExpressionsKt;

import java.math.BigDecimal;
import java.util.Stack;

import kotlin.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KokosPDSMgr {

    private static final Logger LOGGER = LoggerFactory.getLogger(KokosPDSMgr.class);

    /**
     * Each constant names a field that is looked up by name in the caller's compilation unit.
     */
    private enum PdsFields {
        PgmName("£PDSNP"),
        ErrorSpec("£PDSSI"),
        MessageId("£PDSMI"),
        MessageDescr("£PDSTX"),
        NumberOfParams("£PDSPR");

        final String fieldName;

        PdsFields(String fieldName) {
            this.fieldName = fieldName;
        }
    }

    private KokosPDSMgr(JarikoCallback jarikoCallback) {
        jarikoCallback.setOnCallPgmError((errorEvent -> {
            LOGGER.debug("Handling onCallPgmError event: {}", errorEvent);
            try {
                // Holds the relative source line as text, and stays empty when the event has no
                // source reference.
                String errorSpec = "";
                if (errorEvent.getSourceReference() != null) {
                    errorSpec += errorEvent.getSourceReference().getRelativeLine();
                }

                Stack<RpgProgram> stack = MainExecutionContext.INSTANCE.getProgramStack();
                // The top of the stack is the failing program, so the caller is the entry below
                // it. With only one program on the stack this index is -1 and the lookup throws,
                // which the catch below logs.
                RpgProgram caller = stack.get(stack.size() - 2);
                String currentPgm = MainExecutionContext.INSTANCE.getExecutionProgramName();

                setPdsField(caller, PdsFields.PgmName, new StringValue(currentPgm, false));
                setPdsField(caller, PdsFields.ErrorSpec, new StringValue(errorSpec,false ));
                setPdsField(caller, PdsFields.MessageId, new StringValue("KOKOS",false ));
                setPdsField(caller, PdsFields.MessageDescr, new StringValue(errorEvent.getError().getMessage(), false));
                // Counts the caller's own parameters.
                setPdsField(caller, PdsFields.NumberOfParams, new DecimalValue(new BigDecimal(caller.params().size())));
            } catch (Throwable t) {
                // Any failure, such as a caller lacking one of these fields, is logged and not
                // propagated. Fields assigned before the failure keep their new values.
                LOGGER.warn("Error handling onCallPgmError event", t);
            }
            return Unit.INSTANCE;
        }));
    }

    static void managePDS(JarikoCallback jarikoCallback) {
        new KokosPDSMgr(jarikoCallback);
    }

    private void setPdsField(RpgProgram caller, PdsFields pdsField, Value value) {
        // Resolves the field definition in the caller and assigns the value through the caller's
        // own interpreter core.
        DataRefExpr dataRefTo = ExpressionsKt.dataRefTo(caller.getCu().getDataOrFieldDefinition(pdsField.fieldName));
        caller.getIntepreterCore().assign(dataRefTo, value);
    }

}
