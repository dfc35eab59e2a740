package jeus.server.sessionmgr;

import java.io.IOException;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.util.Logger;

/**
  This thread backups stored session data to backup SessionManager periodically.
 */
public class BackupThread extends Thread {
  /**
   * Static, so every BackupThread shares one interval, and the latest constructor or setCheckTO
   * call sets it for all.
   */
  private static int checkTO;

  private SessionManagerImpl manager;
  private boolean closed = false;
  private Thread thread;
  private SessionManager backup = null;
  private String backupName;
  private InitialContext ctx;

  // waited by the BackupThread, interrupted by backup().
  private Object backupSyn = new Object();
  /**
   * Set once an interrupt is sent and cleared when it is taken, so repeated backup() calls send
   * only one interrupt.
   */
  private boolean isInterrupted = false;
  private boolean isSleeping = false;

  // waited by the session thread, notified by the BackupThread.
  private boolean isBlockingBackup = false;
  private Object blockingBackupSyn = new Object();
  private static int BLOCKING_BACKUP_MAX_WAIT_TIME = 20000;

  public BackupThread( SessionManagerImpl manager,
      SessionManager backup, String backupName, int checkTO)
    throws SessionServerException {
    super("jeus.server.session.BackupThread");

    this.manager = manager;
    this.backup = backup;
    this.backupName = backupName;
    this.checkTO = checkTO;

    try {
      ctx = new InitialContext();
    } catch ( Throwable ex ) {
      throw new SessionServerException( 10001, ex); //Error on backup thread initialization
    }
  }

  /**
   * signaling for dumpping session data immediately
   */
  public void backup() {
    // The unlocked test spares the lock on frequent calls; it is repeated under the lock. The
    // thread is interrupted only while it waits, which ends the wait early.
    if ( isSleeping && ! isInterrupted ) {
      synchronized ( backupSyn ) {
        if ( isSleeping && ! isInterrupted ) { // double check
          thread.interrupt();
          isInterrupted = true;
        }
      }
    }
  }

  /**
   * Set the interval period of sending data to the backup server
   * @param i the interval period in msec
   */
  public void setCheckTO( int i ) {
    synchronized ( backupSyn ) {
      checkTO = i;
    }
  }

  public void close() {
    try {
      // closed is set before the interrupt so run() returns instead of starting another round.
      closed = true;
      thread.interrupt();
      if ( backup != null )
        backup.close();
    }catch ( IOException ie ) {
       ie.printStackTrace();
    }
  }

  public void run() {
    thread = Thread.currentThread();

    Vector list;
    boolean errorLoggingDone = false;

    for ( ;; ) {
      synchronized ( backupSyn ) {
        try {
          isSleeping = true;
          // Nothing notifies backupSyn, so the wait ends only on timeout or interrupt.
          if ( ! isBlockingBackup )
            backupSyn.wait( checkTO );
          isSleeping = false;
        } catch ( Throwable ex ) { // interrupted in this case
          // close() and backup() both interrupt; closed tells them apart.
          if ( closed ) {
            return;
          } else {
            isInterrupted = false;
            isSleeping = false;
            // The static call clears this thread's interrupt flag so the next wait is not cut
            // short at once.
            thread.interrupted(); // reset interrupted status
          }
        }
      }

      boolean blockingRequested = isBlockingBackup;

      // The backup connection is made lazily and rebuilt on the next round after any failure. In
      // multi-session mode it uses multiSessionBackup.
      if ( backup == null ) {
        try {
          if ( manager.multiSessionMode && manager.multiSessionBackup != null ) {
            backup = new SessionManager( manager.multiSessionBackup, 1 );
          } else {
            backup = new SessionManager( backupName );
          }

          backup.alive();
        } catch( Throwable ex ) {
          // this error could happen repeatedly if there is no backup server
          if ( ! errorLoggingDone ) {
            Logger.log( 10002, new String[] { manager.name, backupName }, ex, 3); // fail to connect to
            // Only the first failure of a series is logged. The flag is reset when an established
            // connection fails later.
            errorLoggingDone = true;
          }
          try {
            if ( backup != null )
              backup.close();
          } catch( Exception e ) {}
          backup = null;

          // A blockingBackup caller is released even on failure, so it does not sit out the full
          // 20 second wait.
          manager.backupDead();

          if ( isBlockingBackup ) {
            synchronized ( blockingBackupSyn ) {
              if ( isBlockingBackup ) { // double check
                blockingBackupSyn.notifyAll();
                isBlockingBackup = false;
              }
            }
          }

          continue;
        }

        Logger.log( 10003, 0); // backup server's node is OK
        // send all session data to the newly connected backup node
        list = manager.getBackupData( true );
      } else {
        list = manager.getBackupData( false );
      }

      if ( ! manager.recovered ) {
        manager.doRecovery( backup );
      }

      if ( list.size() != 0 ) {
        if ( backup != null ) {
          try {
            backup.dumpBackup( list );

            Logger.log( "[BackupThread] [" + manager.name + "] send data to backup successfully",3);
          } catch( Throwable ex ) {
            Logger.log( 10002, new String[] { manager.name, backupName }, ex, 0 ); // fail to connect to

            try {
              if ( backup != null )
                backup.close();
            } catch( Exception e ) {}
            backup = null;

            manager.backupDead();
            errorLoggingDone = false;

            if ( isBlockingBackup ) {
              synchronized ( blockingBackupSyn ) {
                if ( isBlockingBackup ) { // double check
                  blockingBackupSyn.notifyAll();
                  isBlockingBackup = false;
                }
              }
            }

            continue;
          }
        }
      }

      if ( backup != null ) {
        try {
          // Data also flows the other way: new data held by the backup for this node is stored
          // locally.
          Vector list2 = backup.getNewData( manager.multiSessionNodeId );
          if ( list2 != null && list2.size() > 0 ) {
            manager.dumpBackup( list2 );
          }
        } catch ( Throwable ex ) {
          Logger.log( 10002, new String[] { manager.name, backupName }, ex, 0 ); // fail to connect to

          try {
            if ( backup != null )
              backup.close();
          } catch( Exception e ) {}
          backup = null;

          manager.backupDead();
          errorLoggingDone = false;

          if ( isBlockingBackup ) {
            synchronized ( blockingBackupSyn ) {
              if ( isBlockingBackup ) { // double check
                blockingBackupSyn.notifyAll();
                isBlockingBackup = false;
              }
            }
          }

          continue;
        }
      }

      // The blocking caller is released only after a full round of send and fetch.
      if ( blockingRequested && isBlockingBackup ) {
        synchronized ( blockingBackupSyn ) {
          if ( isBlockingBackup ) { // double check
            blockingBackupSyn.notifyAll();
            isBlockingBackup = false;
          }
        }
      }
    }
  }

  /**
   * dump currently stored sessions into backup server and block until the operation is completed
   */
  public void blockingBackup() {
    // If a blocking backup is already pending, this returns at once without waiting. Otherwise it
    // wakes the thread and waits up to 20000 ms. It returns on notify or timeout whether or not
    // the backup succeeded. wait releases the lock, so run() can notify.
    if ( ! isBlockingBackup ) {
      synchronized ( blockingBackupSyn ) {
        if ( ! isBlockingBackup ) { // double check
          isBlockingBackup = true;
          backup();
        }

        try {
          blockingBackupSyn.wait( BLOCKING_BACKUP_MAX_WAIT_TIME );
        } catch ( InterruptedException e ) {}
      }
    }
  }
}
