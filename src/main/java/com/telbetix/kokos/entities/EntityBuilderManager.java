/*
 * Builds a display entity from a definition and a list of slices, and builds single attribute
 * values from text. createEntity merges the slices in list order and turns each attribute value
 * into trimmed text through EntityConverterManager. It then gives each defined but unsupplied
 * attribute empty text and fills action commands from the type, parameter and code already
 * settled. createEntityOav works the other way and parses a string into a typed value.
 */
package com.telbetix.kokos.entities;

import com.telbetix.kokos.entities.converter.EntityConverterManager;
import com.telbetix.kokos.entities.model.Entity;
import com.telbetix.kokos.entities.model.EntityAction;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.entities.model.definition.ActionDefinition;
import com.telbetix.kokos.entities.model.definition.EntityDefinition;
import com.telbetix.kokos.entities.model.definition.OavDefinition;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Converts Kokos model elements to TelbeTix models objects.
 *
 */
public class EntityBuilderManager {

  public static Entity createEntity(EntityDefinition def, List<EntitySlice> slices) {
    Entity e = new Entity();
    e.setType(def.getType());
    e.setParameter(def.getParameter());

    for (EntitySlice slice : slices) {
      // Null slices are skipped, so an empty list yields only type, parameter, blank attributes,
      // actions and a null code.
      if (slice == null) continue;

      // Code and description are overwritten per slice, so the last slice carrying a non-null
      // value wins. A slice without the id OAV gives its own code.
      if (slice.getCode() != null) e.setCode(slice.getCode().trim());
      EntityOav idOav = slice.getOavs().get(def.getIdOav());
      // The id value overrides the slice's own code: slice code " A1 " with id value 42 gives code
      // "42".
      if ((idOav != null) && (idOav.getValue() != null)) {
        e.setCode(idOav.getValue().toString().trim());
      }

      EntityOav descriptionOav = slice.getOavs().get(def.getDescriptionOav());
      if ((descriptionOav != null) && (descriptionOav.getValue() != null))
        e.setDescription(descriptionOav.getValue().toString().trim());

      for (String oavKey : slice.getOavs().keySet()) {
        EntityOav oav = slice.getOavs().get(oavKey);
        Object value = oav.getValue();
        try {
          String telbetixValue = EntityConverterManager.valueToString(def.getOavs().get(oavKey), value);
          // The slice's own EntityOav is changed in place, so the caller's slices also end up
          // holding the converted text.
          oav.setValue(telbetixValue.trim());
          oav.setReadOnly(slice.getOavs().get(oavKey).isReadOnly());
          // putIfAbsent keeps the first slice's attribute for each key, the opposite of code and
          // description, where the last slice wins.
          e.getOavs().putIfAbsent(oavKey, oav);
        } catch (Exception ex) {
          throw new RuntimeException(ex);
        }
      }
    }

    // Every key the definition lists ends up present, and keys that no slice supplied get empty
    // text.
    Set<String> missingOavKeys =
        def.getOavs().keySet().stream()
            .filter(k -> !e.getOavs().keySet().contains(k))
            .collect(Collectors.toSet());

    for (String missingOavKey : missingOavKeys) {
      EntityOav oav = new EntityOav();
      oav.setType(def.getOavs().get(missingOavKey).getEntityType());
      oav.setParameter(def.getOavs().get(missingOavKey).getEntityParameter());
      oav.setValue("");
      e.getOavs().putIfAbsent(missingOavKey, oav);
    }

    for (String actionKey : def.getActions().keySet()) {
      ActionDefinition actionDef = def.getActions().get(actionKey);
      EntityAction action = new EntityAction();

      // Placeholders [T1], [P1] and [K1] in exec are replaced by type, parameter and trimmed code
      // (empty when no slice gave one).
      String exec = actionDef.getExec();
      // String.replace substitutes every occurrence, so "run [K1] [K1]" with code "42" becomes
      // "run 42 42".
      exec = exec.replace("[T1]", e.getType());
      exec = exec.replace("[P1]", e.getParameter());
      exec = exec.replace("[K1]", e.getCode() == null ? "" : e.getCode().trim());

      action.setDescription(actionDef.getDescription());
      action.setI(actionDef.getIcon());
      action.setExec(exec);
      e.getActions().put(actionKey, action);
    }

    return e;
  }

  public static EntityOav createEntityOav(OavDefinition oavDefinition, String stringValue)
      throws Exception {
    Object value = EntityConverterManager.stringToValue(oavDefinition, stringValue);

    EntityOav oav = new EntityOav();
    oav.setType(oavDefinition.getEntityType());
    oav.setParameter(oavDefinition.getEntityParameter());
    oav.setValue(value);
    oav.setReadOnly(oavDefinition.isReadOnly());

    return oav;
  }
}
