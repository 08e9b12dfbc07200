package com.telbetix.kokos.dsl.scpset.model;

/**
 * The gateway of a LOA37/LOA38 setup: the URL the programs POST to, and whether it is on.
 */
public class Gateway {

	private String adress;
	private boolean active;

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
