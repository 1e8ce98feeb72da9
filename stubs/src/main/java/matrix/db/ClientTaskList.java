// Stand-in for the PLM platform's list of client tasks.
package matrix.db;

import java.util.ArrayList;

public class ClientTaskList extends ArrayList<ClientTask> {

    private static final long serialVersionUID = 1L;
}
