/*
 * Maps the collaborator type CNCOL onto the COLLABORATORS table of one data source. Each field
 * declares its column, an attribute id and the class its values belong to. One field adds a search
 * filter, and one empty method declares an action.
 */
import com.telbetix.kokos.entities.annotations.Action;
import com.telbetix.kokos.entities.annotations.Column;
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.Filter;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.Table;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;

/**
 * The collaborators, a row each of the MariaDB table COLLABORATORS (created by entities.sql).
 */
@TelbetixObj(type = "CNCOL", description = "Collaborator")
@Table(dataSourceId = "default_mysql_playground", name = "COLLABORATORS")
public class CNCOL {

    /**
     * The code column is the key, and its type is CNCOL itself, so a collaborator's code refers
     * back to this entity.
     */
    @Id
    @TelbetixOav(id = "I/02", type = "CNCOL", description = "Code")
    @Column(table = "COLLABORATORS", columnName = "CODE")
    private String code;

    /**
     * Both the column and the searched value go through the UPPER(%s) template. For NAME the
     * template gives UPPER(NAME), so matching ignores case on both sides.
     */
    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Name")
    @Column(table = "COLLABORATORS", columnName = "NAME")
    @Filter(fieldFunction = "UPPER(%s)", fieldValueFunction = "UPPER(%s)")
    private String name;

    /**
     * Held as a String while typed D8*YYMD, so the column's value is kept as text of that class,
     * not as a Java date.
     */
    @TelbetixOav(id = "I/03", type = "D8*YYMD", description = "Hired on")
    @Column(table = "COLLABORATORS", columnName = "HIRED")
    private String hired;

    @TelbetixOav(id = "I/04", type = "V2SI/NO", description = "Active")
    @Column(table = "COLLABORATORS", columnName = "ACTIVE")
    private String active;

    /**
     * Boxed Integer rather than int, so the field can hold null, which a primitive cannot.
     */
    @TelbetixOav(id = "I/05", type = "NR", description = "Hours a week")
    @Column(table = "COLLABORATORS", columnName = "HOURS")
    private Integer hours;

    /**
     * The method body is empty: the action exists only as the declared id, icon and exec string,
     * and calling details() does nothing.
     */
    @Action(id = "DET", description = "Details", exec = "F(EXB;B£SER_63;OAV.ROW) 1([T1];[P1];[K1])", icon = "mdi-card-account-details")
    public void details() {
    }
}
