/*
 * Converts between one .lay field statement and its XML Fld element, using LayoutField as the
 * go-between. Parsing reads quoted key-value pairs and copies the known keys into the matching
 * setters. Rendering writes the attributes back in a fixed order, escaping each value.
 */
package com.telbetix.kokos.dsl.scplay.converter;

import com.telbetix.kokos.sdk.model.data.LayoutField;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.StringEscapeUtils;

import java.util.Map;

public class FieldConverter {

    /**
     * @param line: must be a single .lay field statement: ::Fld ...
     */
    public static LayoutField parseField(String line){

        LayoutField fld = new LayoutField();
        // Assumes the line starts exactly with "::Fld"; those first five characters are dropped
        // and the rest is treated as attributes.
        String lineParams = line.substring(5);
        Map<String, String> attributes = RegexManager.parseKeyValueBetweenQuotes(lineParams);
        attributes.forEach((key, value) -> {
            // Keys are matched ignoring case, so NAM, Nam and nam all set the name. Any unlisted
            // key is dropped without notice, and the file key "for" fills the format property.
            switch (key.toLowerCase()){
                case "nam": fld.setNam(value);break;
                case "txt": fld.setTxt(value);break;
                case "ogg": fld.setOgg(value);break;
                case "cmp": fld.setCmp(value);break;
                case "fun": fld.setFun(value);break;
                case "ori": fld.setOri(value);break;
                case "par": fld.setPar(value);break;
                case "ext": fld.setExt(value);break;
                case "pfk": fld.setPfk(value);break;
                case "tfk": fld.setTfk(value);break;
                case "sfk": fld.setSfk(value);break;
                case "obb": fld.setObb(value);break;
                case "cio": fld.setCio(value);break;
                case "lun": fld.setLun(value);break;
                case "dec": fld.setDec(value);break;
                case "for": fld.setFormat(value);break;
            }
        });

        return fld;
    }

    /**
     * convert a field to xml element
     */
    public static String fieldToXml(LayoutField dto){

        StringBuilder xml = new StringBuilder();

        xml.append("<Fld");

        // Nam is written in every case. Every attribute after it appears only when its value is
        // non-null and not blank.
        xml.append(" Nam=\"")
                .append(StringEscapeUtils.escapeXml(dto.getNam()))
                .append("\"");
        // Example: a field with nam "F1", a blank txt and lun "10" renders as <Fld Nam="F1"
        // Lun="10" />, with the blank Txt left out.
        if (dto.getTxt() != null && !dto.getTxt().isBlank()) {
            xml.append(" Txt=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getTxt()))
                    .append("\"");
        }
        if (dto.getOgg() != null && !dto.getOgg().isBlank()) {
            xml.append(" Ogg=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getOgg()))
                    .append("\"");
        }
        if (dto.getCmp() != null && !dto.getCmp().isBlank()) {
            xml.append(" Cmp=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getCmp()))
                    .append("\"");
        }
        if (dto.getFun() != null && !dto.getFun().isBlank()) {
            xml.append(" Fun=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getFun()))
                    .append("\"");
        }
        if (dto.getOri() != null && !dto.getOri().isBlank()) {
            xml.append(" Ori=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getOri()))
                    .append("\"");
        }
        if (dto.getPar() != null && !dto.getPar().isBlank()) {
            xml.append(" Par=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getPar()))
                    .append("\"");
        }
        if (dto.getExt() != null && !dto.getExt().isBlank()) {
            xml.append(" Ext=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getExt()))
                    .append("\"");
        }
        // The three key attributes are spelled TfK, PfK and SfK in the XML. TfK is written before
        // PfK here, the reverse of their order in the parse switch.
        if (dto.getTfk() != null && !dto.getTfk().isBlank()) {
            xml.append(" TfK=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getTfk()))
                    .append("\"");
        }
        if (dto.getPfk() != null && !dto.getPfk().isBlank()) {
            xml.append(" PfK=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getPfk()))
                    .append("\"");
        }
        if (dto.getSfk() != null && !dto.getSfk().isBlank()) {
            xml.append(" SfK=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getSfk()))
                    .append("\"");
        }
        if (dto.getObb() != null && !dto.getObb().isBlank()) {
            xml.append(" Obb=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getObb()))
                    .append("\"");
        }
        if (dto.getCio() != null && !dto.getCio().isBlank()) {
            xml.append(" Cio=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getCio()))
                    .append("\"");
        }
        if (dto.getLun() != null && !dto.getLun().isBlank()) {
            xml.append(" Lun=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getLun()))
                    .append("\"");
        }
        if (dto.getDec() != null && !dto.getDec().isBlank()) {
            xml.append(" Dec=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getDec()))
                    .append("\"");
        }
        // The format property is written under the name For, the same key that parseField reads it
        // from.
        if (dto.getFormat() != null && !dto.getFormat().isBlank()) {
            xml.append(" For=\"")
                    .append(StringEscapeUtils.escapeXml(dto.getFormat()))
                    .append("\"");
        }

        // Fld is always self-closing because a field holds no child elements.
        xml.append(" />");

        return xml.toString();
    }
}
