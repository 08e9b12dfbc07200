package com.telbetix.kokos.dsl.scpset.model;

/**
 * The setup read from SCP_SET/LOA38_<name>.set. The gateway stays null when the file has no
 * ::A38.SUPPRV line.
 */
public class ScpLoa38 {

	private Gateway gateway;

	public Gateway getGateway() {
		return gateway;
	}

	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

}
