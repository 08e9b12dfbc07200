/*
 * Runs one insert, update or delete on an entity, called through an RPG-style parameter list.
 * execute reads the entity class, code and function from the ProgramEntry and stores the type,
 * parameter and code in instance fields. It then sends EXE and FCO calls to exeFunction, which
 * picks the action from the AziExe key of the £K89I_PA string. Each action opens its own
 * EntityManager and closes it when done. Errors raised inside the try are written back as a
 * message in £K89O_VA plus a TRUE flag in £K89O_35, and the same parameters are returned either
 * way.
 */
package com.telbetix.kokos.program;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.sdk.annotations.DocsDopedCopy;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.rpgle.caller.KokosProgram;
import com.telbetix.kokos.sdk.rpgle.util.RpgProgramHelper;
import com.telbetix.kokos.sdk.util.ExceptionUtils;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.rpgparser.interpreter.BooleanValue;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DocsDopedCopy(copy = "£K89", description = "Entity management", changed = false)
public class Bua3K89G extends KokosProgram {

    /**
     * Maps the AziExe codes to actions; the codes are matched as exact strings.
     */
    private enum Actions {
        INSERT("01"),
        UPDATE("02"),
        DELETE("04");

        private final String value;

        Actions(String value) {
            this.value = value;
        }

        /**
         * Scans every constant and returns the first whose code equals the input, so padded input
         * such as "01 " matches nothing and throws; execute catches that and reports its message.
         */
        public static Actions getAction(String actionValue) {
            for (Actions a : Actions.values())
                if (a.value.equals(actionValue)) return a;
            throw new IllegalArgumentException("Value not existing");
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(Bua3K89G.class.getName());

    /**
     * Set by execute before any action runs and read by delete, insert and update, so those
     * methods depend on execute having filled them for the current call.
     */
    private String entityType;
    private String entityParameter;
    private String entityCode;

    @Override
    public LinkedHashMap<String, Value> execute(LinkedHashMap<String, Value> params, ExecutionContext context) throws Exception {
        RpgProgramHelper rpgProgramHelper = getRpgProgramHelper("B£K89G");
        RpgProgramHelper.ProgramEntry programEntry = rpgProgramHelper.newProgramEntryByParams(params);

        String entityClass = programEntry.getValue("£K89I_TP").asString().getValue();
        entityCode = programEntry.getValue("£K89I_CD").asString().getValue();

        // Splits the class into a two-character type and the rest: "ARCLI" gives type "AR" and
        // parameter "CLI"; "A" gives type "A" and an empty parameter.
        entityType = entityClass.length() > 1 ? entityClass.substring(0, 2) : entityClass;
        entityParameter = entityClass.length() > 2 ? entityClass.substring(2) : "";

        try {
            // The function code is trimmed and upper-cased, so " exe" is handled like "EXE"; both
            // EXE and FCO run the same action dispatch.
            switch (programEntry.getValue("£K89I_FU").asString().getValue().trim().toUpperCase()) {
                case "EXE": exeFunction(programEntry, context); break;
                case "FCO": exeFunction(programEntry, context); break;
                default: throw new Exception("Function not implemented");
            }
        }
        catch (Exception e) {
            // The root cause's message, not the wrapper's, goes to the caller, while the full
            // exception goes only to the log.
            LOGGER.error("B£K89G exception", e);
            programEntry.setValue("£K89O_VA", new StringValue(ExceptionUtils.getRootCause(e).getMessage(), false));
            programEntry.setValue("£K89O_35", BooleanValue.Companion.getTRUE());
        }

        return programEntry.getParams();
    }

    /**
     * Takes the AziExe value from inside the brackets of the £K89I_PA string and maps it to an
     * action.
     */
    private void exeFunction(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {
        String aziExe = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(programEntry.getValue("£K89I_PA").asString().getValue(), "AziExe");
        switch (Actions.getAction(aziExe)) {
            case DELETE: delete(programEntry, context); break;
            case INSERT: insert(programEntry, context); break;
            case UPDATE: update(programEntry, context); break;
            default: throw new Exception("AziExe not supported");
        }
    }

    /**
     * Deletes by the code taken from £K89I_CD; the try-with-resources closes the manager even when
     * the delete throws.
     */
    private void delete(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {
        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            em.delete(new EntityContext(), entityCode);
        }
    }

    /**
     * InzDat holds bracketed key/value pairs, which are parsed into the attribute values of the
     * new entity.
     */
    private void insert(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {
        String inzDat = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(programEntry.getValue("£K89I_PA").asString().getValue(), "InzDat");
        Map<String, String> oavValues = RegexManager.parseKeyValueBetweenBrackets(inzDat);
        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            Entity entity = em.create(new EntityContext(), entityCode, oavValues);
            // Writes the created entity's code back into the input field, so the caller sees the
            // code the manager assigned.
            programEntry.setValue("£K89I_CD", new StringValue(entity.getCode(), false));
        }
    }

    /**
     * Same InzDat parsing as insert, but the values are applied to the existing entity named by
     * entityCode.
     */
    private void update(RpgProgramHelper.ProgramEntry programEntry, ExecutionContext context) throws Exception {
        String inzDat = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(programEntry.getValue("£K89I_PA").asString().getValue(), "InzDat");
        Map<String, String> oavValues = RegexManager.parseKeyValueBetweenBrackets(inzDat);
        try (EntityManager em = new EntityManager(context, entityType, entityParameter)) {
            em.update(new EntityContext(), entityCode, oavValues);
        }
    }
}
