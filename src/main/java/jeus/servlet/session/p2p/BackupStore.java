/*
 * Keeps the sessions that a peer server backs up to this one. Each received batch is decoded into
 * memory. When a FileDB is configured, the raw bytes are also stored together with each session's
 * offset and length. Lookups check memory first, then the FileDB, and cache what they load.
 * BackupClient records in a small file which peer last sent backups, and recover uses that address
 * to ask the peer for recovery.
 */
package jeus.servlet.session.p2p;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.util.ErrorLogger;

final class BackupStore implements SCConstants {
    private final BackupClient client;
    private final SCSessionContainer localContainer;
    private final SCRemoteContainer remoteContainer;
    private final ErrorLogger logger;
    private final P2PSessionServerDescriptor desc;
    private final Hashtable sessions;

    private FileDB storage;

    public BackupStore(P2PSessionServerDescriptor desc, SCSessionContainer localContainer) {
        this.sessions = new Hashtable(1003);
        this.desc = desc;
        this.localContainer = localContainer;
        this.remoteContainer = localContainer.getRemoteContainer();
        this.logger = this.remoteContainer.logger;

        String engineName = localContainer.getContextGroup().getContainerManager().SHORT_ENGINE_NAME;

        this.client = new BackupClient(engineName);

        // The suffix keeps this store apart from BackupManager's FileDB, which lives in the same
        // directory under the bare engine name.
        String fname = engineName + "_backup";
        String path = BackupManager.getFileDBPath(desc);

        if (path != null) {
            try {
                storage = new FileDB(localContainer, path, fname, desc.getFileDBDescriptor(), desc.isSessionSync(), logger);
            } catch (IOException sse) {
                logger.log(2900, path, sse, 0);
                storage = null;
            }
        } else {
            storage = null;
        }
    }

    /**
     * The local FileDB is recovered before the remembered peer is asked for recovery.
     */
    public void recover() {
        if (storage != null) {
            storage.recover();
        }

        requestRecovery();
    }

    /**
     * Does nothing when no peer is remembered or no reply arrives. An error reply to
     * RECOVER_SESSION with error code 2 makes this server forget the peer, which also clears its
     * file.
     */
    private void requestRecovery() {
        SCAddress addr = client.getAddress();

        if (addr == null) {
            return;
        }

        SCPacket rcvpkt = remoteContainer.recoverSession(addr);

        if (rcvpkt == null) {
            return;
        }

        int opcode = rcvpkt.header.getOpcode();

        if (opcode == RECOVER_SESSION + EREPLY) {
            int errcode = rcvpkt.header.getErrorCode();

            if (errcode == 2) {
                client.updateBackupClient(null); // Just delete address.
                return;
            }
        }
    }

    /**
     * Records the sender as the peer, then decodes count sessions in order from robj. Each entry's
     * start is its offset in robj, matching the offsets the sender's serialize takes from a reset
     * buffer. This lets the whole array be stored unchanged alongside those entries.
     */
    void backup(int count, byte[] robj, SCAddress remoteId) {
        client.updateBackupClient(remoteId);

        ByteArrayInputStream1 bis = new ByteArrayInputStream1(robj);
        ArrayList entries = null;

        if (storage != null) {
            entries = new ArrayList(count);
        }

        for (int i = 0; i < count; i++) {
            SCHttpSession session = null;
            int start = bis.getPos();

            // The session class follows the isSessionSync setting.
            if (desc.isSessionSync()) {
                session = new SCHttpSessionSync(localContainer, new SCSerializedSession(bis, localContainer));
            } else {
                session = new SCHttpSessionNonsync(localContainer, new SCSerializedSession(bis, localContainer));
            }

            int end = bis.getPos();
            // An invalid session is dropped from memory and gets length -1 in its FileDB entry.
            boolean valid = session.isValid();

            if (entries != null) {
                entries.add(new FileDBEntry(session.getInternalId(), start, valid ? (end - start) : -1L));
            }

            if (valid) {
                sessions.put(session.getInternalId(), session);

                if (logger.isLoggable(3)) {
                    logger.log(2986, new String[] { session.getInternalId(), String.valueOf(valid) }, 3);
                }
            } else {
                sessions.remove(session.getInternalId());

                if (logger.isLoggable(3)) {
                    logger.log(2985, session.getInternalId(), 3);
                }
            }
        }

        logger.log(2959, new String[] { localContainer.localId.toString(), remoteId.toString(), String.valueOf(count) }, 3);

        if (storage != null) {
            try {
                storage.store(entries, robj, robj.length);
            } catch (IOException ioe) {
                logger.log(2902, ioe, 1);
            }
        }
    }

    /**
     * A session loaded from the FileDB is put into memory so that later lookups skip the disk. An
     * I/O failure is logged and yields null.
     */
    SCHttpSession getSession(String id, boolean migrate) {
        SCHttpSession s = (SCHttpSession)sessions.get(id);

        if (s != null) {
            return s;
        } else {
            if (storage != null) {
                try {
                    s = storage.load(id, localContainer, migrate);
                    if (s != null) {
                        sessions.put(id, s);
                    }
                } catch (IOException ioe) {
                    s = null;
                    logger.log(2901, ioe, 1);
                }
            }
        }

        return s;
    }

    void removeSession(String id) {
        sessions.remove(id);

        if (storage != null) {
            storage.remove(id);
        }
    }

    public int getInMemorySessionsCount() {
        return sessions.size();
    }

    public int getPassivatedSessionsCount() {
        if (storage == null) {
            return 0;
        } else {
            return storage.size();
        }
    }

    public long getPassivatedSessionsFileSize() {
        if (storage == null) {
            return 0L;
        } else {
            return storage.fileSize();
        }
    }

    void checkSession(int passivationTO) {
        BackupManager.checkSession(sessions, storage, logger, passivationTO, false);
    }

    /**
     * Exposes the protected read position so that backup can measure the bytes each session used.
     */
    private static class ByteArrayInputStream1 extends ByteArrayInputStream {
        public ByteArrayInputStream1(byte[] buf) {
            super(buf);
        }

        int getPos() {
            return pos;
        }
    }

    private static class BackupClient {
        /**
         * Null when the file could not be created or opened. Reads and writes are then skipped,
         * and the address lives only in memory.
         */
        private RandomAccessFile backupClientFile;

        private SCAddress address;

        BackupClient(String engineName) {
            // The file is always under the default directory, whatever FileDB path is configured.
            File file = new File(BackupManager.DEFAULT_SESSIONDB_PATH, engineName + "_backupclt");

            if (!file.exists() && (file.getParent() != null)) {
                (new File(file.getParent())).mkdirs();
            }

            try {
                file.createNewFile();
                backupClientFile = new RandomAccessFile(file, "rw");
            } catch (IOException ioe) {
            }

            String addr = readFile();

            if (addr != null) {
                this.address = new SCAddress(addr, (String) null);
            }
        }

        /**
         * The file holds a four-byte big-endian length followed by the address bytes in the
         * platform charset. An empty file, or a length of zero or less, reads as no address.
         */
        private String readFile() {
            if (backupClientFile == null) {
                return null;
            }

            try {
                if (backupClientFile.length() <= 0) {
                    return null;
                }

                backupClientFile.seek(0L);

                int len = backupClientFile.readInt();

                if (len <= 0) {
                    return null;
                }

                byte[] buf = new byte[len];

                backupClientFile.readFully(buf);

                return new String(buf);
            } catch (IOException ioe) {
                return null;
            }
        }

        /**
         * Truncating first means a shorter address leaves no old bytes behind. I/O errors are
         * ignored.
         */
        private void writeFile(String data) {
            if (backupClientFile == null) {
                return;
            }

            byte[] buf = data.getBytes();
            int len = buf.length;

            try {
                backupClientFile.setLength(0);
                backupClientFile.seek(0L);
                backupClientFile.writeInt(len);
                backupClientFile.write(buf);
            } catch (IOException ioe) {
            }
        }

        /**
         * Skips the write when nothing changed, which matters because backup calls this for every
         * batch. Clearing writes a zero length, which readFile returns as null.
         */
        void updateBackupClient(SCAddress addr) {
            if ((address == null) && (addr == null)) {
                return;
            }

            if ((address != null) && (addr != null) && (address.equals(addr))) {
                return;
            }

            address = addr;

            if (addr == null) {
                writeFile("");
            } else {
                writeFile(addr.getId());
            }
        }

        SCAddress getAddress() {
            return address;
        }
    }
}
