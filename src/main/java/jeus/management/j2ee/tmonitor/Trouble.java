package jeus.management.j2ee.tmonitor;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * Trouble 클래스는 각 trouble 항목을 나타내는
 * 클래스이다. Trouble 객체를 통해 trouble의 상태, 그 trouble이 발생시킨
 * constraint 및 trouble의 원인 등을 파악할 수 있다.
 */
public class Trouble implements Serializable, Cloneable {
    // The status of this trouble.
    private TroubleStatus status;

    // Key of the constraint that generated this trouble.
    private String constraintKey;

    // Value of the constraint that generated this trouble.
    private String constraintValue;

    // The cause of this trouble.
    private String cause;

    // The ObjectName of this trouble.
    private ObjectName objectName;

    // Default constructor.
    public Trouble() {
    }

    // Constructor.
    public Trouble(ObjectName objectName, TroubleStatus status) {
        // The constraint key, constraint value and cause stay null until their setters are called.
        this.objectName = objectName;
        this.status = status;
    }

    /**
     * Get the status of this trouble.
     * 
     * @return trouble status of this trouble.
     */
    public TroubleStatus getStatus() {
        return status;
    }

    /**
     * Set the status of this trouble.
     * 
     * @param status
     *            trouble status to be set.
     */
    public void setStatus(TroubleStatus status) {
        this.status = status;
    }

    /**
     * Get the key of the constraint that generated this trouble.
     * 
     * @return constraint key of this trouble.
     */
    public String getConstraintKey() {
        return this.constraintKey;
    }

    /**
     * Set the key of the constraint that generated this trouble.
     * 
     * @param constraintKey
     *            constraint key to be set.
     * @see #getConstraintKey
     */
    public void setConstraintKey(String constraintKey) {
        this.constraintKey = constraintKey;
    }

    /**
     * Get the value of the constraint that generated this trouble.
     * 
     * @return constraint value of this trouble.
     */
    public String getConstraintValue() {
        return constraintValue;
    }

    /**
     * Set the value of the constraint that generated this trouble.
     * 
     * @param constraintValue
     *            constraint value of this trouble.
     * @see #getConstraintValue
     */
    public void setConsratintValue(String constraintValue) {
        // This is the only setter for constraintValue.
        this.constraintValue = constraintValue;
    }

    /**
     * Get the cause of this trouble.
     * 
     * @return cause of this trouble.
     */
    public String getCause() {
        return cause;
    }

    /**
     * Set the cause of this trouble.
     * 
     * @param cause
     *            cause of this trouble.
     */
    public void setCause(String cause) {
        this.cause = cause;
    }

    /**
     * Get the ObjectName of the object that has this trouble.
     * 
     * @return ObjectName of the object that has this trouble.
     */
    public ObjectName getObjectName() {
        return this.objectName;
    }

    /**
     * Set the ObjectName of the object that has this trouble.
     * 
     * @param objectName
     *            ObjectName of the object that has this trouble.
     */
    public void setObjectName(ObjectName objectName) {
        this.objectName = objectName;
    }

    /**
     * create a clone of this trouble.
     * 
     * @return clone of this trouble.
     */
    public Object clone() throws CloneNotSupportedException {
        // Builds a new Trouble instead of calling super.clone(), so this never throws
        // CloneNotSupportedException and always returns a plain Trouble. The copy is shallow: the
        // ObjectName and status are shared.
        Trouble t = new Trouble();
        t.cause = this.cause;
        t.constraintKey = this.constraintKey;
        t.constraintValue = this.constraintValue;
        t.objectName = this.objectName;
        t.status = this.status;
        return t;
    }
}
