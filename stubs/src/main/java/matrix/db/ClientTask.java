// Stand-in for a message that the PLM platform queues for the client during a call.
package matrix.db;

public class ClientTask {

    private final String taskData;

    public ClientTask(String taskData) {
        this.taskData = taskData;
    }

    public String getTaskData() {
        return taskData;
    }
}
