/*
 * Runs a service that has no Java class as an RPG program named after fun.getService().
 * buildEntryValues packs the Fun's component, service, function, six objects, P value and INPUT
 * into one data structure. That structure is passed as the single entry parameter "£UIBDS". No
 * result callback is given, so nothing is read back here.
 */
package com.telbetix.kokos.sdk.rpgle.caller;

import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.rpgle.JarikoCaller;
import com.telbetix.kokos.sdk.rpgle.util.DataStructValueFactory;
import com.telbetix.rpgparser.interpreter.DataStructValue;
import com.telbetix.rpgparser.interpreter.StringType;
import com.telbetix.rpgparser.interpreter.StringValue;
import com.telbetix.rpgparser.interpreter.UnlimitedStringType;
import com.telbetix.rpgparser.interpreter.UnlimitedStringValue;
import com.telbetix.rpgparser.interpreter.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class RpgleServiceCaller {
    private final ProgramCaller programCaller;

    public RpgleServiceCaller(ProgramCaller programCaller) {
        this.programCaller = programCaller;
    }

    public void dispatch(Fun fun) throws Exception {
        JarikoCaller rpgleCaller = new JarikoCaller();
        rpgleCaller.call(fun.getService(), buildEntryValues(fun), programCaller, null);
    }

    private Map<String, Value> buildEntryValues(Fun funObj) throws Exception {

        // Each field starts where the previous one ends, so the offsets form one run without gaps
        // from 0 to 9000448, and moving or resizing a field means shifting every offset after it.
        DataStructValueFactory factory = DataStructValueFactory.createFactory(10);
        // Only the component uses a fixed-length StringType, 10 long; every later field is an
        // unlimited string.
        factory.addField("\u00a3UIBPG", new StringType(10, false), new StringValue(funObj.getComponent(), false), 0, 10);
        factory.addField("\u00a3UIBFU", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getService()), 10, 20);
        factory.addField("\u00a3UIBME", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getFunction()), 20, 30);
        // Each object fills three fields of 2, 10 and 15 positions taken from its T, P and K, 27
        // in all: object 1 runs 30..57, object 2 runs 57..84 and object 3 runs 84..111. getObj1
        // through getObj6 must return non-null objects, or these chained getters throw
        // NullPointerException.
        factory.addField("\u00a3UIBT1", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj1().getT()), 30, 32);
        factory.addField("\u00a3UIBP1", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj1().getP()), 32, 42);
        factory.addField("\u00a3UIBK1", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj1().getK()), 42, 57);
        factory.addField("\u00a3UIBT2", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj2().getT()), 57, 59);
        factory.addField("\u00a3UIBP2", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj2().getP()), 59, 69);
        factory.addField("\u00a3UIBK2", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj2().getK()), 69, 84);
        factory.addField("\u00a3UIBT3", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj3().getT()), 84, 86);
        factory.addField("\u00a3UIBP3", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj3().getP()), 86, 96);
        factory.addField("\u00a3UIBK3", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj3().getK()), 96, 111);
        // The P value sits between objects 3 and 4 and takes 256 positions (111..367), so objects
        // 4 to 6 start at 367, 394 and 421.
        factory.addField("\u00a3UIBPA", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getP()), 111, 367);
        factory.addField("\u00a3UIBT4", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj4().getT()), 367, 369);
        factory.addField("\u00a3UIBP4", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj4().getP()), 369, 379);
        factory.addField("\u00a3UIBK4", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj4().getK()), 379, 394);
        factory.addField("\u00a3UIBT5", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj5().getT()), 394, 396);
        factory.addField("\u00a3UIBP5", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj5().getP()), 396, 406);
        factory.addField("\u00a3UIBK5", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj5().getK()), 406, 421);
        factory.addField("\u00a3UIBT6", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj6().getT()), 421, 423);
        factory.addField("\u00a3UIBP6", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj6().getP()), 423, 433);
        factory.addField("\u00a3UIBK6", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getObj6().getK()), 433, 448);
        // INPUT comes last and spans 9,000,000 positions (448..9000448).
        factory.addField("\u00a3UIBD1", UnlimitedStringType.INSTANCE, new UnlimitedStringValue(funObj.getINPUT()), 448, 9000448);
        DataStructValue dataStructIn = factory.getDataStructValue();

        Map<String, Value> entry = new LinkedHashMap<>();
        entry.put("\u00a3UIBDS", dataStructIn);
        return entry;
    }
}
