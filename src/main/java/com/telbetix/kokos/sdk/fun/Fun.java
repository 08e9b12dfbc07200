/*
 * Holds the parts of a FUN string and renders them through toString. The header parts default to
 * empty strings and the six objects to fresh FunObjects. The DTO constructor copies a FunDTO,
 * wrapping each object in a new FunObject. Setters and the with-methods both change the same
 * instance. builder gives an empty Fun that a chain of with-calls then fills. toString always
 * writes the F(component;service;function) header, then only the optional parts that hold content,
 * in a fixed order.
 */
package com.telbetix.kokos.sdk.fun;

import com.telbetix.kokos.sdk.model.dto.FunDTO;

/**
 * Encapsulates a FUN string: F(component;service;function) followed by the
 * optional parts 1-6 (objects), P, INPUT, G, NOTIFY and SG, separated by spaces.
 */
public class Fun {
	private String component = "";
	private String service = "";
	private String function = "";
	private FunObject obj1 = new FunObject();
	private FunObject obj2 = new FunObject();
	private FunObject obj3 = new FunObject();
	private FunObject obj4 = new FunObject();
	private FunObject obj5 = new FunObject();
	private FunObject obj6 = new FunObject();
	private String P = "";
	private String INPUT = "";
	private String SG = "";
	private String G = "";
	private String NOTIFY = "";

	public Fun() {
	}

	/**
	 * String fields are taken as given and may be null; toString tolerates null in every part.
	 */
	public Fun(FunDTO fun) {
		this.component = fun.getComponent();
		this.service = fun.getService();
		this.function = fun.getFunction();
		this.obj1 = new FunObject(fun.getObj1());
		this.obj2 = new FunObject(fun.getObj2());
		this.obj3 = new FunObject(fun.getObj3());
		this.obj4 = new FunObject(fun.getObj4());
		this.obj5 = new FunObject(fun.getObj5());
		this.obj6 = new FunObject(fun.getObj6());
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

	public FunObject getObj1() {
		return obj1;
	}

	public void setObj1(FunObject obj1) {
		this.obj1 = obj1;
	}

	public FunObject getObj2() {
		return obj2;
	}

	public void setObj2(FunObject obj2) {
		this.obj2 = obj2;
	}

	public FunObject getObj3() {
		return obj3;
	}

	public void setObj3(FunObject obj3) {
		this.obj3 = obj3;
	}

	public FunObject getObj4() {
		return obj4;
	}

	public void setObj4(FunObject obj4) {
		this.obj4 = obj4;
	}

	public FunObject getObj5() {
		return obj5;
	}

	public void setObj5(FunObject obj5) {
		this.obj5 = obj5;
	}

	public FunObject getObj6() {
		return obj6;
	}

	public void setObj6(FunObject obj6) {
		this.obj6 = obj6;
	}

	public String getP() {
		return P;
	}

	public void setP(String p) {
		P = p;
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
		G = g;
	}

	public String getNOTIFY() {
		return NOTIFY;
	}

	public void setNOTIFY(String nOTIFY) {
		NOTIFY = nOTIFY;
	}

	/**
	 * Whitespace-only text counts as empty, so a P of "  " is left out of the string.
	 */
	private static boolean isNotEmptyOrNull(String input) {
		return input != null && input.trim().length() != 0;
	}

	@Override
	public String toString() {
		// A null header part renders as nothing but keeps its separator, so component "C", null
		// service and function "X" give "F(C;;X)".
		StringBuilder strb = new StringBuilder("F(");
		/* COMPONENT;SERVICE;FUNCTION */
		if (getComponent() != null)
			strb.append(getComponent()).append(";");
		else
			strb.append(";");
		if (getService() != null)
			strb.append(getService()).append(";");
		else
			strb.append(";");
		if (getFunction() != null)
			strb.append(getFunction()).append(")");
		else
			strb.append(")");

		// An object is written only when it is non-null and not reported empty, as its number
		// followed by its canonical form in parentheses, e.g. " 1(...)".
		if ((getObj1() != null) && !getObj1().isEmpty() ) {
			strb.append(" ").append("1").append("(").append(getObj1().getCanonicalForm()).append(")");
		}
		if ((getObj2() != null) && !getObj2().isEmpty() ) {
			strb.append(" ").append("2").append("(").append(getObj2().getCanonicalForm()).append(")");
		}
		if ((getObj3() != null) && !getObj3().isEmpty() ) {
			strb.append(" ").append("3").append("(").append(getObj3().getCanonicalForm()).append(")");
		}
		if ((getObj4() != null) && !getObj4().isEmpty() ) {
			strb.append(" ").append("4").append("(").append(getObj4().getCanonicalForm()).append(")");
		}
		if ((getObj5() != null) && !getObj5().isEmpty() ) {
			strb.append(" ").append("5").append("(").append(getObj5().getCanonicalForm()).append(")");
		}
		if ((getObj6() != null) && !getObj6().isEmpty() ) {
			strb.append(" ").append("6").append("(").append(getObj6().getCanonicalForm()).append(")");
		}
		// String parts follow the fixed order P, INPUT, G, NOTIFY, SG whatever order they were set
		// in, and are appended untrimmed. For example, header A;B;C with P "x" gives "F(A;B;C)
		// P(x)".
		if (isNotEmptyOrNull(getP())) {
			strb.append(" ").append("P").append("(").append(getP()).append(")");
		}
		if (isNotEmptyOrNull(getINPUT())) {
			strb.append(" ").append("INPUT").append("(").append(getINPUT()).append(")");
		}
		if (isNotEmptyOrNull(getG())) {
			strb.append(" ").append("G").append("(").append(getG()).append(")");
		}
		if (isNotEmptyOrNull(getNOTIFY())) {
			strb.append(" ").append("NOTIFY").append("(").append(getNOTIFY()).append(")");
		}
		if (isNotEmptyOrNull(getSG())) {
			strb.append(" ").append("SG").append("(").append(getSG()).append(")");
		}
		return strb.toString();
	}

	/**
	 * There is no separate build step: the chain mutates and returns this same Fun, so
	 * Fun.builder().withComponent("A").withP("x") is itself the result.
	 */
	public static Fun builder() {
		return new Fun();
	}

	public Fun withComponent(String component) {
		this.component = component;
		return this;
	}

	public Fun withService(String service) {
		this.service = service;
		return this;
	}

	public Fun withFunction(String function) {
		this.function = function;
		return this;
	}

	public Fun withObj1(FunObject obj1) {
		this.obj1 = obj1;
		return this;
	}

	public Fun withObj2(FunObject obj2) {
		this.obj2 = obj2;
		return this;
	}

	public Fun withObj3(FunObject obj3) {
		this.obj3 = obj3;
		return this;
	}

	public Fun withObj4(FunObject obj4) {
		this.obj4 = obj4;
		return this;
	}

	public Fun withObj5(FunObject obj5) {
		this.obj5 = obj5;
		return this;
	}

	public Fun withObj6(FunObject obj6) {
		this.obj6 = obj6;
		return this;
	}

	/**
	 * As with the setters, null or blank values are accepted here and simply leave the part out of
	 * toString.
	 */
	public Fun withINPUT(String iNPUT) {
		this.INPUT = iNPUT;
		return this;
	}

	public Fun withP(String p) {
		this.P = p;
		return this;
	}

	public Fun withSG(String SG) {
		this.SG = SG;
		return this;
	}

	public Fun withG(String G) {
		this.G = G;
		return this;
	}

	public Fun withNOTIFY(String NOTIFY) {
		this.NOTIFY = NOTIFY;
		return this;
	}
}
