/*
 * Jackson-mapped copy of a Fun: component, service and function names, six FunObjectDTO slots and
 * the string parameters P, INPUT, SG, G and NOTIFY. It can be built from a Fun or filled by
 * Jackson, and toString renders it as a compact text call showing only the non-empty parts.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.fun.Fun;

/**
 * Every field starts as an empty string or an empty FunObjectDTO, so fields absent from the JSON
 * keep these defaults instead of becoming null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunDTO {

    @JsonProperty("component")
    private String component = "";

    @JsonProperty("service")
    private String service = "";

    @JsonProperty("function")
    private String function = "";

    @JsonProperty("obj1")
    private FunObjectDTO obj1 = new FunObjectDTO();

    @JsonProperty("obj2")
    private FunObjectDTO obj2 = new FunObjectDTO();

    @JsonProperty("obj3")
    private FunObjectDTO obj3 = new FunObjectDTO();

    @JsonProperty("obj4")
    private FunObjectDTO obj4 = new FunObjectDTO();

    @JsonProperty("obj5")
    private FunObjectDTO obj5 = new FunObjectDTO();

    @JsonProperty("obj6")
    private FunObjectDTO obj6 = new FunObjectDTO();

    /**
     * Of the string parameters, only P and INPUT appear in toString; SG, G and NOTIFY are carried
     * in the JSON only.
     */
    @JsonProperty("P")
    private String P = "";

    @JsonProperty("INPUT")
    private String INPUT = "";

    @JsonProperty("SG")
    private String SG = "";

    @JsonProperty("G")
    private String G = "";

    @JsonProperty("NOTIFY")
    private String NOTIFY = "";

    public FunDTO() {
    }

    /**
     * Copies every field from fun and wraps each of its six objects in a new FunObjectDTO; string
     * values come over as they are, so P and INPUT must be non-null here for toString, which calls
     * isBlank on them.
     */
    public FunDTO(Fun fun) {
        this.component = fun.getComponent();
        this.service = fun.getService();
        this.function = fun.getFunction();
        this.obj1 = new FunObjectDTO(fun.getObj1());
        this.obj2 = new FunObjectDTO(fun.getObj2());
        this.obj3 = new FunObjectDTO(fun.getObj3());
        this.obj4 = new FunObjectDTO(fun.getObj4());
        this.obj5 = new FunObjectDTO(fun.getObj5());
        this.obj6 = new FunObjectDTO(fun.getObj6());
        this.P = fun.getP();
        this.INPUT = fun.getINPUT();
        this.SG = fun.getSG();
        this.G = fun.getG();
        this.NOTIFY = fun.getNOTIFY();
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public FunObjectDTO getObj1() {
        return obj1;
    }

    public void setObj1(FunObjectDTO obj1) {
        this.obj1 = obj1;
    }

    public FunObjectDTO getObj2() {
        return obj2;
    }

    public void setObj2(FunObjectDTO obj2) {
        this.obj2 = obj2;
    }

    public FunObjectDTO getObj3() {
        return obj3;
    }

    public void setObj3(FunObjectDTO obj3) {
        this.obj3 = obj3;
    }

    public FunObjectDTO getObj4() {
        return obj4;
    }

    public void setObj4(FunObjectDTO obj4) {
        this.obj4 = obj4;
    }

    public FunObjectDTO getObj5() {
        return obj5;
    }

    public void setObj5(FunObjectDTO obj5) {
        this.obj5 = obj5;
    }

    public FunObjectDTO getObj6() {
        return obj6;
    }

    public void setObj6(FunObjectDTO obj6) {
        this.obj6 = obj6;
    }

    public String getP() {
        return P;
    }

    public void setP(String p) {
        this.P = p;
    }

    public String getINPUT() {
        return INPUT;
    }

    public void setINPUT(String iNPUT) {
        this.INPUT = iNPUT;
    }

    public String getSG() {
        return SG;
    }

    public void setSG(String sG) {
        this.SG = sG;
    }

    public String getG() {
        return G;
    }

    public void setG(String g) {
        this.G = g;
    }

    public String getNOTIFY() {
        return NOTIFY;
    }

    public void setNOTIFY(String nOTIFY) {
        this.NOTIFY = nOTIFY;
    }

    @Override
    public String toString() {
        // Starts with F(component;service;function), then appends, each after a space, every
        // non-empty object as n(T;P;K), then P(...) and INPUT(...) when not blank. Example:
        // component "C", service "S", function "F", obj2 with T "CN", P "COL", K "X", P "a" and
        // blank INPUT gives "F(C;S;F) 2(CN;COL;X) P(a)".
        String baseFormat = "F(%s;%s;%s)";
        String objectsFormat = "%s(%s;%s;%s)";
        String pFormat = "P(%s)";
        String inputFormat = "INPUT(%s)";

        StringBuilder sb = new StringBuilder();

        // %s prints null fields as the text "null" rather than failing.
        sb.append(String.format(baseFormat, this.component, this.service, this.function));
        // Slots are tested in order 1 to 6 and isEmpty decides whether a slot is printed; the slot
        // number labels it, so with an empty obj1 the first printed object still shows as 2.
        if (!this.obj1.isEmpty()) {
            sb.append(" ").append(String.format(objectsFormat, "1", this.obj1.getT(), this.obj1.getP(), this.obj1.getK()));
        }
        if (!this.obj2.isEmpty()) {
            sb.append(" ").append(String.format(objectsFormat, "2", this.obj2.getT(), this.obj2.getP(), this.obj2.getK()));
        }
        if (!this.obj3.isEmpty()) {
            sb.append(" ").append(String.format(objectsFormat, "3", this.obj3.getT(), this.obj3.getP(), this.obj3.getK()));
        }
        if (!this.obj4.isEmpty()) {
            sb.append(" ").append(String.format(objectsFormat, "4", this.obj4.getT(), this.obj4.getP(), this.obj4.getK()));
        }
        if (!this.obj5.isEmpty()) {
            sb.append(" ").append(String.format(objectsFormat, "5", this.obj5.getT(), this.obj5.getP(), this.obj5.getK()));
        }
        if (!this.obj6.isEmpty()) {
            sb.append(" ").append(String.format(objectsFormat, "6", this.obj6.getT(), this.obj6.getP(), this.obj6.getK()));
        }
        // isBlank treats whitespace-only values as empty, so a P of "  " is omitted.
        if (!this.P.isBlank()) {
            sb.append(" ").append(String.format(pFormat, this.P));
        }
        if (!this.INPUT.isBlank()) {
            sb.append(" ").append(String.format(inputFormat, this.INPUT));
        }

        return sb.toString();
    }
}
