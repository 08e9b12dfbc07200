/*
 * Finds the .lay file named by the key of the function's second object and turns it into a
 * TelbetixLayout. The file is searched under the SCP_LAY folder of the environment's libraries,
 * read whole, and parsed by LayoutConverter. The raw-data variant builds the same layout and wraps
 * its XML rendering in a TelbetixRawData.
 */
package com.telbetix.kokos.dsl.scplay;

import static com.telbetix.kokos.dsl.config.KokosScpConfiguration.SCP_LAY_SOURCE_PATH;

import com.telbetix.kokos.dsl.scplay.converter.LayoutConverter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixRawData;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * This interpreter reads .lay files to build TelbetixLayout objects
 */
public class ScpLayInterpreter {

    public TelbetixLayout buildLayout(Fun fun, ExecutionContext context) throws Exception {
        String scpLayName = fun.getObj2().getK();

        // A null path means no library holds SCP_LAY/<name> plus the layout extension, which is
        // reported as a plain Exception.
        Path filePath =  SourceManager.findFilePath(context.getEnv().getLibraries(), Paths.get(SCP_LAY_SOURCE_PATH, scpLayName + SourceManager.SCP_LAY_EXT));
        if (filePath == null){
            throw new Exception("Layout " + scpLayName + " not found");
        }

        //parse the lay
        return LayoutConverter.parseLayout(Files.readAllLines(filePath), fun);
    }

    public TelbetixRawData buildRawDataLayout(Fun fun, ExecutionContext context) throws Exception {
        TelbetixLayout layout = buildLayout(fun, context);
        String xml = LayoutConverter.layoutToXml(layout);
        TelbetixRawData dto = new TelbetixRawData();
        dto.setData(xml);
        return dto;
    }

}
