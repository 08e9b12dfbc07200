/*
 * Answers a DAT request by splitting an entity class code into a two-character type and the
 * remaining parameter. It looks up the graphic shape for that pair and writes the shape name plus
 * a "0"/"1" tooltip flag into the output structure. The static getProgramEntry overloads are the
 * client side: they build a DAT request from an OavDefinition, call the program registered as
 * KokosStandardPrograms.EntityGraphicShapeManager through a KokosService or a ProgramCaller, and
 * wrap the returned parameters. Any other function code leaves the parameters as they came in.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.entities.EntityGraphicSetupManager;
import com.telbetix.kokos.entities.dao.program.GraphicShapeEntityDAO;
import com.telbetix.kokos.entities.model.definition.OavDefinition;
import com.telbetix.kokos.sdk.annotations.DocsDopedCopy;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.rpgle.caller.ProgramCaller;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.BooleanValue;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsDopedCopy(
    copy = "£K04",
    description = "Functions on Object Classes (OG)",
    changed = false)
public class Bua3K04G extends KokosProgram {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bua3K04G.class.getName());

    private static final String DAT = "DAT"; //Dati classe

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        RpgProgramHelper rpgProgramHelper = getRpgProgramHelper("B£K04G");
        RpgProgramHelper.ProgramEntry programEntry = rpgProgramHelper.newProgramEntryByParams(params);
        // The function code is read outside the try, so a failure here goes to the caller instead
        // of raising the error indicators.
        String function = programEntry.getValue("£K04FU").asString().getValue().trim();

        try {
            if (function.equals(DAT)) {
                String entityClass = programEntry.getFieldValue("£K04DI", "£K04I_OG").asString().getValue().toUpperCase().trim();
                // Example: "CNCLI" gives type "CN" and parameter "CLI". A one-character class such
                // as "C" becomes the type on its own, with an empty parameter.
                String entityType = entityClass.length() > 1 ? entityClass.substring(0, 2) : entityClass;
                String entityParameter = entityClass.length() > 2 ? entityClass.substring(2) : "";
                GraphicShapeEntityDAO.GraphicShape shape = EntityGraphicSetupManager.getEntityGraphicShape(entityType, entityParameter);
                programEntry.setFieldValue("£K04DO", "£K04O_FG", new StringValue(shape.name(), false));
                // entityClass is already upper-cased and trimmed, so the exclusion check compares
                // normalised codes.
                programEntry.setFieldValue("£K04DO", "£K04O_TT", new StringValue(TooltipEnablingEvaluator.getFlag(entityClass), false));
            }
        } catch (Exception e) {
            // A failure in the lookup or in the field writes is logged and reported through both
            // error indicators. The params are still returned.
            LOGGER.error("B£K04G exception", e);
            programEntry.setValue("£K0435", BooleanValue.Companion.getTRUE());
            programEntry.setValue("£K0436", BooleanValue.Companion.getTRUE());
        }

        return programEntry.getParams();
    }

    private static RpgProgramHelper.ProgramEntry getProgramEntry(RpgProgramHelper programHelper, OavDefinition oavDef) {
        RpgProgramHelper.ProgramEntry entry = programHelper.newProgramEntry();
        entry.setValue("£K04FU", new StringValue(DAT,  false));
        // Type and parameter are joined back into one class code, the reverse of the split done in
        // execute.
        entry.setFieldValue("£K04DI", "£K04I_OG", new StringValue(oavDef.getEntityType() + oavDef.getEntityParameter(), false));
        return entry;
    }

    public static RpgProgramHelper.ProgramEntry getProgramEntry(KokosService kokosService, OavDefinition oavDef) throws Exception {
        RpgProgramHelper programHelper = kokosService.getRpgProgramHelper(KokosStandardPrograms.EntityGraphicShapeManager.programName());
        RpgProgramHelper.ProgramEntry entry = getProgramEntry(programHelper, oavDef);
        LinkedHashMap<String, Value> output =
            kokosService.callProgram(KokosStandardPrograms.EntityGraphicShapeManager.programName(), entry.getParams());
        // The call's output is wrapped again with the same helper, so callers can read the £K04DO
        // fields by name.
        return programHelper.newProgramEntryByParams(output);
    }

    /**
     * Same round trip as the KokosService overload, but sent through ProgramCaller.call.
     */
    public static RpgProgramHelper.ProgramEntry getProgramEntry(ProgramCaller caller, OavDefinition oavDef) throws Exception {
        RpgProgramHelper programHelper = caller.getRpgProgramHelper(KokosStandardPrograms.EntityGraphicShapeManager.programName());
        RpgProgramHelper.ProgramEntry entry = getProgramEntry(programHelper, oavDef);
        LinkedHashMap<String, Value> output =
            caller.call(KokosStandardPrograms.EntityGraphicShapeManager.programName(), entry.getParams());
        return programHelper.newProgramEntryByParams(output);
    }

    private static class TooltipEnablingEvaluator {

        static List<String> classesToExclude = Arrays.asList("", "**", "NR", "NP", "VOCOD_", "J4", "V2SI/NO");

        public static String getFlag(String entityClass) {

            // Padding to at least seven characters keeps substring(0, 6) and substring(0, 2) in
            // range for short codes. Longer codes are not truncated.
            String entityClassFilled = String.format("%-7s", entityClass);

            // Returns "0" when the whole code, its first two characters or its first six match an
            // entry. For example, "NRABC" matches "NR", "VOCOD_X" matches "VOCOD_", and an empty
            // code trims to "" and matches. Anything else, such as "CNCLI", yields "1".
            if (classesToExclude.contains(entityClassFilled.trim()) ||
                classesToExclude.contains(entityClassFilled.substring(0, 2)) ||
                classesToExclude.contains(entityClassFilled.substring(0, 6))) {
                return "0";
            } else {
                return "1";
            }
        }
    }
}
