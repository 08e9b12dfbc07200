/*
 * Declares the release type ARREL through annotations only, with no logic. A search endpoint and a
 * secondary endpoint with an [id] placeholder both pass the token parameter. Each of the five
 * private fields is tied to a JSON path and an attribute id. The @Id field keys each release and
 * @Description gives its text. The two fields marked @SecondaryServiceField are bound to the
 * secondary endpoint rather than to the search.
 */
import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.JsonPath;
import com.telbetix.kokos.entities.annotations.SecondaryService;
import com.telbetix.kokos.entities.annotations.SecondaryServiceField;
import com.telbetix.kokos.entities.annotations.ServiceParameter;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;
import com.telbetix.kokos.entities.annotations.WebService;

/**
 * Music releases of the catalogue web service (stubs/standin/DiscoGSStandIn): the search lists
 * them, the detail call adds country and genre.
 */
@TelbetixObj(type = "ARREL", description = "Music release")
@WebService(name = "DiscoGS", dataSourceId = "discogs", endpoint = "http://localhost:18091/database/search?type=release",
        serviceParameters = @ServiceParameter(name = "token", value = "example"))
@SecondaryService(endpoint = "http://localhost:18091/releases/[id]",
        serviceParameters = @ServiceParameter(name = "token", value = "example"))
public class ARREL {

    /**
     * Typed ARREL, the entity's own type, so this value is the release code itself.
     */
    @Id
    @TelbetixOav(id = "I/02", type = "ARREL", description = "Id")
    @JsonPath(path = "id")
    private String id;

    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Title")
    @JsonPath(path = "title")
    private String title;

    /**
     * Typed NR, the number class, while held as a String, so the year travels as that class's
     * code.
     */
    @TelbetixOav(id = "I/03", type = "NR", description = "Year")
    @JsonPath(path = "year")
    private String year;

    /**
     * Bound to the secondary endpoint with the default showInList, unlike genre, which sets it to
     * true.
     */
    @TelbetixOav(id = "I/04", type = "", description = "Country")
    @JsonPath(path = "country")
    @SecondaryServiceField
    private String country;

    /**
     * The JSON path is "genres" while the field is a single String.
     */
    @TelbetixOav(id = "I/05", type = "", description = "Genre")
    @JsonPath(path = "genres")
    @SecondaryServiceField(showInList = true)
    private String genre;
}
