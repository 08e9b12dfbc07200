/*
 * Lists the actions of the entity named by obj1 as tree nodes. An EntityManager opened for the
 * type and parameter loads the entity by its code. Each action becomes one node carrying the
 * entity's own type, parameter and code, plus the action's exec, description and i value.
 */
package com.telbetix.kokos.service;

import com.telbetix.kokos.entities.EntityManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityAction;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.sdk.annotations.DocsServiceMethod;
import com.telbetix.kokos.sdk.annotations.DocsServiceParam;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixTreeNodeBuilder;

public class JATRE_06C extends KokosService {

	@ServiceMethod("")
	@DocsServiceMethod(
			component = "TRE",
			function = "",
			description = "Returns the list of Entity actions",
			obj1 = {@DocsServiceParam(
					param = "[T1];[P1];[K1]",
					description = "The entity t,p,k",
					optional = false
			)}
	)
	public void getActions(Fun fun, ExecutionContext context) throws Exception {
		String t = fun.getObj1().getT();
		String p = fun.getObj1().getP();
		String k = fun.getObj1().getK();
		// try-with-resources closes the manager even when the lookup or the node writing throws.
		try (EntityManager em = new EntityManager(context, t, p)) {
			Entity entity = em.findById(new EntityContext(), k);
			// Nodes follow the iteration order of the actions map. Every node reuses the entity's
			// type, parameter and code, so actions differ only by exec, description and i.
			for (String actionKey : entity.getActions().keySet()) {
				EntityAction entityAction = entity.getActions().get(actionKey);
				writeTreeNode(
					TelbetixTreeNodeBuilder.builder().content(
						TelbetixObjectBuilder.builder()
							.tpk(t, p, k)
							.exec(entityAction.getExec())
							.value(entityAction.getDescription())
							.i(entityAction.getI()).build()).build(), 
							false);
			}
		}
	}
	
	@ServiceMethod("FUN.SWI")
	public void funSwi(Fun fun, ExecutionContext context) throws Exception {
		
	}
	
	@ServiceMethod("FUN.SWF")
	public void funSwf(Fun fun, ExecutionContext context) throws Exception {
		
	}
	
	@ServiceMethod("FUN.SWK")
	public void funSwk(Fun fun, ExecutionContext context) throws Exception {
		
	}
}
