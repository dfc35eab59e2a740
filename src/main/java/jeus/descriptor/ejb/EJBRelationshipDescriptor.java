/*
 * Describes one role of a container-managed relationship between beans: the bean name, whether the
 * role is many-valued, cascade delete, the CMR field and its type, and the foreign-key column
 * mappings. Two roles are linked through setPair() and checked together by the module descriptor.
 * The int relation type, one of six constants, feeds predicates that sort types into single or
 * multiple, responsible or delegated, and join-table cases. The CMRFieldRW is attached at runtime
 * and is transient, so it is not serialized.
 */
package jeus.descriptor.ejb;

import java.io.Serializable;
import java.util.Vector;

import jeus.ejb.container.persistence.CMRFieldRW;
import jeus.util.JeusException;

public class EJBRelationshipDescriptor implements Serializable
{
	/**
	 * The predicates compare these values as ranges: isSingleRelation() takes 0–2,
	 * isMultipleRelationType() 3–5 and isManyToManyRelation() 4–5, so renumbering them changes
	 * those results.
	 */
	public static final int One2one                 = 0;
	public static final int one2One                 = 1;
	public static final int many2one      		 	= 2;
	public static final int one2many                = 3;
	public static final int Many2many               = 4;
	public static final int many2Many               = 5;
    
	private boolean multiplicity;
	private String ejbName;  
  private boolean cascadeDelete = false;
	private String cmrFieldName = new String("");
  private String cmrFieldType = new String("");
  /**
   * Entries pair by position with fkeyMapFieldNames, and validate() rejects the two lists when
   * their lengths differ.
   */
  public Vector fkeyMapColNames = new Vector();     // key column names mapped to foreignKey fields
	public Vector fkeyMapFieldNames = new Vector();   // field names of pairBean related with the keys in fkey-mapped
  private String relationTableName = new String("");
  
	private String relationName; 	
	private String relationshipRoleName;
	
	private EJBRelationshipDescriptor pair;
	private String targetEJBName;
	private int relationType;
  
  public Vector fkeyColNames = new Vector();      // FK sql names
  public Vector fkeyColTypeIDs = new Vector();    // FK sql typeIDs by members
  public Vector myfkeyColNames = new Vector();
  public Vector myfkeyColTypeIDs = new Vector();
  private transient CMRFieldRW fieldRW;  
  
  public void validate() throws JeusException {
    if (ejbName == null)
        throw new JeusException(3581);                
    
    // An empty type passes, and any other value must be exactly one of the two collection
    // interface names.
    if (!cmrFieldType.equals("") &&
        !cmrFieldType.equals("java.util.Collection") &&
        !cmrFieldType.equals("java.util.Set"))            
        throw new JeusException(3591);        
    
    if (fkeyMapColNames.size() != fkeyMapFieldNames.size())
        throw new JeusException(3781);    
  }
	
  public boolean isMany() { return multiplicity; }
  public void setMany(boolean many) { multiplicity = many; }

	public String getEJBName() { return ejbName; }
	public void setEJBName(String name) { ejbName = name; }
	    
	/**
	 * Reads the same flag as isCascadeDelete(), and setCascadeDelete() sets it for both.
	 */
	public boolean isCascadeDeletedByOtherBean() { return cascadeDelete; } 
  public void setCascadeDelete(boolean cascade) { cascadeDelete = cascade; }      
  
  public String getCMRFieldName() { return cmrFieldName; }
  public void setCMRFieldName(String name) { cmrFieldName = name; }
  
  public String getCMRFieldType() { return cmrFieldType; }
  public void setCMRFieldType(String type) { cmrFieldType = type; }
  
  /**
   * Compares the full interface name, so "Set" alone or the name of another type returns false.
   */
  public boolean isSet() { return cmrFieldType.equals("java.util.Set"); }
  
  public EJBRelationshipDescriptor getPair() { return pair; }
  public void setPair(EJBRelationshipDescriptor pair) { this.pair = pair; }

  public String getTargetEJBName() { return targetEJBName; }
  public void setTargetEJBName(String name) { targetEJBName = name; }
  
  public int getRelationType() { return relationType; }
  public void setRelationType(int type) { relationType = type; }
  
  public String getRelationTableName() { return relationTableName; }
  public void setRelationTableName(String name) { relationTableName = name; }
  
  public CMRFieldRW getFieldRW() { return fieldRW; }
  public void setFieldRW(CMRFieldRW fieldRW) { this.fieldRW = fieldRW; }
  
  public void setRelationName(String name) { relationName = name; }
  public String getRelationName() { return relationName; }

  public void setRelationshipRoleName(String name) { relationshipRoleName = name; }
  public String getRelationshipRoleName() { return relationshipRoleName; }


    public  boolean isManagedJoinRelation() {
        return relationType == EJBRelationshipDescriptor.Many2many;
    }
    /**
     * Types 4, 2 and 1 are responsible, and the other three (0, 3, 5) are exactly those
     * isDelegatedRelation() accepts, so every type falls into one group or the other.
     */
    public  static boolean isResponsibleRelation(int relationType) {
        if(relationType == EJBRelationshipDescriptor.Many2many
                || relationType == EJBRelationshipDescriptor.many2one
                || relationType == EJBRelationshipDescriptor.one2One)
            return true;
        return false;
    }
    public  static boolean isManagedJoinRelation(int relationType) {
        if(relationType == EJBRelationshipDescriptor.Many2many)
            return true;
        return false;
    }
    /**
     * Only one2One (1) and many2one (2); Many2many is responsible but not managed here.
     */
    public  static boolean isManagedRelationType(int relationType) {
        if(relationType == EJBRelationshipDescriptor.one2One
                || relationType == EJBRelationshipDescriptor.many2one)
            return true;
        return false;
    }
    
    public  boolean isManagedRelationType() {
        return isManagedRelationType(relationType);
    }
    public  boolean isResponsibleRelation() {
        return isResponsibleRelation(relationType);
    }
    
	/**
	 * For example, one2many (3) returns true here and false from isResponsibleRelation(3).
	 */
	public  boolean isDelegatedRelation() {
	    if(   relationType == EJBRelationshipDescriptor.One2one 
	       || relationType == EJBRelationshipDescriptor.one2many 
	       || relationType == EJBRelationshipDescriptor.many2Many)
			return true;
		return false;
	}

    public  boolean isMultipleRelationType() {
	    if(relationType >= EJBRelationshipDescriptor.one2many) return true;
        return false;
    }

    public  boolean isSingleRelation() {
	    if(relationType <= EJBRelationshipDescriptor.many2one) return true;
        return false;
    }
    
    /**
     * Any name with this prefix counts, for example "_cmrField1".
     */
    public boolean isContainerDefinedCMRField() {
	    return cmrFieldName.startsWith("_cmrField");
    }

    public boolean isManyToManyRelation() {
	    if(relationType>=EJBRelationshipDescriptor.Many2many) return true;
        return false;
    }
    
    public  boolean isManagedOneToOneType() {
        if(relationType == EJBRelationshipDescriptor.one2One) return true;
        return false;
    }
    
    public boolean isSharedWithCMPFields() {
	    // Needs setFieldRW() on this instance first; as a transient field, fieldRW is null after
	    // deserialization, and this call then throws NullPointerException.
	    return fieldRW.isSharedWithCMPFields();
	}
    
    public boolean isNeedUpdate() {
	    // A field without the container prefix always needs updating, while a container-defined
	    // one needs it only when its type is responsible; for example, type 3 named "_cmrField1"
	    // returns false.
	    if(isContainerDefinedCMRField() == false) return true;
		if(isResponsibleRelation() == true) return true;
		return false;
	}

  /** Whether this role's bean is removed when the other role's bean is (cascade-delete). */
  public boolean isCascadeDelete() { return cascadeDelete; }
}
