// Stand-in for the PLM platform's connection of one user to the in-memory store (Store): custom
// data, a transaction whose abort() undoes its writes, and frame contexts with a transaction of
// their own.
package matrix.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.util.MatrixException;

public class Context {

    private final String user;
    private final String securityContext;
    private String tenant;
    private Locale locale = Locale.ENGLISH;
    private final Map<String, String> customData = new HashMap<>();
    private final ClientTaskList clientTasks = new ClientTaskList();
    private boolean transactionActive;
    final List<Runnable> undo = new ArrayList<>();

    /**
     * @param securityContext the user's active security context, "Role.Organization.Project"
     */
    public Context(String user, String securityContext) {
        this.user = user;
        this.securityContext = securityContext;
    }

    public String getUser() {
        return user;
    }

    public String getSecurityContext() {
        return securityContext;
    }

    public String getVault() {
        return "eService Production";
    }

    /** Null or empty on premise. */
    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getCustomData(String key) {
        return customData.get(key);
    }

    public void setCustomData(String key, String value) {
        customData.put(key, value);
    }

    public void removeFromCustomData(String key) {
        customData.remove(key);
    }

    public void start(boolean update) throws MatrixException {
        if (transactionActive) {
            throw new MatrixException("A transaction is already active");
        }
        transactionActive = true;
        undo.clear();
    }

    public void commit() throws MatrixException {
        transactionActive = false;
        undo.clear();
    }

    /** Undoes, last first, every write made since start(). */
    public void abort() throws MatrixException {
        synchronized (Store.class) {
            List<Runnable> writes = new ArrayList<>(undo);
            Collections.reverse(writes);
            writes.forEach(Runnable::run);
        }
        transactionActive = false;
        undo.clear();
    }

    public boolean isTransactionActive() {
        return transactionActive;
    }

    /** Ends the connection; an open transaction is aborted. */
    public void close() throws MatrixException {
        if (transactionActive) {
            abort();
        }
    }

    public void shutdown() throws MatrixException {
        close();
    }

    /** A second connection of the same user on the same store, with a transaction of its own. */
    public Context getFrameContext() throws MatrixException {
        Context frame = new Context(user, securityContext);
        frame.tenant = tenant;
        frame.locale = locale;
        frame.customData.putAll(customData);
        return frame;
    }

    public Context getFrameContext(String name) throws MatrixException {
        return getFrameContext();
    }

    /** Fetches the tasks that the server queued; this store queues them on the context at once. */
    public void updateClientTasks() throws MatrixException {
    }

    public ClientTaskList getClientTasks() {
        return clientTasks;
    }

    public void clearClientTasks() {
        clientTasks.clear();
    }
}
