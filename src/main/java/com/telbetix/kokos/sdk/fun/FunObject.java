package com.telbetix.kokos.sdk.fun;

import com.telbetix.kokos.sdk.model.dto.FunObjectDTO;

/**
 * An object of a FUN: type, parameter and code, written as "T;P;K".
 */
public class FunObject {
	private String t = "";
	private String p = "";
	private String k = "";

	public FunObject() {
	}

	public FunObject(FunObjectDTO obj) {
		if (obj != null) {
			this.t = obj.getT();
			this.p = obj.getP();
			this.k = obj.getK();
		}
	}

	/**
	 * Like {@link Fun#builder()}, the builder is the object itself.
	 */
	public static FunObject builder() {
		return new FunObject();
	}

	public FunObject type(String t) {
		this.t = t;
		return this;
	}

	public FunObject parameter(String p) {
		this.p = p;
		return this;
	}

	public FunObject code(String k) {
		this.k = k;
		return this;
	}

	public String getT() {
		return t;
	}

	public String getP() {
		return p;
	}

	public String getK() {
		return k;
	}

	/**
	 * True when type, parameter and code are all blank.
	 */
	public boolean isEmpty() {
		return isBlank(t) && isBlank(p) && isBlank(k);
	}

	public String getCanonicalForm() {
		return nullToEmpty(t) + ";" + nullToEmpty(p) + ";" + nullToEmpty(k);
	}

	private static boolean isBlank(String s) {
		return s == null || s.isBlank();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
