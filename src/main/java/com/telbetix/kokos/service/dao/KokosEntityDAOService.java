/*
 * Adapts six abstract data operations to FUN handlers, each found by its ServiceMethod code. Every
 * handler decodes the FUN's object code or INPUT values with ServiceEntityDAO.decodeFunValue and
 * calls the matching abstract method with a fresh EntityContext. Reads and creates then pass each
 * slice they get back to writeSlice. toSlice (FUN to slice) and writeSlice (slice to row) are the
 * only conversions, so a subclass implements the abstract methods and never handles the FUN text
 * itself.
 */
package com.telbetix.kokos.service.dao;

import com.telbetix.kokos.entities.dao.service.ServiceEntityDAO;
import com.telbetix.kokos.entities.model.EntityContext;
import com.telbetix.kokos.entities.model.EntityOav;
import com.telbetix.kokos.entities.model.EntitySlice;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.RegexManager;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The service behind a service data source of an entity: it answers the FUNs that ServiceEntityDAO
 * sends with its slices, decoding the codes and values it encoded. The EXB functions write a row
 * per slice, with a cell per OAV whose object code is the value; the FBK functions write nothing.
 */
public abstract class KokosEntityDAOService extends KokosService {

    /**
     * The id comes already decoded; a null result makes findByIdFun write no row, because
     * writeSlice skips null.
     */
    public abstract EntitySlice findById(ExecutionContext executionContext, EntityContext entityContext, String id) throws Exception;

    /**
     * ids are decoded codes in the order the FUN listed them, and the list is empty when INPUT has
     * no IDS value or an empty one.
     */
    public abstract Iterator<EntitySlice> findMany(ExecutionContext executionContext, EntityContext entityContext, List<String> ids) throws Exception;

    /**
     * Each slice the iterator yields becomes one row, in iteration order.
     */
    public abstract Iterator<EntitySlice> find(ExecutionContext executionContext, EntityContext entityContext) throws Exception;

    /**
     * The slice returned here is the one written back, not the argument, so values the
     * implementation fills in reach the caller.
     */
    public abstract EntitySlice create(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice) throws Exception;

    public abstract void update(ExecutionContext executionContext, EntityContext entityContext, EntitySlice slice) throws Exception;

    public abstract void delete(ExecutionContext executionContext, EntityContext entityContext, String id) throws Exception;

    /**
     * 1(T;P;K): the entity of code K, no row when there is none.
     */
    @ServiceMethod("FND.BID")
    public void findByIdFun(Fun fun, ExecutionContext context) throws Exception {
        // Code K of the first object is decoded before the lookup, and the single result goes to
        // writeSlice, which skips null.
        writeSlice(findById(context, new EntityContext(), ServiceEntityDAO.decodeFunValue(fun.getObj1().getK())));
    }

    /**
     * INPUT(IDS(a;b)): the entities of those codes.
     */
    @ServiceMethod("FND.MNY")
    public void findManyFun(Fun fun, ExecutionContext context) throws Exception {
        // The null-or-empty test gives an empty list rather than one empty code, since
        // "".split(";") yields one element, [""].
        String ids = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "IDS");
        // Each code between semicolons is decoded on its own: IDS(a;b) becomes the list of
        // decodeFunValue("a") and decodeFunValue("b").
        Iterator<EntitySlice> it = findMany(context, new EntityContext(), ids == null || ids.isEmpty() ? List.of()
                : Arrays.stream(ids.split(";")).map(ServiceEntityDAO::decodeFunValue).collect(Collectors.toList()));
        while (it.hasNext()) {
            writeSlice(it.next());
        }
    }

    @ServiceMethod("FND.ALL")
    public void findFun(Fun fun, ExecutionContext context) throws Exception {
        // No filter is read from the FUN, so every slice find returns is written.
        Iterator<EntitySlice> it = find(context, new EntityContext());
        while (it.hasNext()) {
            writeSlice(it.next());
        }
    }

    /**
     * 1(T;P;K) INPUT(OAV(name(value) ...)): creates the entity of code K and writes it.
     */
    @ServiceMethod("INS.NEW")
    public void createFun(Fun fun, ExecutionContext context) throws Exception {
        // The FUN is turned into a slice before create runs, and create's result, not the parsed
        // slice, is written.
        writeSlice(create(context, new EntityContext(), toSlice(fun)));
    }

    @ServiceMethod("UPD.BID")
    public void updateFun(Fun fun, ExecutionContext context) throws Exception {
        // The update's outcome writes no row.
        update(context, new EntityContext(), toSlice(fun));
    }

    @ServiceMethod("DEL.BID")
    public void deleteFun(Fun fun, ExecutionContext context) throws Exception {
        // Only code K is decoded and passed; INPUT is not read for a delete.
        delete(context, new EntityContext(), ServiceEntityDAO.decodeFunValue(fun.getObj1().getK()));
    }

    private EntitySlice toSlice(Fun fun) {
        // The slice key is decoded code K of the first object, as in findByIdFun.
        EntitySlice slice = new EntitySlice(ServiceEntityDAO.decodeFunValue(fun.getObj1().getK()));
        String oavs = RegexManager.getValueOfSpecificKeyValueBetweenBrackets(fun.getINPUT(), "OAV");
        // Each name(value) pair inside OAV(...) becomes an OAV of that name holding the decoded
        // value.
        for (Map.Entry<String, String> oav : RegexManager.parseKeyValueBetweenBrackets(oavs).entrySet()) {
            slice.getOavs().put(oav.getKey(), new EntityOav(ServiceEntityDAO.decodeFunValue(oav.getValue())));
        }
        return slice;
    }

    private void writeSlice(EntitySlice slice) throws Exception {
        // A null slice writes no row at all.
        if (slice == null) {
            return;
        }
        TelbetixRowBuilder row = TelbetixRowBuilder.builder();
        for (Map.Entry<String, EntityOav> oav : slice.getOavs().entrySet()) {
            // A null OAV value is written as an empty code rather than the text "null".
            Object value = oav.getValue().getValue();
            // The cell takes the OAV name, and its object takes the OAV's type and parameter as T
            // and P and its value as K.
            row.field(TelbetixCellBuilder.builder()
                    .name(oav.getKey())
                    .telbetixObject(TelbetixObjectBuilder.builder()
                            .tpk(oav.getValue().getType(), oav.getValue().getParameter(), value != null ? value.toString() : "")
                            .build())
                    .build());
        }
        // One row is written per slice, even when the slice has no OAVs.
        writeRow(row.build());
    }
}
