/*
 * Scheduled task that, on each run, clears the cached data of one DB-persisted distributed memory
 * repository service: subjects for the authentication service or policies for the authorization
 * service. The constructor used decides which, and run casts the shared service field back to that
 * type.
 */
package jeus.security.util;

import jeus.security.base.Service;
import jeus.security.impl.atnrep.DBPersistedDistributedMemoryAuthenticationRepositoryService;
import jeus.security.impl.aznrep.DBPersistedDistributedMemoryAuthorizationRepositoryService;
import jeus.util.ScheduleTask;

public class DataReloadTask extends ScheduleTask {

    private Service repositoryService;
    /**
     * Set only by the constructors: "subject" for the authentication service and "policy" for the
     * authorization service.
     */
    private String type;

    public DataReloadTask(DBPersistedDistributedMemoryAuthenticationRepositoryService repositoryService) {
        this.repositoryService = repositoryService;
        this.type = "subject";
    }

    public DataReloadTask(DBPersistedDistributedMemoryAuthorizationRepositoryService repositoryService) {
        this.repositoryService = repositoryService;
        this.type = "policy";
    }

    @Override
    public void run() {
        try {
            // Any value other than "subject" takes the policy branch. Every Throwable is printed
            // and swallowed, so a failing run never propagates out of run.
            if (type.equals("subject")) {
                ((DBPersistedDistributedMemoryAuthenticationRepositoryService) repositoryService).clearSubject();
            }else{
                ((DBPersistedDistributedMemoryAuthorizationRepositoryService) repositoryService).clearPolicy();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
