import com.telbetix.kokos.entities.annotations.Description;
import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.Program;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;

/**
 * Free text (class **): the code is the text itself, which is also its description.
 */
@TelbetixObj(type = "**", description = "Text")
@Program(name = "StringEntityDAO")
public class __ {

    @Id
    @TelbetixOav(id = "I/02", type = "**", description = "Text")
    private String code;

    @Description
    @TelbetixOav(id = "I/01", type = "", description = "Description")
    private String description;
}
