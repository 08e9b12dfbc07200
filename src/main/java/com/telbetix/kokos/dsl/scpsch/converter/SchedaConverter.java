/*
 * Turns the lines of a scheda file into a TelbetixSch and renders that object as XML. parseScheda
 * walks the lines once, keeping the latest section so each dynamism attaches to it. parseSection
 * and parseDynamism map the pairs from the shared attributes helper. schedaToXml writes variables,
 * then sections with their dynamisms, in list order, passing every value through attribute.
 */
package com.telbetix.kokos.dsl.scpsch.converter;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.ComponentDynamism;
import com.telbetix.kokos.sdk.model.data.DynamismTarget;
import com.telbetix.kokos.sdk.model.data.SchSection;
import com.telbetix.kokos.sdk.model.data.SchVariable;
import com.telbetix.kokos.sdk.model.data.TelbetixGraphComp;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.util.RegexManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a TelbetixSch from .sch lines and renders it as UiTelbetix XML.
 * <ul>
 *     <li>{@code ::Var Nam="" Val=""} a variable the scheda starts with</li>
 *     <li>{@code ::Sez Nam="" Dim="" Tit="" Cmp="" Fun=""} a section: one component (Cmp, a
 *     TelbetixGraphComp such as Tbl) filled by a FUN</li>
 *     <li>{@code ::Dyn Evt="" Exe="" Tgt="A|B" Async="yes" Set="VAR(value) VAR2(value)"} a
 *     dynamism of the last section: on the event it runs Exe, sets the variables and refreshes the
 *     target sections</li>
 * </ul>
 * Keys are case-insensitive; other lines are ignored.
 */
public class SchedaConverter {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchedaConverter.class.getName());

    private static final String VARIABLE_STMT = "::Var";
    private static final String SECTION_STMT = "::Sez";
    private static final String DYNAMISM_STMT = "::Dyn";
    /**
     * Used both to split and to join targets, so Tgt keeps the form A|B in both directions.
     */
    private static final String LIST_SEPARATOR = "|";

    public static TelbetixSch parseScheda(List<String> lines, Fun fun) {

        TelbetixSch sch = new TelbetixSch();
        sch.setFun(fun.toString());
        // The name comes from the fun, not from the file's lines.
        sch.setName(fun.getObj1().getK());

        SchSection section = null;
        for (String rawLine : lines) {
            // Indented statements still match after trimming, but startsWith is case-sensitive, so
            // a line starting ::var is ignored.
            String line = rawLine.trim();
            if (line.startsWith(VARIABLE_STMT)) {
                Map<String, String> attributes = attributes(line, VARIABLE_STMT);
                // A missing Nam or Val gives a null name or value.
                sch.getVariables().add(new SchVariable(attributes.get("nam"), attributes.get("val")));
            } else if (line.startsWith(SECTION_STMT)) {
                // Each ::Sez becomes the section that later ::Dyn lines join, until the next
                // ::Sez.
                section = parseSection(line);
                sch.getSections().add(section);
            } else if (line.startsWith(DYNAMISM_STMT)) {
                // A dynamism belongs to the section above it.
                if (section == null) {
                    // Such a line is logged and dropped; parsing goes on.
                    LOGGER.warn("::Dyn before any ::Sez ignored");
                } else {
                    section.getDynamisms().add(parseDynamism(line));
                }
            }
        }

        return sch;
    }

    private static SchSection parseSection(String line) {
        SchSection section = new SchSection();
        // Keys arrive lower-cased, so Nam, NAM and nam all reach the "nam" case.
        attributes(line, SECTION_STMT).forEach((key, value) -> {
            switch (key) {
                case "nam": section.setName(value);break;
                case "dim": section.setDim(value);break;
                case "tit": section.setTitle(value);break;
                case "cmp": section.setComp(TelbetixGraphComp.fromString(value));break;
                case "fun": section.setFun(value);break;
                default: LOGGER.warn("Attribute " + key + " in ::Sez not handled yet");
            }
        });
        return section;
    }

    private static ComponentDynamism parseDynamism(String line) {
        ComponentDynamism dynamism = new ComponentDynamism();
        // Starting with empty lists lets a dynamism without Tgt or Set still render and be added
        // to.
        dynamism.setTargets(new ArrayList<>());
        dynamism.setVariables(new ArrayList<>());
        attributes(line, DYNAMISM_STMT).forEach((key, value) -> {
            switch (key) {
                case "evt": dynamism.setEvent(value);break;
                case "exe": dynamism.setExec(value);break;
                // Any value but yes, in any case, leaves async false: Async="YES" gives true,
                // Async="no" false.
                case "async": dynamism.setAsync(value.equalsIgnoreCase("yes"));break;
                case "tgt":
                    // The separator is escaped because split takes a regex; Tgt="A| |B" splits
                    // into "A", " ", "B", and the blank one is skipped.
                    for (String target : value.split("\\" + LIST_SEPARATOR)) {
                        if (!target.isBlank()) dynamism.getTargets().add(new DynamismTarget(target.trim()));
                    }
                    break;
                case "set":
                    RegexManager.parseKeyValueBetweenBrackets(value)
                            .forEach((name, val) -> dynamism.getVariables().add(new SchVariable(name, val)));
                    break;
                default: LOGGER.warn("Attribute " + key + " in ::Dyn not handled yet");
            }
        });
        return dynamism;
    }

    /**
     * The Key="value" pairs after the statement, with the keys in lower case.
     */
    private static Map<String, String> attributes(String line, String statement) {
        // The statement word is cut off before parsing; keys differing only in case collapse into
        // one, and the merge keeps the later value instead of throwing.
        return RegexManager.parseKeyValueBetweenQuotes(line.substring(statement.length())).entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().toLowerCase(), Map.Entry::getValue, (a, b) -> b));
    }

    /**
     * Convert a TelbetixSch in a xml format
     */
    public static String schedaToXml(TelbetixSch sch) {

        StringBuilder xml = new StringBuilder();

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<UiTelbetix Testo=\"\">");
        xml.append("<Service Titolo1=\"\" Titolo2=\"\"");
        // Only Funzione varies; the other Service attributes are fixed text.
        attribute(xml, "Funzione", sch.getFun());
        xml.append(" Servizio=\"JATRE_18C\" TSep=\".\" DSep=\",\" IdFun=\"0000000000000\" NumSes=\"000000\" />");

        xml.append("<Scheda");
        attribute(xml, "Nam", sch.getName());
        xml.append(">");
        sch.getVariables().forEach(variable -> {
            xml.append("<Var");
            attribute(xml, "Nam", variable.getName());
            attribute(xml, "Val", variable.getValue());
            xml.append(" />");
        });
        for (SchSection section : sch.getSections()) {
            xml.append("<Sez");
            attribute(xml, "Nam", section.getName());
            attribute(xml, "Dim", section.getDim());
            attribute(xml, "Tit", section.getTitle());
            // A section without a component omits Cmp instead of writing null.
            attribute(xml, "Cmp", section.getComp() != null ? section.getComp().getValue() : null);
            attribute(xml, "Fun", section.getFun());
            xml.append(">");
            for (ComponentDynamism dynamism : section.getDynamisms()) {
                xml.append("<Dyn");
                attribute(xml, "Evt", dynamism.getEvent());
                attribute(xml, "Exe", dynamism.getExec());
                // An empty target list joins to "", which attribute then drops.
                attribute(xml, "Tgt", dynamism.getTargets().stream().map(DynamismTarget::getName)
                        .collect(Collectors.joining(LIST_SEPARATOR)));
                // Written only when true, matching parseDynamism, which reads anything but yes as
                // false.
                attribute(xml, "Async", dynamism.isAsync() ? "yes" : null);
                attribute(xml, "Set", dynamism.getVariables().stream()
                        .map(variable -> variable.getName() + "(" + variable.getValue() + ")")
                        .collect(Collectors.joining(" ")));
                xml.append(" />");
            }
            xml.append("</Sez>");
        }
        xml.append("</Scheda>");
        xml.append("</UiTelbetix>");

        return xml.toString();
    }

    /**
     * Appends Key="value" when the value is not blank, escaped for an XML attribute.
     */
    private static void attribute(StringBuilder xml, String key, String value) {
        if (value != null && !value.isBlank()) {
            // & is replaced first so the entities added next are not escaped again; a<b & "c"
            // becomes a&lt;b &amp; &quot;c&quot;.
            xml.append(" ").append(key).append("=\"")
               .append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"))
               .append("\"");
        }
    }
}
