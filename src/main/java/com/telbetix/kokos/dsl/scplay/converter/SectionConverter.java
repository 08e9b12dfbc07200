/*
 * Converts between a .lay section statement and its XML Sez element. Parsing keeps six known
 * attributes from the quoted key-value pairs. Rendering derives Name from Pos and writes the
 * dimension under Top or Left depending on Pos's last character. It then recurses into
 * sub-sections, or writes the fields when the section has no sub-sections.
 */
package com.telbetix.kokos.dsl.scplay.converter;

import com.telbetix.kokos.sdk.model.data.LayoutSection;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.StringEscapeUtils;

import java.util.Map;

public class SectionConverter {

    /**
     * @param line: must be a single .lay section statement: ::Sez ...
     */
    public static LayoutSection parseSection(String line) {

        LayoutSection sez = new LayoutSection();

        // This follows the same rule as for fields: the line must begin exactly with the five
        // characters "::Sez".
        String lineParams = line.substring(5);

        Map<String, String> attributes = RegexManager.parseKeyValueBetweenQuotes(lineParams);
        attributes.forEach((key, value) -> {
            // Keys are matched ignoring case, and unknown keys are ignored.
            switch (key.toLowerCase()) {
                case "pos":
                    sez.setPos(value);
                    break;
                case "dim":
                    sez.setDim(value);
                    break;
                case "sty":
                    sez.setSty(value);
                    break;
                case "top":
                    sez.setTop(value);
                    break;
                case "left":
                    sez.setLeft(value);
                    break;
                case "columns":
                    sez.setColumns(value);
                    break;
            }
        });

        return sez;
    }

    /**
     * Convert a section to xml element
     */
    public static String sectionToXml(LayoutSection dto) {

        StringBuilder xml = new StringBuilder();

        xml.append("<Sez");

        // Example: Pos "2A" yields Name="S2A".
        xml.append(" Name=\"")
           .append("S").append(StringEscapeUtils.escapeXml(dto.getPos()))
           .append("\"");

        // The trailing space keeps Pos apart from the Top, Left or Dim attribute written next.
        xml.append(" Pos=\"")
           .append(StringEscapeUtils.escapeXml(dto.getPos()))
           .append("\" ");

        // Dimension
        String dim = dto.getDim() != null ? StringEscapeUtils.escapeXml(dto.getDim()) : "";
        String dimAtt = null;
        try {
            // To determine the dim attribute: a numeric last position char means Top, otherwise Left
            Integer.parseInt(String.valueOf(dto.getPos().charAt(dto.getPos().length() - 1)));
            dimAtt = "Top";
        } catch (NumberFormatException nfe) {
            dimAtt = "Left";
        }
        // The dimension is written twice, under Top or Left and as Dim, unless the section sets that
        // Top or Left itself. A missing dim becomes an empty string in both.
        String ownDimAtt = dimAtt.equals("Top") ? dto.getTop() : dto.getLeft();
        // Example: Pos "1A" with Dim "30" and no Left yields Left="30" Dim="30". With Left "5" it
        // yields Dim="30" and, further on, Left="5", so no attribute is ever written twice.
        if (ownDimAtt == null || ownDimAtt.isBlank()) {
            xml.append(dimAtt)
               .append("=\"")
               .append(dim)
               .append("\" ");
        }
        xml.append("Dim=\"")
           .append(dim)
           .append("\"");

        if (dto.getSty() != null && !dto.getSty().isBlank()) {
            xml.append(" Sty=\"")
               .append(StringEscapeUtils.escapeXml(dto.getSty()))
               .append("\"");
        }
        if (dto.getTop() != null && !dto.getTop().isBlank()) {
            xml.append(" Top=\"")
               .append(StringEscapeUtils.escapeXml(dto.getTop()))
               .append("\"");
        }
        if (dto.getLeft() != null && !dto.getLeft().isBlank()) {
            xml.append(" Left=\"")
               .append(StringEscapeUtils.escapeXml(dto.getLeft()))
               .append("\"");
        }
        if (dto.getColumns() != null && !dto.getColumns().isBlank()) {
            xml.append(" Columns=\"")
               .append(StringEscapeUtils.escapeXml(dto.getColumns()))
               .append("\"");
        }

        // Sub-sections take precedence: if a section has any, its own fields are not written into
        // the XML.
        xml.append(">");

        // Appending
        if (dto.getSections().size() > 0) {
            // Has sub sections
            dto.getSections().forEach(sez -> xml.append(SectionConverter.sectionToXml(sez)));
        } else {
            // Only fields
            dto.getFields().forEach(fld -> xml.append(FieldConverter.fieldToXml(fld)));
        }

        xml.append("</Sez>");

        return xml.toString();
    }
}
