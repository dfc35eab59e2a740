/*
 * Request for a temporary topic that carries no input. The created topic is attached with
 * setTemporaryTopic and reads null until then.
 */
package jeus.jms.common.admin;

import jeus.jms.common.jms.destination.TemporaryTopicImpl;

public class CreateTemporaryTopicMessage extends AdminMessage {

    private TemporaryTopicImpl topic;

    public CreateTemporaryTopicMessage() {
        switchID = CREATE_TEMPORARY_TOPIC;
    }

    public TemporaryTopicImpl getTemporaryTopic() {
        return topic;
    }


    public void setTemporaryTopic(TemporaryTopicImpl topic) {
        this.topic = topic;
    }


}
