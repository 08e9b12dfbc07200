/*
 * Declares the user type CNUSR as served by the named service MU_250_01A. No field carries a
 * column, document key or JSON path, so nothing here maps the values. Only attribute ids and types
 * are declared.
 */
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.Service;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;

/**
 * The users that the service MU_250_01A reads from the users API, through the dispatcher.
 */
@TelbetixObj(type = "CNUSR", description = "User")
@Service(name = "MU_250_01A")
public class CNUSR {

    /**
     * Typed CNUSR, the entity's own type, so the id is the user's code.
     */
    @Id
    @TelbetixOav(id = "I/02", type = "CNUSR", description = "Id")
    private String id;

    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Name")
    private String name;

    @TelbetixOav(id = "I/03", type = "", description = "Address")
    private String address;

    @TelbetixOav(id = "I/04", type = "", description = "City")
    private String city;

    @TelbetixOav(id = "I/05", type = "", description = "E-mail")
    private String email;

    /**
     * Attribute ids run from I/01 to I/06 with no gaps in this class.
     */
    @TelbetixOav(id = "I/06", type = "", description = "Company")
    private String company;
}
