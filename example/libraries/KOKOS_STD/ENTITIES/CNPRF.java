/*
 * Declares one entity over two stores: the COLLABORATORS table and the "profiles" collection. Only
 * the code field is bound to both a column and a document key, so it is the one value the two
 * sides share. The name comes only from the table, and e-mail, skills and note come only from
 * documents.
 */
import com.telbetix.kokos.entities.annotations.Collection;
import com.telbetix.kokos.entities.annotations.Column;
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.DocumentField;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.Table;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;

import java.util.List;

import org.bson.types.ObjectId;

/**
 * The profiles of the collaborators: code and name from the MariaDB table COLLABORATORS, the
 * rest from the MongoDB collection "profiles", joined by code.
 */
@TelbetixObj(type = "CNPRF", description = "Collaborator profile")
@Table(dataSourceId = "default_mysql_playground", name = "COLLABORATORS")
@Collection(dataSourceId = "default_mongodb", name = "profiles")
public class CNPRF {

    /**
     * Bound to column CODE and to document key "code" at once, so the same value must appear in
     * both stores for a profile to match.
     */
    @Id
    @TelbetixOav(id = "I/02", type = "CNCOL", description = "Code")
    @Column(table = "COLLABORATORS", columnName = "CODE")
    @DocumentField(key = "code")
    private String code;

    /**
     * Has a column but no document key, so the name is read from the table only.
     */
    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Name")
    @Column(table = "COLLABORATORS", columnName = "NAME")
    private String name;

    @TelbetixOav(id = "I/07", type = "", description = "E-mail")
    @DocumentField(key = "email")
    private String email;

    @TelbetixOav(id = "I/08", type = "JL", description = "Skills")
    @DocumentField(key = "skills")
    private List<String> skills;

    /**
     * Typed CNNOT and held as an ObjectId, the same kind as CNNOT's own id, so this value names
     * one note.
     */
    @TelbetixOav(id = "I/09", type = "CNNOT", description = "Review note")
    @DocumentField(key = "note")
    private ObjectId note;
}
