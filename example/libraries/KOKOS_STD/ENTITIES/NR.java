import com.telbetix.kokos.entities.annotations.Id;
import com.telbetix.kokos.entities.annotations.Program;
import com.telbetix.kokos.entities.annotations.TelbetixOav;
import com.telbetix.kokos.entities.annotations.TelbetixObj;

/**
 * Numbers: any code is a number of its own, known to the system without a store.
 */
@TelbetixObj(type = "NR", description = "Number")
@Program(name = "SystemEntityDAO")
public class NR {

    @Id
    @TelbetixOav(id = "I/02", type = "NR", description = "Number")
    private String number;
}
