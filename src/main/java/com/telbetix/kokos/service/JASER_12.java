/*
 * Returns image references for the obj1 object as tree nodes. With a blank input it writes one J4
 * IMG node whose code is a URL built from type, parameter and code. Otherwise it writes four J1
 * PATHFILE nodes with alternative file paths under the [IMG.002] and [IMG.STD] roots.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;

public class JASER_12 extends KokosService {
	/**
	 * Base prefix; type, parameter and code are appended to it as path segments, followed by
	 * ".png".
	 */
	private static final String IMG_URL = "https://public-assets.example/resources/images/img";

	@ServiceMethod("IMG.LIS")
	public void execute(Fun fun, ExecutionContext context) throws Exception {
		if (fun.getINPUT().isBlank()) {
			// Example: obj1 "AA;BB;CC" gives IMG_URL + "/AA/BB/CC.png". The values are used
			// untrimmed.
			String fileImg = IMG_URL + "/" + fun.getObj1().getT() + "/" + fun.getObj1().getP() + "/"
					+ fun.getObj1().getK() + ".png";
			writeTreeNode(
					TelbetixTreeNodeBuilder.builder().content(TelbetixObjectBuilder.builder().tpk("J4", "IMG", fileImg).build()).build(),
					false);
		} else {
			String t = fun.getObj1().getT();
			String p = fun.getObj1().getP();
			// The literal "${USER}" is replaced by the caller's username. Only the code is
			// trimmed; type and parameter are used as given.
			String k = fun.getObj1().getK().trim().equals("${USER}") ? context.getUser().getUsername()
					: fun.getObj1().getK().trim();
			// Candidates are written in a fixed order: JPG and then PNG under CN\COL, then type
			// and parameter folders under [IMG.002], then the same under [IMG.STD].
			writeTreeNode(
					TelbetixTreeNodeBuilder.builder().content(TelbetixObjectBuilder.builder().tpk("J1", "PATHFILE",
							"[IMG.002]" + "\\" + "CN" + "\\" + "COL" + "\\" + k + ".JPG").build()).build(),
					false);
			writeTreeNode(
					TelbetixTreeNodeBuilder.builder()
							.content(TelbetixObjectBuilder.builder().tpk("J1", "PATHFILE",
									"[IMG.002]" + "\\" + "CN" + "\\" + "COL" + "\\" + k + ".PNG").build())
							.build(),
					false);
			writeTreeNode(
					TelbetixTreeNodeBuilder.builder().content(TelbetixObjectBuilder.builder().tpk("J1", "PATHFILE",
							"[IMG.002]" + "\\" + t + "\\" + p + " " + "\\" + k + ".PNG").build()).build(),
					false);
			writeTreeNode(
					TelbetixTreeNodeBuilder.builder().content(TelbetixObjectBuilder.builder().tpk("J1", "PATHFILE",
							"[IMG.STD]" + "\\" + t + "\\" + p + " " + "\\" + k + ".PNG").build()).build(),
					false);
		}
	}
}
