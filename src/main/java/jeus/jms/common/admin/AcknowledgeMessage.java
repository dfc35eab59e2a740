/*
 * Carries a list of acknowledgements under the ACKNOWLEDGE code; the list reference given to the
 * constructor is returned as is by its getter.
 */
package jeus.jms.common.admin;

import java.util.ArrayList;

public class AcknowledgeMessage extends AdminMessage {

    private ArrayList acknowledgeList;

    /**
     * Constructor
     */
    public AcknowledgeMessage(ArrayList acknowledgeList){
        this.acknowledgeList = acknowledgeList;
        switchID = ACKNOWLEDGE;
    }

    public ArrayList getAcknowledgeList(){
        return acknowledgeList;
    }

}
