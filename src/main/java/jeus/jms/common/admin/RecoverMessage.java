/*
 * Admin message with switchID 92 wrapping a caller-supplied recover list, with a delay time and a
 * local rollback flag.
 */
package jeus.jms.common.admin;

import java.util.ArrayList;

public class RecoverMessage extends AdminMessage {
    private ArrayList recoverList;
    /**
     * Starts at -1 unless a caller assigns it.
     */
    public long delayTime = -1;
    public boolean localRollback;

    public RecoverMessage(ArrayList recoverList) {
        super();
        this.recoverList = recoverList;
        switchID = 92;
    }

    public ArrayList getRecoverList() {
        return recoverList;
    }
}
