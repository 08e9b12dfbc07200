/*
 * Parses the lines of a .lay file into a layout with a single format, adding each section to it
 * and attaching each field to the section opened most recently. Rendering wraps that format's
 * sections in a fixed UiTelbetix header and a Layout element. Both directions delegate the
 * per-statement work to SectionConverter and FieldConverter.
 */
package com.telbetix.kokos.dsl.scplay.converter;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.LayoutField;
import com.telbetix.kokos.sdk.model.data.LayoutFmt;
import com.telbetix.kokos.sdk.model.data.LayoutSection;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.util.StringEscapeUtils;

import java.util.List;

/**
 * Builds a TelbetixLayout from .lay lines and renders it as UiTelbetix XML.
 */
public class LayoutConverter {

    /**
     * These prefixes are matched against the trimmed line. Any line starting with neither of them,
     * including a blank one, is skipped.
     */
    private static final String SECTION_STMT = "::Sez";
    private static final String FIELD_STMT = "::Fld";

    /***
     * Convert a sequence strings into a DTO
     * 
     * @param lines list of line representing a lay file
     */
    public static TelbetixLayout parseLayout(List<String> lines, Fun fun) throws Exception {

        TelbetixLayout layDTO = new TelbetixLayout();
        // The function's string form later becomes the Funzione attribute, and the key of its
        // second object becomes the layout name.
        layDTO.setFun(fun.toString());
        layDTO.setName(fun.getObj2().getK());
        LayoutFmt fmtDTO = new LayoutFmt();
        layDTO.addFmt(fmtDTO);

        LayoutSection sezDTO = null;
        LayoutField fldDTO = null;
        // Fields are attached by looking up this Pos in the format, not by keeping a reference to
        // the section object.
        String lastSectionId = null;

        for (String line : lines) {
            // Sections
            if (line.trim().startsWith(SECTION_STMT)) {
                sezDTO = SectionConverter.parseSection(line);
                fmtDTO.addSection(sezDTO);
                lastSectionId = sezDTO.getPos();
                continue;
            }
            // Fields
            if (line.trim().startsWith(FIELD_STMT)) {
                fldDTO = FieldConverter.parseField(line);
                // Example: the lines ::Sez Pos="1", ::Fld Nam="A", ::Sez Pos="2", ::Fld Nam="B"
                // place A in section 1 and B in section 2.
                fmtDTO.getSectionById(lastSectionId).addField(fldDTO);
            }
        }

        return layDTO;
    }

    /***
     * Convert a TelbeTixLayout in a xml format
     */
    public static String layoutToXml(TelbetixLayout layout) {

        StringBuilder xml = new StringBuilder();

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xml.append("<UiTelbetix Testo=\"\">");

        // Funzione is the only header value taken from the layout; the other Service attributes
        // are constant strings.
        xml.append("<Service Titolo1=\"\" Titolo2=\"\" Funzione=\"");
        xml.append(StringEscapeUtils.escapeXml(layout.getFun()));
        xml.append("\" Servizio=\"LOSER_09\" ");
        xml.append("TSep=\".\" DSep=\",\" IdFun=\"0000000000000\" NumSes=\"000000\" />");

        xml.append("<Layout Scheda=\"\" Lib=\"\">");

        // Only the first format is rendered. parseLayout creates exactly one, so a layout it built
        // loses nothing here.
        layout.getFmts()
                .get(0)
                .getSections()
                .forEach(section -> xml.append(SectionConverter.sectionToXml(section)));

        xml.append("</Layout>");
        xml.append("</UiTelbetix>");

        return xml.toString();
    }
}
