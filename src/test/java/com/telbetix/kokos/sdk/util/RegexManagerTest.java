/*
 * Checks the RegexManager parsers that services read their input with: bracketed Key(value) lists,
 * quoted Key="value" attributes, pipe-separated object lists and &-prefixed variable names. It
 * also checks that ITelbetixVariableManager replaces each variable only as a whole key. The
 * manager is built as an anonymous subclass whose entity and cache lookups answer empty strings,
 * so only values from the FUN's P field take part.
 */
package com.telbetix.kokos.sdk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.variable.ITelbetixVariableManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The FUN and SCP notations the services read their input from.
 */
class RegexManagerTest {

    @Test
    void bracketsKeepNestedValuesAndOrder() {
        Map<String, String> values = RegexManager.parseKeyValueBetweenBrackets("Fu(NEW) InzDat(A(1) B(2)) Empty()");
        // Keys come back in input order, and InzDat keeps its inner brackets: its value ends at
        // the bracket that matches its own opening one.
        assertEquals(List.of("Fu", "InzDat", "Empty"), List.copyOf(values.keySet()));
        assertEquals("A(1) B(2)", values.get("InzDat"));
        // Empty brackets give an empty string, an empty input an empty map, and an absent key
        // null.
        assertEquals("", values.get("Empty"));
        assertTrue(RegexManager.parseKeyValueBetweenBrackets("").isEmpty());
        assertNull(RegexManager.getValueOfSpecificKeyValueBetweenBrackets("A(1)", "B"));
    }

    @Test
    void quotedAttributesAndObjectLists() {
        Map<String, String> attributes = RegexManager.parseKeyValueBetweenQuotes(" Nam=\"&PA.X\" Txt=\"a b\"");
        assertEquals("&PA.X", attributes.get("Nam"));
        assertEquals("a b", attributes.get("Txt"));

        // | separates objects and ; separates type, parameter and code; an empty parameter
        // survives in the canonical form OG;;ACQ.
        List<FunObject> objects = RegexManager.parseTPKList("CN;CLI;001|OG;;ACQ");
        assertEquals("CN;CLI;001", objects.get(0).getCanonicalForm());
        assertEquals("OG;;ACQ", objects.get(1).getCanonicalForm());
    }

    @Test
    void variablesAreFoundByPrefix() throws Exception {
        Map<String, ?> variables = RegexManager.parseTelbetixVariableExpression("Nam=\"&PA.X\" &OG.CO-&G00.KEY &XX.Y");
        // &XX.Y is not listed because only these prefixes count, and the closing quote and the
        // hyphen end a name, so &OG.CO and &G00.KEY are found apart.
        assertEquals(List.of("&PA.X", "&OG.CO", "&G00.KEY"), List.copyOf(variables.keySet()));

        // a key that starts another one is replaced as a whole key only
        Fun fun = new Fun();
        fun.setP("A(x) A1(y)");
        ITelbetixVariableManager manager = new ITelbetixVariableManager(fun, new ExecutionContext()) {
            @Override
            public String resolveFromEntityOav(ExecutionContext context, String type, String parameter, String code, String oav) {
                return "";
            }

            @Override
            public String resolveFromCache(ExecutionContext context, String key) {
                return "";
            }
        };
        // With P holding A(x) and A1(y) the result is x-y; replacing &PA.A inside &PA.A1 would
        // have given x-x1 instead.
        assertEquals("x-y", manager.resolve("&PA.A-&PA.A1"));
    }
}
