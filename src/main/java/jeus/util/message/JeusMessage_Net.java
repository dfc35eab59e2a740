/*
 * Loads the network layer's messages into the shared table. The constructor replaces the static
 * messages array with "code=text" entries for codes 15000 to 15209. Each text opens with an
 * [NUTL-code] tag that repeats its own number. The messages cover the socket dispatcher and its
 * virtual listeners, low-level receive and send errors, pipe and UNIX domain socket setup, SSL and
 * dispatcher startup fallbacks, and interruption and select support.
 */
package jeus.util.message;

/**
 * Exists only to install its table and declares no members of its own.
 */
public class JeusMessage_Net extends JeusMessage {
    /**
     * Overwrites the table instead of extending it. After it runs, only codes 15000 to 15209 are
     * present until another message class is constructed.
     */
    public JeusMessage_Net() {
        // The codes fall into three blocks, 15000–15031, 15100–15107 and 15200–15209, with nothing
        // in between, so position 32 already holds 15100. Placeholders go up to {5} in 15107.
        // 15010 puts 0x before {0}, so its text presents that argument as a hex value. The comma
        // after the last entry is legal in a Java array initializer and adds no element.
        messages = new String[] {
            "15000=[NUTL-15000] <SocketDispatcher> shutdowned. msg = {0}",
            "15001=[NUTL-15001] <SocketDispatcher> fail to register virtual listener. id = {0}",
            "15002=[NUTL-15002] <SocketDispatcher> fail to dispatch a socket to virtual listener {0}",
            "15003=[NUTL-15003] <SocketDispatcher> virtual listener '{0}' is already registered. replaced with new one",
            "15004=[NUTL-15004] <SocketDispatcher> new virtual listener '{0}' registered",
            "15005=[NUTL-15005] <SocketDispatcher> fail to read from socket({0}). socket discarded.",
            "15006=[NUTL-15006] <SocketDispatcher> fail to handle socket({0}). socket discarded.",
            "15007=[NUTL-15007] <SocketDispatcher> unknown virtual listener('{0}'). socket discarded.",
            "15008=[NUTL-15008] <SocketDispatcher> dispatching socket({0}) to virtual listener({1})",
            "15009=[NUTL-15009] <SocketDispatcher> invalid virtual listener id : {0}",
            "15010=[NUTL-15010] <SocketDispatcher> invalid opcode : 0x{0}",
            "15011=[NUTL-15011] <SocketDispatcher> ({0}-mode) successfully connected to {1}",
            "15012=[NUTL-15012] <SocketDispatcher> virtual listener '{0}' unregistered",
            "15013=[NUTL-15013] socket closed",
            "15014=[NUTL-15014] recv socket error",
            "15015=[NUTL-15015] invalid msg type",
            "15016=[NUTL-15016] recv socket error2",
            "15017=[NUTL-15017] resource temporarily unavailable",
            "15018=[NUTL-15018] unknown recv socket error",
            "15019=[NUTL-15019] dup error",
            "15020=[NUTL-15020] send error",
            "15021=[NUTL-15021] unknown error",
            "15022=[NUTL-15022] <SocketDispatcher> magic mismatch : {0}",
            "15023=[NUTL-15023] <SocketDispatcher> invalid body length : {0}",

            "15024=[NUTL-15024] EOF received",

            "15025=[NUTL-15025] UNIX domain socket not supported in this platform",
            "15026=[NUTL-15026] PipeServerSocket impl is null",
            "15027=[NUTL-15027] invalid size : {0}",
            "15028=[NUTL-15028] PipeSocket impl is null",
            "15029=[NUTL-15029] unsupported pipe socket option : {0}",
            "15030=[NUTL-15030] <SocketDispatcher> fail to create SSL server socket",
            "15031=[NUTL-15031] <SocketDispatcher> unknown virtual listener('{0}'). unregister failed.",

            "15100=[NUTL-15100] webtob home property ($WEBTOBDIR or $JEUS_WSDIR) not set",
            "15101=[NUTL-15101] SSL socket({0}) handshaking failed",
            "15102=[NUTL-15102] <SocketDispatcher> operation interrupted while dispatching socket({0}) to virtual listener({1})",
            "15103=[NUTL-15103] <SocketDispatcher> operation blocked while dispatching socket({0}) to virtual listener({1}). socket closed.",
            "15104=[NUTL-15104] <SocketDispatcher> ActiveDispatcher init failed. trying PassiveDispatcher... cause : {0}",
            "15105=[NUTL-15105] <SocketDispatcher> PassiveDispatcher init failed. trying ActiveDispatcher... cause : {0}",
            "15106=[NUTL-15106] <NetUtil> trying to get socket... addr = {0}, port = {1}, timeout = {2}, usingPipe = {3}, usingNIO = {4}",
            "15107=[NUTL-15107] <NetUtil> trying to get socket... addr = {0}, port = {1}, timeout = {2}, usingPipe = {3}, usingNIO = {4}, path = {5}",

            "15200=[NUTL-15200] fail to init interruption",
            "15201=[NUTL-15201] interruption not initialized",
            "15202=[NUTL-15202] class '{0}' not supported",
            "15203=[NUTL-15203] invalid fd : {0}",
            "15204=[NUTL-15204] object can not be null",
            "15205=[NUTL-15205] object should be a instance of java.net.Socket or java.net.ServerSocket",
            "15206=[NUTL-15206] Selectable must support internal NBIOFileDescriptor",
            "15207=[NUTL-15207] no SelectSetImpl supported on this platform!",

            "15208=[NUTL-15208] fail to init interrupt sender",
            "15209=[NUTL-15209] fail to init interrupt receiver",

        };
    }
}
