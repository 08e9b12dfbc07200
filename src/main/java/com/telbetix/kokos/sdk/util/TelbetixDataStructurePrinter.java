package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.DebugInfo;
import com.telbetix.kokos.sdk.model.data.TelbetixColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructureType;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.data.TelbetixRow;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.model.data.TelbetixTreeNode;
import com.telbetix.kokos.sdk.model.data.TelbetixUIPopup;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams one JSON object to an OutputStream. Initialization opens it, the print methods append
 * keyed arrays, and finalization closes it. The flags hold state for a single output, so use one
 * instance per stream.
 */
public class TelbetixDataStructurePrinter {
    private Instant initialTimestamp;

    /**
     * Records which array is currently open, so the next print knows whether to close it with "]"
     * before opening its own.
     */
    private enum DATA_TYPE {
        COLUMN,
        ROW,
        NODE,
        MESSAGE,
        RAW_DATA,
        UIPOPUP,
        SCH, RAW_DATA_CONTENT
    }

    // collected while printing; added messages are written on finalization
    private List<TelbetixMessage> messages = new ArrayList<TelbetixMessage>();
    private List<TelbetixColumn> columns = new ArrayList<TelbetixColumn>();

    /**
     * When true, the next element of the open array is written without a leading comma.
     */
    private boolean firstElement = true;
    private DATA_TYPE lastElementWritten;
    private boolean isInitializationWritten = false;
    private boolean isFinalizationWritten = false;
    private boolean isColumnWritten = false;
    private boolean isRowWritten = false;
    private boolean isNodeWritten = false;

    public TelbetixDataStructurePrinter() {

    }

    public void printTelbetixDataStructureInitialization(OutputStream out, Fun fun) throws Exception {

        // Runs once per instance; later calls write nothing.
        if (!isInitializationWritten) {

            //set start timestamp
            initialTimestamp = Instant.now();

            //decode DS type
            TelbetixDataStructureType type = TelbetixDataStructureType.getFromCode(fun.getComponent());
            // SCH and LAY write only "{". Their content comes from printTelbetixSch or
            // printTelbetixLayout without a leading comma, so it must come first.
            switch (type) {

                case EXB:
                    out.write(utf8Encode("{"));
                    out.write(utf8Encode("\"type\": \"TelbetixTable\""));
                    break;

                case TRE:
                    out.write(utf8Encode("{"));
                    out.write(utf8Encode("\"type\": \"TelbetixTreeNode\""));
                    break;

                case FBK:
                    out.write(utf8Encode("{"));
                    out.write(utf8Encode("\"type\": \"FBKData\""));
                    break;

                case SCH:
                case LAY:
                    out.write(utf8Encode("{"));
                    break;

                case EXD:
                case HTM:
                case EDT:
                case CDE:
                    out.write(utf8Encode("{"));
                    out.write(utf8Encode("\"type\": \"RawData\""));
                    break;
                default:
                    break;
            }
            out.flush();
            isInitializationWritten = true;
        }

    }

    public void printTelbetixDataStructureFinalization(OutputStream out, Fun fun) throws Exception {

        if (!isFinalizationWritten) {

            //decode DS type
            TelbetixDataStructureType type = TelbetixDataStructureType.getFromCode(fun.getComponent());
            switch (type) {

                case EXB:

                    //close base element
                    if ((lastElementWritten != null) && (!lastElementWritten.equals(DATA_TYPE.UIPOPUP))) {
                        out.write(utf8Encode("]"));
                    }

                    //add columns in any case (empty if not exist or with items)
                    if (isColumnWritten == false) {
                        out.write(utf8Encode(",\"columns\":[]"));
                    }

                    //add rows in any case (empty if not exist or with items)
                    if (isRowWritten == false) {
                        out.write(utf8Encode(",\"rows\":[]"));
                    }

                    // add messages
                    printMessageClosure(out);

                    break;

                case TRE:

                    //close base element
                    if ((lastElementWritten != null) && (!lastElementWritten.equals(DATA_TYPE.UIPOPUP))) {
                        out.write(utf8Encode("]"));
                    }

                    //add node in any case (empty if not exist or with items)
                    if (isNodeWritten == false) {
                        out.write(utf8Encode(",\"children\":[]"));
                    }

                    // add messages
                    printMessageClosure(out);

                    break;

                case FBK:

                    //close messages array
                    if ((lastElementWritten != null) && (!lastElementWritten.equals(DATA_TYPE.UIPOPUP))) {
                        out.write(utf8Encode("]"));
                    }

                    // add messages
                    printMessageClosure(out);

                    break;

                case EXD:
                case HTM:
                case EDT:
                case CDE:

                    //close base element
                    if ((lastElementWritten != null) && (lastElementWritten.equals(DATA_TYPE.MESSAGE))) {
                        out.write(utf8Encode("]"));
                    }

                    // add messages
                    printMessageClosure(out);

                    break;

                case LAY:
                default:
                    break;
            }

            //set end timestamp
            Instant finalTimestamp = Instant.now();

            //print debugInfo
            DebugInfo debugInfo = new DebugInfo();
            // initialTimestamp is set only by initialization. Finalizing without it throws
            // NullPointerException.
            debugInfo.setInitialTimestamp(initialTimestamp.toString());
            debugInfo.setFinalTimestamp(finalTimestamp.toString());
            // For example, a start at 10:00:00.000Z and an end at 10:00:00.250Z give 250.
            debugInfo.setExecutionTime_ms(initialTimestamp.until(finalTimestamp, ChronoUnit.MILLIS));
            out.write(utf8Encode(",\"debugInfo\": "));
            out.write(new ObjectMapper().writeValueAsBytes(debugInfo));

            //close basic json envelope
            out.write(utf8Encode("}"));

            out.flush();
            isFinalizationWritten = true;
        }
    }

    //tree node
    public void printTelbetixTreeNode(OutputStream out, TelbetixTreeNode node, boolean hasChildren) throws Exception {

        ObjectMapper mapper = new ObjectMapper();

        //close previous array if exists and lastElementWritten is different from NODE
        if (lastElementWritten != null) {
            // Moving from another array closes it and opens "children". Consecutive nodes stay in
            // the same array.
            if (lastElementWritten.compareTo(DATA_TYPE.NODE) != 0) {
                out.write(utf8Encode("]"));
                out.write(utf8Encode(",\"children\": ["));
                firstElement = true;
            }
        } else {
            out.write(utf8Encode(",\"children\": ["));
            firstElement = true;
        }

        //leaf node
        if (!hasChildren) {

            if (!firstElement) {
                out.write(utf8Encode(","));
            }
            out.write(mapper.writeValueAsBytes(node));

            firstElement = false;

        } else {

            if (!firstElement) {
                out.write(utf8Encode(","));
            }
            // A node with children is left open with an open children array. Nodes printed next
            // become its children until printClosingOfTelbetixTreeNodeChildren writes "]}".
            out.write(utf8Encode("{"));
            out.write(utf8Encode("\"content\": "));
            out.write(node.getContent() != null ? mapper.writeValueAsBytes(node.getContent()) : utf8Encode("{}"));
            out.write(utf8Encode(","));
            out.write(utf8Encode("\"row\": "));
            out.write(node.getRow() != null ? mapper.writeValueAsBytes(node.getRow()) : utf8Encode("{}"));
            out.write(utf8Encode(","));
            out.write(utf8Encode("\"children\": ["));

            // The first child must get no leading comma.
            firstElement = true;
        }

        out.flush();
        lastElementWritten = DATA_TYPE.NODE;
        isNodeWritten = true;

    }

    public void printClosingOfTelbetixTreeNodeChildren(OutputStream out) throws Exception {
        // Closes the children array and the node object opened for a node with children.
        out.write(utf8Encode("]}"));
        out.flush();
        // The closed node is an element of the enclosing array, so the next one needs a comma.
        firstElement = false;
    }

    public void printTelbetixColumns(OutputStream out, List<TelbetixColumn> columns) throws Exception {
        for (TelbetixColumn col : columns) {
            printTelbetixColumn(out, col);
        }
    }

    public void printTelbetixColumn(OutputStream out, TelbetixColumn col) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        //close previous array if exists and lastElementWritten is different from COLUMN
        if (lastElementWritten != null) {
            if (lastElementWritten.compareTo(DATA_TYPE.COLUMN) != 0) {
                out.write(utf8Encode("]"));
                out.write(utf8Encode(",\"columns\": ["));
                firstElement = true;
            }
        } else {
            out.write(utf8Encode(",\"columns\": ["));
            firstElement = true;
        }

        if (!firstElement) {
            out.write(utf8Encode(","));
        }
        out.write(mapper.writeValueAsBytes(col));

        out.flush();
        firstElement = false;
        lastElementWritten = DATA_TYPE.COLUMN;
        isColumnWritten = true;

        // Columns are also kept, so getColumns returns every column printed.
        columns.add(col);
    }

    public void printTelbetixRow(OutputStream out, TelbetixRow row) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        //close previous array if exists and lastElementWritten is different from ROW
        if (lastElementWritten != null) {
            if (lastElementWritten.compareTo(DATA_TYPE.ROW) != 0) {
                out.write(utf8Encode("]"));
                out.write(utf8Encode(",\"rows\": ["));
                firstElement = true;
            }
        } else {
            out.write(utf8Encode(",\"rows\": ["));
            firstElement = true;
        }

        if (!firstElement) {
            out.write(utf8Encode(","));
        }
        out.write(mapper.writeValueAsBytes(row));

        out.flush();
        firstElement = false;
        lastElementWritten = DATA_TYPE.ROW;
        isRowWritten = true;
    }

    public void printMessage(OutputStream out, TelbetixMessage message) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        //close previous array if exists and lastElementWritten is different from MESSAGE
        if (lastElementWritten != null) {
            if (!lastElementWritten.equals(DATA_TYPE.MESSAGE)) {
                // After a uiPopup or raw data content no array is open, so only the key is written.
                if (!lastElementWritten.equals(DATA_TYPE.UIPOPUP) && !lastElementWritten.equals(DATA_TYPE.RAW_DATA_CONTENT)) {
                    out.write(utf8Encode("]"));
                }
                out.write(utf8Encode(",\"messages\": ["));
                firstElement = true;
            }
        } else {
            out.write(utf8Encode(",\"messages\": ["));
            firstElement = true;
        }

        if (!firstElement) {
            out.write(utf8Encode(","));
        }
        out.write(mapper.writeValueAsBytes(message));

        out.flush();
        firstElement = false;
        lastElementWritten = DATA_TYPE.MESSAGE;
    }


    public void printTelbetixRawData(OutputStream out, String xml) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        //close previous array if something was written before
        if (lastElementWritten != null) {
            // Any open array is closed. The data value written after it is a string, not an array.
            out.write(utf8Encode("]"));
        }
        out.write(utf8Encode(",\"data\":"));
        out.write(mapper.writeValueAsBytes(xml));

        // No array is open after the data string, as before anything was written.
        lastElementWritten = null;
    }

    public void printTelbetixRawDataContent(OutputStream out, String content) throws Exception {
        //close previous array if something was written before
        if (lastElementWritten != null) {
            out.write(utf8Encode("]"));
        }

        content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Base><Contenuto><![CDATA[" + content + "]]></Contenuto></Base>";

        out.write(utf8Encode(",\"data\":"));
        out.write(new ObjectMapper().writeValueAsBytes(content));

        // Not MESSAGE, so finalization of raw types writes no "]" after it.
        lastElementWritten = DATA_TYPE.RAW_DATA_CONTENT;
    }

    public void printUIPopup(OutputStream out, TelbetixUIPopup uiPopup) throws Exception {
        ObjectMapper mapper = new ObjectMapper();

        //close previous array if something was written before, and open uiPopup key
        if (lastElementWritten != null) {

            out.write(utf8Encode("]"));
        }
        out.write(utf8Encode(",\"uiPopup\":"));
        out.write(mapper.writeValueAsBytes(uiPopup));

        // Marks that no array is open, so printMessage and finalization skip "]".
        lastElementWritten = DATA_TYPE.UIPOPUP;
    }

    public void printTelbetixSch(OutputStream out, TelbetixSch sch) throws Exception {

        if (sch != null) {
            ObjectMapper mapper = new ObjectMapper();
            ObjectWriter writer = mapper.writer().withoutAttribute("debugInfo");

            //strip result curly brackets
            String schJson = writer.writeValueAsString(sch);
            // Removing the outer braces merges the fields into the envelope opened at
            // initialization. For example, {"a":1} becomes "a":1.
            out.write(utf8Encode(schJson.substring(1, (schJson.length() - 1))));
        }
    }

    public void printTelbetixLayout(OutputStream out, TelbetixLayout lay) throws Exception {

        if (lay != null) {
            ObjectMapper mapper = new ObjectMapper();
            ObjectWriter writer = mapper.writer().withoutAttribute("debugInfo");

            //strip result curly brackets
            String layJson = writer.writeValueAsString(lay);
            out.write(utf8Encode(layJson.substring(1, (layJson.length() - 1))));
        }
    }

    private void printMessageClosure(OutputStream out) throws Exception {

        //don't write anything if messages list is empty
        if (messages.size() > 0) {

            ObjectMapper mapper = new ObjectMapper();
            out.write(utf8Encode(",\"messages\":"));
            out.write(mapper.writeValueAsBytes(messages));

        }

    }

    /**
     * Only collected. The message is written by finalization for EXB, TRE, FBK and raw data types.
     */
    public void addMessage(TelbetixMessage message) {
        this.messages.add(message);
    }

    public List<TelbetixColumn> getColumns() {
        return columns;
    }

    public List<TelbetixMessage> getMessages() {
        return messages;
    }

    /**
     * All output is UTF-8.
     */
    private static byte[] utf8Encode(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
