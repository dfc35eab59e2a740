/*
 * Holds one side of a relation (its role name, multiplicity, cascade-delete flag, role source and
 * optional CMR field) and maps these onto an EJBRelationshipDescriptor.
 * toEJBRelationshipDescriptor builds a new descriptor, and fillRelationshipRole writes the same
 * settings into an existing one. Both apply the same mapping, so a change to one needs the same
 * change in the other.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

import jeus.descriptor.ejb.EJBRelationshipDescriptor;

public class EJBRelationshipRole implements Serializable {
    /**
     * Only MANY is tested for, case-insensitively; any other multiplicity, null included, maps to
     * a single-valued side.
     */
    public final static String ONE = "one";
    public final static String MANY = "many";

    public final static String EJB_NAME = "ejb-name";
    public final static String REMOTE_EJB = "remote-ejb";
    public final static String DEPENDENT = "dependent";

    private String description;
    /**
     * Package-private, unlike the other fields, so classes in this package can read it directly.
     */
    String relationName;
    private String ejbRelationshipRoleName;
    private String multiplicity;
    private boolean isCascadeDelete;
    private String roleSourceDescription;
    private String roleSourceType;
    private String roleSource;
    private CmrField cmrField;
    
    /**
     * The role name, role source and CMR field stay null until set; each mapping then passes a
     * null role source through as the EJB name.
     */
    public EJBRelationshipRole() {
        multiplicity = ONE;
        isCascadeDelete = false;
        roleSourceType = EJB_NAME;
    }

    public EJBRelationshipDescriptor toEJBRelationshipDescriptor() {
        EJBRelationshipDescriptor relationshipDesc = new EJBRelationshipDescriptor();

        if (multiplicity != null && multiplicity.equalsIgnoreCase(MANY))
            relationshipDesc.setMany(true);
        else 
            relationshipDesc.setMany(false);
        
        // The role source becomes the descriptor's EJB name, whatever roleSourceType holds.
        relationshipDesc.setEJBName(getRoleSource());

        relationshipDesc.setCascadeDelete(isCascadeDelete());

        // Without a CMR field, no CMR name or type is set. With one, the name is always set, but
        // the type is set only when it is non-null.
        if (getCmrField() != null) {
            relationshipDesc.setCMRFieldName(getCmrField().getCMRFieldName());
            if (getCmrField().getCMRFieldType() != null)
                relationshipDesc.setCMRFieldType(getCmrField().getCMRFieldType());
        }             
        return relationshipDesc;
    }

    public void fillRelationshipRole(EJBRelationshipDescriptor relationshipDesc) {

        if (multiplicity != null && multiplicity.equalsIgnoreCase(MANY))
            relationshipDesc.setMany(true);
        else 
            relationshipDesc.setMany(false);
        
        relationshipDesc.setEJBName(getRoleSource());

        relationshipDesc.setCascadeDelete(isCascadeDelete());

        // Because the type is written only when non-null, a CMR type the descriptor already holds
        // survives when this role's field has none.
        if (getCmrField() != null) {
            relationshipDesc.setCMRFieldName(getCmrField().getCMRFieldName());
            if (getCmrField().getCMRFieldType() != null)
                relationshipDesc.setCMRFieldType(getCmrField().getCMRFieldType());
        }             
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRelationName(String name){
        relationName = name;
    }

    public void setEJBRelationshipRoleName(String ejbRelationshipRoleName) {
        this.ejbRelationshipRoleName = ejbRelationshipRoleName;
    }

    public void setMultiplicity(String multiplicity) {
        this.multiplicity = multiplicity;
    }

    public void setCascadeDelete(boolean isCascadeDelete) {
        this.isCascadeDelete = isCascadeDelete;
    }

    public void setRoleSourceDescription(String roleSourceDescription) {
        this.roleSourceDescription = roleSourceDescription;
    }

    public void setRoleSource(String roleSource) {
        this.roleSource = roleSource;
    }

    public void setCmrField(CmrField cmrField) {
        this.cmrField = cmrField;
    }

    public String getRelationName(){return relationName;}
    public String getDescription() {
        return description;
    }
    
    public String getEJBRelationshipRoleName() {
        return ejbRelationshipRoleName;
    }
    
    public String getMultiplicity() {
        return multiplicity;
    }
    
    public boolean isCascadeDelete() {
        return isCascadeDelete;
    }

    public String getRoleSourceDescription() { 
        return roleSourceDescription;
    }

    public String getRoleSourceType() {
        return roleSourceType;
    }

    public String getRoleSource() {
        return roleSource;
    }

    public CmrField getCmrField() {
        return cmrField;
    }
}
