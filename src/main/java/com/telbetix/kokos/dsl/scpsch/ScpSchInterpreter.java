package com.telbetix.kokos.dsl.scpsch;

import static com.telbetix.kokos.dsl.config.KokosScpConfiguration.SCP_SCH_SOURCE_PATH;

import com.telbetix.kokos.dsl.scpsch.converter.SchedaConverter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.Environment;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixRawData;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.util.SourceManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * This interpreter reads .sch files (SCP_SCH/<name>.sch in the environment's libraries) to build
 * TelbetixSch objects, or returns their text.
 */
public class ScpSchInterpreter {

    private static final String SECTION_NAME = "Nam=\"";

    /**
     * The scheda name is the K of the fun's first object (MB;SCP_SCH;<name>).
     */
    public TelbetixSch buildScheda(Fun fun, ExecutionContext context) throws Exception {
        return SchedaConverter.parseScheda(readScpSch(fun.getObj1().getK(), context.getEnv()), fun);
    }

    /**
     * Same lookup as buildScheda, but the result is returned as the XML string in the raw data's
     * data.
     */
    public TelbetixRawData buildRawDataScheda(Fun fun, ExecutionContext context) throws Exception {
        TelbetixRawData dto = new TelbetixRawData();
        dto.setData(SchedaConverter.schedaToXml(buildScheda(fun, context)));
        return dto;
    }

    public List<String> readScpSch(String name, Environment env) throws Exception {
        Path filePath = SourceManager.findFilePath(env.getLibraries(), Paths.get(SCP_SCH_SOURCE_PATH, name + SourceManager.SCP_SCH_EXT));
        // Null means none of the environment libraries holds the file.
        if (filePath == null) {
            throw new Exception("Scheda " + name + " not found");
        }
        return Files.readAllLines(filePath);
    }

    /**
     * The lines of one named section: from the line holding Nam="<subSection>" up to the next line
     * holding Nam=" (as in SCP_SET sections), header included. Empty when no line names it.
     */
    public List<String> readSubScpSch(String name, String subSection, Environment env) throws Exception {
        List<String> section = new ArrayList<>();
        for (String line : readScpSch(name, env)) {
            if (!section.isEmpty() && line.contains(SECTION_NAME)) {
                break;
            }
            if (!section.isEmpty() || line.contains(SECTION_NAME + subSection + "\"")) {
                section.add(line);
            }
        }
        return section;
    }

}
