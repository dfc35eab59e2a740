/*
 * Request to delete the temporary destination passed to the constructor, tagged
 * DELETE_TEMPORARY_DESTINATION. The field is private and has no setter.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.DestinationImpl;

public class DeleteTemporaryDestinationMessage extends AdminMessage {

    private DestinationImpl dest;

    public DeleteTemporaryDestinationMessage(DestinationImpl dest){
        this.dest = dest;
        switchID = DELETE_TEMPORARY_DESTINATION;
    }

    public DestinationImpl getDestination(){
        return dest;
    }

}
