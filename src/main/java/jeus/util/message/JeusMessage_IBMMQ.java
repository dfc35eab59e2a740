/*
 * Loads the JMS resource messages into the shared table. Constructing the class replaces the
 * static messages array with "code=text" entries for codes 13000 to 13101. These cover descriptor
 * checks, binder and connection-factory errors, and recovery notices. Text after '=' may hold a
 * {0} placeholder.
 */
package jeus.util.message;

/**
 * Declares no members of its own. Its only effect is the array its constructor installs.
 */
public class JeusMessage_IBMMQ extends JeusMessage {
    /**
     * Assigns the parent's static array, not an instance field. The table seen everywhere is
     * therefore the one from whichever message class was constructed last.
     */
    public JeusMessage_IBMMQ() { 
        // Array position does not follow the code, so the code has to be read from the text before
        // '='. 13015 and 13052 are absent, which puts 13016 at position 15 and 13053 at position
        // 22. Codes form two groups, 13000–13020 and 13050–13101, and there is nothing between
        // 13063 and 13099.
        messages = new String[] {
        "13000=[IBMMQJMSDescriptor] exportName must be set",
        "13001=[IBMMQJMSDescriptor] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
        "13002=[IBMMQJMSDescriptor] Qmanager must be set",
        "13003=[IBMMQJMSDescriptor] Queue must be set",
        "13004=[IBMMQJMSDescriptor] Topic must be set",
        "13005=[IBMMQJMSDescriptor] Tranport must be BIND or CLIENT ({0})",
        "13006=[IBMMQJMSDescriptor] Msgretrention must be Yes or No ({0})",
        "13007=[IBMMQJMSDescriptor] Expiry must be APP, UNLIM, or long value ({0})",
        "13008=[IBMMQJMSDescriptor] Expiry must be APP, QDEF, or int value\tbet. 0 - 9 ({0})",
        "13009=[IBMMQJMSDescriptor] Persistence must be APP, QDEF, PERS, or NON ({0})",
        "13010=[IBMMQJMSDescriptor] Targclient must be JMS or MQ ({0})",
        "13011=[IBMMQJMSDescriptor] Encoding must be (N|R)(N|R)(N|R|3) or NATIVE ({0})",
    
        "13012=[IBMMQJMSBinder] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
        "13013=[IBMMQJMSBinder] fail to rebind ({0})",
        "13014=[ConnectionFactoryWrapper] fail to create XAQueueConnectionFactoryWrapper ({0})",
        "13016=[ConFactoryWrapperFactory] ResourceType must be XAQCF, XATCF, LOCALQCF, or LOCALTCF ({0})",
        "13017=[JMSConFactoryManager] fail to create ConnectionFactory ({0})",
        "13018=[JMSConFactoryManager] fail to register XAConnectionFactory ({0})",
        "13019=[JMSConFactoryManager] recovery procedure for [{0}] initiated",
        "13020=[JMSConFactoryManager] a problem in initiating recovery procedure for [{0}]",
        "13050=[SonicMQJMSDescriptor] exportName must be set",
        "13051=[SonicMQJMSDescriptor] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
        "13053=[SonicMQJMSDescriptor] Queue must be set",
        "13054=[SonicMQJMSDescriptor] Topic must be set",
                
        
        "13055=[SonicMQJMSDescriptor] BrokerPort must be set with integer",
        "13056=[SonicMQJMSDescriptor] LoadBalancing must be set with 'true' or 'false'", 
        "13057=[SonicMQJMSDescriptor] MonitorInterval must be set with integer",  
        "13058=[SonicMQJMSDescriptor] PersistentDelivery must be set with 'true' or 'false'",
        "13059=[SonicMQJMSDescriptor] PrefetchCount must be set with integer", 
        "13060=[SonicMQJMSDescriptor] PrefetchThreshold must be set with integer",
        "13061=[SonicMQJMSDescriptor] Sequential must be set with 'true' or 'false'", 
        "13062=[SonicMQJMSDescriptor] SelectorAtBroker must be set with 'true' or 'false'",
        
        "13100=[SonicMQJMSBinder] ResourceType must be QCF, TCF, Q, T, XAQCF, XATCF, LOCALQCF, or LOCALTCF",
        "13101=[SonicMQJMSBinder] fail to rebind ({0})"
        };  
    }
}
