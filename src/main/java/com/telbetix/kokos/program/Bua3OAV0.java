/*
 * Reads one attribute of an entity and returns it through an RPG-style parameter list. execute
 * accepts only the ATT function and, for method VTS, calls attVts. attVts loads the entity by
 * type, parameter and code and copies the chosen attribute's type, parameter and value into
 * several output fields. £OAV35 is set to "0" on success. Any exception sets it to "1" and clears
 * £OAVOV.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.sdk.annotations.DocsDopedCopy;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsDopedCopy(copy = "£OAV", description = "Functions on object/attribute/value", changed = false)
public class Bua3OAV0 extends KokosProgram {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bua3OAV0.class.getName());

    // functions
    private static final String ATT = "ATT";

    // methods
    private static final String VTS = "VTS";

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        RpgProgramHelper rpgProgramHelper = getRpgProgramHelper("B£OAV0");

        RpgProgramHelper.ProgramEntry programEntry = rpgProgramHelper.newProgramEntryByParams(params);

        String function = programEntry.getValue("£OAVFU").asString().getValue().trim();
        String method = programEntry.getValue("£OAVME").asString().getValue().trim();

        try {
            // A function other than ATT ends in the catch below; ATT with any method other than
            // VTS does nothing, so £OAV35 keeps the value the caller passed in.
            if (!function.equals(ATT)) throw new Exception("Function not implemented");
            if (method.equals(VTS)) attVts(programEntry, context);
        }
        catch (Exception e) {
            // Only £OAV35 and £OAVOV are reset here, so output fields that attVts set before
            // failing keep their new values.
            LOGGER.error("B£OAV0 exception", e);
            programEntry.setValue("£OAV35", new StringValue("1", false));
            programEntry.setValue("£OAVOV", new StringValue("", false));
        }

        return programEntry.getParams();
    }

    /**
     * All four inputs are trimmed, so fixed-length fields padded with blanks still match stored
     * codes and attribute keys.
     */
    public void attVts(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {
        String entityType = programEntry.getValue("£OAVT1").asString().getValue().trim();
        String entityParameter = programEntry.getValue("£OAVP1").asString().getValue().trim();
        String entityCode = programEntry.getValue("£OAVC1").asString().getValue().trim();
        String oavKey = programEntry.getValue("£OAVAT").asString().getValue().trim();

        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            Entity entity = em.findById(new EntityContext(), entityCode);
            // A key missing from the entity's attribute map gives null, which becomes an exception
            // and so the "1" error flag in execute.
            EntityOav oav = entity.getOavs().get(oavKey);
            if (oav == null) throw new Exception("Oav not found");

            programEntry.setValue("£OAVOT", new StringValue(oav.getType(), false));
            programEntry.setValue("£OAVOP", new StringValue(oav.getParameter(), false));
            // The same value string is returned three times: in £OAVCT, in £OAVOV and in the
            // £OAVO_VAES subfield of £OAVDO.
            programEntry.setValue("£OAVCT", new StringValue(oav.getValue().toString(), false));
            programEntry.setValue("£OAVOV", new StringValue(oav.getValue().toString(), false));
            programEntry.setFieldValue("£OAVDO", "£OAVO_VAES", new StringValue(oav.getValue().toString(), false));
            // The success flag is written last, so it is set only after every output field has
            // been filled.
            programEntry.setValue("£OAV35", new StringValue("0", false));
        }
    }
}
