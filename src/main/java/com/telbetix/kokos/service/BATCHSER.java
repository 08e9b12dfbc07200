/*
 * Lists each job returned by BatchManager.getAllJobs as a table for the LST.JOB service method.
 * listJobs writes seven column headers, then one row per job whose cells carry the same codes as
 * the columns, so the headers must be written before the rows. Each row shows the job's group and
 * name and the trigger's next fire time. It also shows the user name and environment from the
 * "userInfo" entry of the job data map, the "programName" entry as text, and the "entry" map
 * serialized to JSON.
 */
package com.telbetix.kokos.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.kokos.me.batch.BatchManager;
import com.telbetix.kokos.me.batch.dto.KokosUserInfoDTO;
import com.telbetix.kokos.me.batch.dto.StringValueDTO;
import com.telbetix.kokos.me.batch.quartz.KokosJob;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.ServiceMethod;
import com.telbetix.kokos.sdk.rpgle.caller.KokosService;
import com.telbetix.kokos.sdk.util.TelbetixCellBuilder;
import com.telbetix.kokos.sdk.util.TelbetixColumnBuilder;
import com.telbetix.kokos.sdk.util.TelbetixObjectBuilder;
import com.telbetix.kokos.sdk.util.TelbetixRowBuilder;

import java.util.List;
import java.util.Map;

public class BATCHSER extends KokosService {

    /**
     * Takes no input from fun or context, so the output depends only on the jobs BatchManager
     * holds at call time.
     */
    @ServiceMethod("LST.JOB")
    public void listJobs(Fun fun, ExecutionContext context) throws Exception {
        List<KokosJob> jobs = BatchManager.getAllJobs();
        // Column codes here are the keys the row cells pass to name(), so renaming one needs the
        // matching cell renamed as well.
        writeColumn(TelbetixColumnBuilder.builder()
                .code("GROUP").text("Job Group")
                .build());
        writeColumn(TelbetixColumnBuilder.builder()
                .code("NAME")
                .text("Job Name")
                .build());
        writeColumn(TelbetixColumnBuilder.builder()
                .code("START_DATE")
                .text("Start Date")
                .build());
        writeColumn(TelbetixColumnBuilder.builder()
                .code("USER")
                .text("User")
                .build());
        writeColumn(TelbetixColumnBuilder.builder()
                .code("ENV")
                .text("Environment")
                .build());
        writeColumn(TelbetixColumnBuilder.builder()
                .code("PROGRAM_NAME")
                .text("Program Name")
                .build());
        writeColumn(TelbetixColumnBuilder.builder()
                .code("PROGRAM_ENTRY")
                .text("Program Entry")
                .build());
        // A null job list leaves a header-only table, which is the same output as an empty list.
        if(jobs != null){
            for(KokosJob job : jobs){
                // Stays empty when the job has no data map, and the PROGRAM_ENTRY cell is then
                // blank.
                String programEntryJson = "";
                if(job.getDetail().getJobDataMap() != null){
                    // The "entry" value is cast to a map of StringValueDTO without a check. If the
                    // key is missing, the map is null and Jackson writes the four-character text
                    // null, so the cell shows null rather than staying blank.
                    Map<String,StringValueDTO> entry = (Map<String,StringValueDTO>)job.getDetail().getJobDataMap().get("entry");
                    programEntryJson = new ObjectMapper().writeValueAsString(entry);
                }
                // Every cell uses an empty type and parameter, with the text in the code slot.
                // START_DATE holds the trigger's next fire time through toString, not a stored
                // start date. USER and ENV fall back to an empty string when "userInfo" is absent;
                // otherwise the value is cast to KokosUserInfoDTO. PROGRAM_NAME calls toString on
                // the "programName" entry, so each job's data map must contain that key.
                writeRow(TelbetixRowBuilder.builder()
                        .field(TelbetixCellBuilder.builder()
                                        .name("GROUP")
                                        .telbetixObject(TelbetixObjectBuilder.builder()
                                                .tpk("", "", job.getGroup())
                                                .build())
                                        .build())
                        .field(TelbetixCellBuilder.builder()
                                .name("NAME")
                                .telbetixObject(TelbetixObjectBuilder.builder()
                                        .tpk("", "", job.getName())
                                        .build())
                                .build())
                        .field(TelbetixCellBuilder.builder()
                                .name("START_DATE")
                                .telbetixObject(TelbetixObjectBuilder.builder()
                                        .tpk("", "", job.getTrigger().getNextFireTime().toString())
                                        .build())
                                .build())
                        .field(TelbetixCellBuilder.builder()
                                .name("USER")
                                .telbetixObject(TelbetixObjectBuilder.builder()
                                        .tpk("", "", (job.getDetail().getJobDataMap().get("userInfo") != null ? ((KokosUserInfoDTO)job.getDetail().getJobDataMap().get("userInfo")).getUsername() : ""))
                                        .build())
                                .build())
                        .field(TelbetixCellBuilder.builder()
                                .name("ENV")
                                .telbetixObject(TelbetixObjectBuilder.builder()
                                        .tpk("", "", (job.getDetail().getJobDataMap().get("userInfo") != null ? ((KokosUserInfoDTO)job.getDetail().getJobDataMap().get("userInfo")).getEnviroment() : ""))
                                        .build())
                                .build())
                        .field(TelbetixCellBuilder.builder()
                                .name("PROGRAM_NAME")
                                .telbetixObject(TelbetixObjectBuilder.builder()
                                        .tpk("", "", job.getDetail().getJobDataMap().get("programName").toString())
                                        .build())
                                .build())
                        .field(TelbetixCellBuilder.builder()
                                .name("PROGRAM_ENTRY")
                                .telbetixObject(TelbetixObjectBuilder.builder()
                                        .tpk("", "", programEntryJson)
                                        .build())
                                .build())
                        .build());
            }
        }
    }
}
