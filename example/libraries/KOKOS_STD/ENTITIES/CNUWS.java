/*
 * Declares the user type CNUWS as read from a public users endpoint. The endpoint is given with no
 * service parameters and no secondary endpoint. Each of the four fields is picked from the
 * response by a top-level JSON path.
 */
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.JsonPath;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;
import com.telbetix.kokos.entities.annotations.WebService;

/**
 * The users of the users API, read straight from the web service.
 */
@TelbetixObj(type = "CNUWS", description = "User of the users web service")
@WebService(name = "Users", dataSourceId = "users_ws", endpoint = "https://jsonplaceholder.typicode.com/users")
public class CNUWS {

    /**
     * The id is typed CNUWS, so a code of this type is a user of the web service.
     */
    @Id
    @TelbetixOav(id = "I/02", type = "CNUWS", description = "Id")
    @JsonPath(path = "id")
    private String id;

    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Name")
    @JsonPath(path = "name")
    private String name;

    /**
     * Uses attribute id I/05, the same id CNUSR gives its e-mail, and username takes I/07.
     */
    @TelbetixOav(id = "I/05", type = "", description = "E-mail")
    @JsonPath(path = "email")
    private String email;

    @TelbetixOav(id = "I/07", type = "", description = "Username")
    @JsonPath(path = "username")
    private String username;
}
