package jeus.jms.server.persistent;

/**
 * Statuses of a block and the transitions allowed between them.
 *
 * @see Status
 */
interface BlockStatus {
  /** initial status */
  Status START = new Status(0) {
    /** registration is allowed */
    public boolean isRegistable() {
      return true;
    }

    /** allowed transitions */
    public boolean isChangeableTo(Status step) {
      // START may go straight to ACTIVE, DELEGATING or WAITING.
      return step == ACTIVE || step == DELEGATING || step == WAITING;
    }
  };
  /** active status */
  Status ACTIVE = new Status(1) {
    /** registration is allowed */
    public boolean isRegistable() {
      return true;
    }

    /** allowed transitions */
    public boolean isChangeableTo(Status step) {
      return step == DELEGATING || step == WAITING;
    }
  };
  /** delegating status */
  Status DELEGATING = new Status(2) {
    /** registration is allowed */
    public boolean isRegistable() {
      return true;
    }

    /** allowed transitions */
    public boolean isChangeableTo(Status step) {
      // Besides WAITING, only DELEGATING may move directly to COMMITTING.
      return step == WAITING || step == COMMITTING;
    }
  };
  /** waiting status */
  Status WAITING = new Status(3) {
    /** registration is allowed */
    public boolean isRegistable() {
      return true;
    }

    /** allowed transitions */
    public boolean isChangeableTo(Status step) {
      return step == COMMITTING;
    }
  };
  /**
   * isRegistable is not overridden for COMMITTING or COMPLETED. The only way out of COMMITTING is
   * COMPLETED.
   */
  Status COMMITTING = new Status(4) {
    public boolean isChangeableTo(Status step) {
      return step == COMPLETED;
    }
  };
  Status COMPLETED = new Status(5) {
    public boolean isChangeableTo(Status step) {
      // Going back to START closes the cycle, so a block can be reused.
      return step == START;
    }
  };
}
