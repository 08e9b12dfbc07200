/*
 * Lists the graphical component codes, each constant holding a capitalised string value such as
 * "Btn"; fromString turns such text back into a constant.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.Arrays;

public enum TelbetixGraphComp {
    ACP("Acp"),
    AML("Aml"),
    ASD("Asd"),
    BCD("Bcd"),
    BLB("Blb"),
    BTM("Btm"),
    BTN("Btn"),
    BTO("Bto"),
    CAL("Cal"),
    CFG("Cfg"),
    CFM("Cfm"),
    CHI("Chi"),
    CHK("Chk"),
    CHL("Chl"),
    CHM("Chm"),
    CLP("Clp"),
    CMB("Cmb"),
    CML("Cml"),
    CND("Cnd"),
    DEC("Dec"),
    DRN("Drn"),
    EDT("Edt"),
    FRE("Fre"),
    RUN("Run"),
    FUP("Fup"),
    GAU("Gau"),
    GRA("Gra"),
    ICO("Ico"),
    IMG("Img"),
    INR("Inr"),
    ITX("Itx"),
    KEY("Key"),
    KNB("Knb"),
    LBL("Lbl"),
    LIK("Lik"),
    LST("Lst"),
    MDF("Mdf"),
    MEM("Mem"),
    MIB("Mib"),
    MLV("Mlv"),
    OIB("Oib"),
    PCK("Pck"),
    PGB("Pgb"),
    PWD("Pwd"),
    RAD("Rad"),
    RNG("Rng"),
    RTG("Rtg"),
    SIG("Sig"),
    SLD("Sld"),
    SPL("Spl"),
    SPN("Spn"),
    SRC("Src"),
    SWT("Swt"),
    TBL("Tbl"),
    TIM("Tim"),
    TPK("Tpk"),
    TRE("Tre"),
    TSC("Tsc"),
    TED("Ted");

    /**
     * Text that fromString compares against; fixed per constant.
     */
    private final String value;


    /**
     * Compares the input with each value ignoring case, so "btn", "BTN" and "Btn" all give BTN;
     * every value is distinct, so at most one constant matches, and unknown text or null returns
     * null instead of throwing.
     */
    public static final TelbetixGraphComp fromString(String graphComp) {
        return Arrays.stream(TelbetixGraphComp.values()).filter((s) -> {
            return s.getValue().equalsIgnoreCase(graphComp);
        }).findAny().orElse(null);
    }

    private TelbetixGraphComp(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
