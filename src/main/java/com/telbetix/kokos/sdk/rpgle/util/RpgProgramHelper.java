/*
 * Wraps one RPG program found through a SystemInterface and builds ProgramEntry objects that hold
 * its call parameters by name. The program is resolved once, in the constructor. Each entry reads
 * parameter and field types from that program's compilation unit. This lets values be created
 * blank, set from strings by coercion, or read and written inside data structures. Parameters stay
 * in an insertion-ordered map, and getValues returns them in that order.
 */
package com.telbetix.kokos.sdk.rpgle.util;

import com.telbetix.rpgparser.interpreter.CoercingKt;
import com.telbetix.rpgparser.interpreter.DataStructValue;
import com.telbetix.rpgparser.interpreter.FieldDefinition;
import com.telbetix.rpgparser.interpreter.Program;
import com.telbetix.rpgparser.interpreter.ProgramParam;
import com.telbetix.rpgparser.interpreter.RpgProgram;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.SystemInterface;
import com.telbetix.rpgparser.interpreter.Type;
import com.telbetix.rpgparser.interpreter.Value;
import com.telbetix.rpgparser.interpreter.ValuesKt;
import com.telbetix.rpgparser.parsing.ast.CompilationUnit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * this is an utility object that simplify rpg program background task as:
 * <ul>
 *     <li>program lookup</li>
 *     <li>parameters manipulation</li>
 * </ul>
 */
public class RpgProgramHelper {

    private final RpgProgram rpgProgram;


    /**
     * Per-call parameter set bound to the enclosing helper's program; its type lookups go through
     * that program's compilation unit.
     */
    public class ProgramEntry {

        /**
         * Keys are parameter names; insertion order is kept, so the no-argument constructor stores
         * them in the order the program lists its params.
         */
        private final LinkedHashMap<String, Value> params;

        private ProgramEntry(final LinkedHashMap<String, Value> params) {
            // Copies the caller's map, so later puts or removes on either map do not affect the
            // other; the Value objects themselves are shared.
            this.params = new LinkedHashMap<String, Value>(params);
        }

        private ProgramEntry() {
            this.params = new LinkedHashMap<String, Value>();
            // Fills the map with one blank value per program parameter, in declaration order,
            // typed from the parameter's data definition; the fallback lambda throws
            // RuntimeException naming the parameter.
            RpgProgramHelper.this.getParams().forEach((param) -> {
                final String name = param.getName();
                final Type type = getCompilationUnit().getDataDefinition(param.getName(), () -> {
                    throw new RuntimeException("Data definition " + name + "was not found");
                }).getType();
                final Value value = ValuesKt.blank(type);
                this.params.put(name, value);
            });
        }

        public Value getValue(final String name) {
            return this.params.get(name);
        }

        /**
         * The stored parameter must be a DataStructValue or the cast throws ClassCastException;
         * the field is resolved by its own name in the compilation unit, not under dsName.
         */
        public Value getFieldValue(final String dsName, final String fieldName) {
            final DataStructValue dataStructValue = (DataStructValue) this.params.get(dsName);
            return dataStructValue.get(getFieldDefinition(fieldName));
        }

        public void setValue(final String name, final Value value) {
            this.params.put(name, value);
        }

        public void setValue(final String name, final String stringValue) {
            // Wraps the text in a StringValue and coerces it to the type declared for name, so the
            // stored value matches that definition rather than staying a plain string.
            setValue(name, CoercingKt.coerce(new StringValue(stringValue, true), getCompilationUnit().getDataDefinition(name, () -> {
                throw new RuntimeException("Data definition " + name + "was not found");
            }).getType()));
        }

        public void setFieldValue(final String dsName, final String fieldName, final Value value) {
            final DataStructValue dataStructValue = (DataStructValue) this.params.get(dsName);
            dataStructValue.set(getFieldDefinition(fieldName), value);
        }

        public void setFieldValue(final String dsName, final String fieldName, final String stringValue) {
            throw new UnsupportedOperationException("Convertion from string to DS field not supported");
        }

        public Type getType(final String name) {
            return getCompilationUnit().getDataDefinition(name, () -> {
                throw new RuntimeException("Data definition " + name + "was not found");
            }).getType();
        }

        public List<Value> getValues() {
            // Returns a fresh list in insertion order; changing the list leaves the entry
            // untouched.
            return new ArrayList<Value>(this.params.values());
        }

        public LinkedHashMap<String, Value> getParams() {
            // Returns the live map, so changes made through it alter this entry.
            return this.params;
        }

    }

    /**
     * Fails with NullPointerException when findProgram returns null and with RuntimeException when
     * the program found is not an RpgProgram.
     */
    public RpgProgramHelper(final SystemInterface systemInterface, final String pgmName) {
        //get program
        Program program = systemInterface.findProgram(pgmName);

        //exit on missing program
        Objects.requireNonNull(program, "not found definition for: " + pgmName);

        if (program instanceof RpgProgram) {
            this.rpgProgram = (RpgProgram) program;
        } else {
            throw new RuntimeException("program: " + pgmName + " must be an instance of RpgProgram");
        }

    }

    /**
     * The given map is copied, so the entry is independent of later changes to it.
     */
    public ProgramEntry newProgramEntryByParams(final LinkedHashMap<String, Value> params) {
        return new ProgramEntry(params);
    }

    public ProgramEntry newProgramEntry() {
        return new ProgramEntry();
    }

    public List<ProgramParam> getParams() {

        return this.rpgProgram.params();
    }

    private FieldDefinition getFieldDefinition(final String field) {
        // If the name resolves to something other than a FieldDefinition, the cast throws
        // ClassCastException.
        return (FieldDefinition) getCompilationUnit().getDataOrFieldDefinition(field);
    }

    private CompilationUnit getCompilationUnit() {
        return this.rpgProgram.getCu();
    }



}
