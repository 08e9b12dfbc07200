/*
 * Mirrors a FunObject's t, p and k as JSON fields with the same single-letter names, each starting
 * as empty text. It can also report when all three are blank.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telbetix.kokos.sdk.fun.FunObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FunObjectDTO {

    @JsonProperty("t")
    private String t = "";

    @JsonProperty("p")
    private String p = "";

    @JsonProperty("k")
    private String k = "";

    public FunObjectDTO() {
    }

    public FunObjectDTO(FunObject obj) {
        this.t = obj.getT();
        this.p = obj.getP();
        this.k = obj.getK();
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    /**
     * Left out of the JSON so it is not written as an "empty" property. It is true only when all
     * three values are blank, e.g. " ", "" and "" gives true.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return t.isBlank() && p.isBlank() && k.isBlank();
    }
}
