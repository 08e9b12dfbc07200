/*
 * Mutable bean of sixteen string properties for one field of a layout section; each value is
 * stored and returned as given, with no parsing or checks, and LayoutSection.addField appends
 * instances to a section's list.
 */
package com.telbetix.kokos.sdk.model.data;

public class LayoutField {

    /**
     * All sixteen start null and stay null unless their setter runs; no value is ever converted to
     * a number or another type here.
     */
    private String nam;
    private String txt;
    private String ogg;
    private String cmp;
    /**
     * fun and ori, like the rest, are bare strings; nothing here turns fun into a FunObject or
     * parses it.
     */
    private String fun;
    private String ori;
    private String par;
    private String ext;
    private String pfk;
    private String tfk;
    private String sfk;
    private String obb;
    private String cio;
    private String lun;
    private String dec;
    private String format;

    /**
     * Lets an instance be created empty and then filled property by property through the setters.
     */
    public LayoutField() {
    }

    public String getNam() {
        return nam;
    }

    /**
     * Each setter replaces the value and accepts null, which clears the property again.
     */
    public void setNam(String nam) {
        this.nam = nam;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getOgg() {
        return ogg;
    }

    public void setOgg(String ogg) {
        this.ogg = ogg;
    }

    public String getCmp() {
        return cmp;
    }

    public void setCmp(String cmp) {
        this.cmp = cmp;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getOri() {
        return ori;
    }

    public void setOri(String ori) {
        this.ori = ori;
    }

    public String getPar() {
        return par;
    }

    public void setPar(String par) {
        this.par = par;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getPfk() {
        return pfk;
    }

    public void setPfk(String pfk) {
        this.pfk = pfk;
    }

    public String getTfk() {
        return tfk;
    }

    public void setTfk(String tfk) {
        this.tfk = tfk;
    }

    public String getSfk() {
        return sfk;
    }

    public void setSfk(String sfk) {
        this.sfk = sfk;
    }

    public String getObb() {
        return obb;
    }

    public void setObb(String obb) {
        this.obb = obb;
    }

    public String getCio() {
        return cio;
    }

    public void setCio(String cio) {
        this.cio = cio;
    }

    public String getLun() {
        return lun;
    }

    public void setLun(String lun) {
        this.lun = lun;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    /**
     * Returns the string held, or null if setFormat was never called; the other fifteen getters
     * behave the same way.
     */
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
