/*
 * Maps the note type CNNOT onto the "notes" collection of a MongoDB data source, one document key
 * per field. The key is a BSON ObjectId, and the other fields keep their native document types: a
 * Date, a Boolean and a list of strings.
 */
import com.telbetix.kokos.entities.annotations.Collection;
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.DocumentField;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;

import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;

/**
 * Notes, a document each of the MongoDB collection "notes"; a new note gets a generated id.
 */
@TelbetixObj(type = "CNNOT", description = "Note")
@Collection(dataSourceId = "default_mongodb", name = "notes")
public class CNNOT {

    /**
     * Bound to the document's _id key and held as an ObjectId, not a String as in the table-backed
     * entities.
     */
    @Id
    @TelbetixOav(id = "I/02", type = "CNNOT", description = "Id")
    @DocumentField(key = "_id")
    private ObjectId id;

    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Text")
    @DocumentField(key = "text")
    private String text;

    /**
     * Typed CNCOL, so the author holds a collaborator code and links each note to a CNCOL row.
     */
    @TelbetixOav(id = "I/03", type = "CNCOL", description = "Author")
    @DocumentField(key = "author")
    private String author;

    /**
     * A java.util.Date here, where CNCOL keeps its D8*YYMD date as a String.
     */
    @TelbetixOav(id = "I/04", type = "D8*YYMD", description = "Written on")
    @DocumentField(key = "written")
    private Date written;

    @TelbetixOav(id = "I/05", type = "V2SI/NO", description = "Done")
    @DocumentField(key = "done")
    private Boolean done;

    /**
     * A List of strings typed JL, so one attribute carries several tags.
     */
    @TelbetixOav(id = "I/06", type = "JL", description = "Tags")
    @DocumentField(key = "tags")
    private List<String> tags;
}
