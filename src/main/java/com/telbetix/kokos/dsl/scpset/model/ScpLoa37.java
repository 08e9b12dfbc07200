package com.telbetix.kokos.dsl.scpset.model;

/**
 * The setup read from SCP_SET/LOA37_<name>.set. The gateway stays null when the file has no
 * ::A37.SUPPRV line.
 */
public class ScpLoa37 {

	private Gateway gateway;

	public Gateway getGateway() {
		return gateway;
	}

	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

}
