/*
 * Converts a weblogic-rdbms-jar tree into a WLResourceDescriptor holding one bean descriptor per
 * weblogic-rdbms-bean and one relation descriptor per weblogic-rdbms-relation. getUserObject first
 * chooses between two element layouts from the document's public ID and stores the choice in
 * currentVersion. getRscBeanDescriptor and getRelationRoleDesc read that field, so they follow the
 * right layout only after getUserObject has set it for the same document. Field maps, queries,
 * relationship roles and column maps are each built by a per-element helper. readToolOption is the
 * file entry point; it returns the descriptor, or null on any failure.
 */
package jeus.tool.converter.weblogicxslt.xmltowldesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import jeus.tool.common.xml.XMLConverter;
import jeus.tool.common.xml.XMLConverterException;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.converter.weblogicxslt.descriptor.ColumnMap;
import jeus.tool.converter.weblogicxslt.descriptor.FieldMap;
import jeus.tool.converter.weblogicxslt.descriptor.WLMethod;
import jeus.tool.converter.weblogicxslt.descriptor.WLQuery;
import jeus.tool.converter.weblogicxslt.descriptor.WLRelationDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLRelationRoleDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLResourceBeanDescriptor;
import jeus.tool.converter.weblogicxslt.descriptor.WLResourceDescriptor;

public class WLResourceConverter extends XMLConverter {

  public static final String RDBMS_JAR = "weblogic-rdbms-jar";

  public static final String RDBMS_BEAN = "weblogic-rdbms-bean";

  public static final String EJB_NAME = "ejb-name";

  public static final String DATASOURCE_NAME = "data-source-name";

  public static final String TABLE_MAP = "table-map";
  
  public static final String TABLE_NAME = "table-name";

  public static final String FIELD_MAP = "field-map";

  public static final String CMP_FIELD = "cmp-field";

  public static final String DBMS_COLUMN = "dbms-column";

  public static final String DBMS_COLUMN_TYPE = "dbms-column-type";

  public static final String QUERY = "weblogic-query";

  public static final String QUERY_METHOD = "query-method";

  public static final String METHOD_NAME = "method-name";

  public static final String METHOD_PARAMS = "method-params";

  public static final String METHOD_PARAM = "method-param";

  public static final String WLB_QL = "weblogic-ql";

  public static final String RELATION = "weblogic-rdbms-relation";

  public static final String RELATION_NAME = "relation-name";

  public static final String RELATION_ROLE = "weblogic-relationship-role";

  public static final String ROLE_NAME = "relationship-role-name";

  public static final String RELATIONSHIP_ROLE_MAP = "relationship-role-map";
  
  public static final String COLUMN_MAP = "column-map";

  public static final String FR_KEY_COLUMN = "foreign-key-column";

  public static final String KEY_COLUMN = "key-column";

  /**
   * The layout switch is read by getRscBeanDescriptor and getRelationRoleDesc. Only getUserObject
   * changes it, setting it from each document's public ID, so those methods follow whatever value
   * the instance holds when they run.
   */
  int currentVersion = 7;

  /**
   * Returns null for any root other than weblogic-rdbms-jar. All beans are converted before any
   * relation, each group in document order.
   */
  public Object getUserObject(XMLTree xmlTree) throws XMLConverterException {
    XMLTree wlResourceTree = xmlTree;

    if (!wlResourceTree.getName().equals(RDBMS_JAR))
      return null;

    WLResourceDescriptor desc = new WLResourceDescriptor();

    String publicId = xmlTree.getPublicID();
    // Resetting to 7 first stops a layout-6 setting from an earlier document on this instance from
    // carrying into the next one.
    currentVersion = 7;
    // Any public ID containing the text 6. selects the older layout and marks the descriptor with
    // version string 6; a null or any other ID keeps layout 7.
    if (publicId != null && publicId.indexOf("6.") >= 0){
      desc.setVersionString("6");
      currentVersion=6;
    }
    
    //resource-bean
    Vector beanList = new Vector();
    Enumeration e = wlResourceTree.elements(RDBMS_BEAN);

    while (e.hasMoreElements()) {
      XMLTree beanTree = (XMLTree) e.nextElement();
      beanList.addElement(getRscBeanDescriptor(beanTree));
    }

    desc.setRscBeans(beanList);

    //relation descriptor
    Vector relationList = new Vector();
    Enumeration e2 = wlResourceTree.elements(RELATION);

    while (e2.hasMoreElements()) {
      XMLTree rTree = (XMLTree) e2.nextElement();
      relationList.addElement(getRelationDescriptor(rTree));
    }

    desc.setRelations(relationList);
    return desc;
  }

  /**
   * The ejb name and data source are read the same way in both layouts; only where table-name and
   * field-map appear differs.
   */
  public WLResourceBeanDescriptor getRscBeanDescriptor(XMLTree beanTree) {
    WLResourceBeanDescriptor desc = new WLResourceBeanDescriptor();

    //set ejb name of bean.
    desc.setEJBName(XMLUtil.getSubtreeValue(beanTree, EJB_NAME));

    //set datasource name.
    desc.setDataSourceName(XMLUtil.getSubtreeValue(beanTree, DATASOURCE_NAME));

    // Layout 6 places table-name and field-map directly under the bean, so the field map list is
    // always set, even when empty.
    if(currentVersion==6){
      //set tablename
      desc.setTableName(XMLUtil.getSubtreeValue(beanTree, TABLE_NAME));
      
      //set field map descriptor
      Vector fmapList = new Vector();
      Enumeration e2 = beanTree.elements(FIELD_MAP);

      while (e2.hasMoreElements()) {
        XMLTree mapTree = (XMLTree) e2.nextElement();
        fmapList.addElement(getFieldMapDesc(mapTree));
      }
      desc.setFieldMaps(fmapList);
    }
    else{
      // Other layouts nest both values inside table-map. Only the first table-map is read; without
      // one, neither the table name nor the field maps are set.
      XMLTree tmTree = beanTree.getFirstElement(TABLE_MAP);
      if (tmTree != null){
        //set tablename
        desc.setTableName(XMLUtil.getSubtreeValue(tmTree, TABLE_NAME));
        
        //set field map descriptor
        Vector fmapList = new Vector();
        Enumeration e2 = tmTree.elements(FIELD_MAP);

        while (e2.hasMoreElements()) {
          XMLTree mapTree = (XMLTree) e2.nextElement();
          fmapList.addElement(getFieldMapDesc(mapTree));
        }
        desc.setFieldMaps(fmapList);
      }
    }

    //set weblogic query.
    Vector qList = new Vector();
    // Queries sit directly under the bean in both layouts and are kept in document order.
    Enumeration e = beanTree.elements(QUERY);

    while (e.hasMoreElements()) {
      XMLTree qTree = (XMLTree) e.nextElement();
      qList.addElement(getQueryDesc(qTree));
    }

    desc.setQuerys(qList);
    return desc;
  }

  /**
   * A weblogic-query without query-method yields null instead of a WLQuery, and
   * getRscBeanDescriptor adds that result to its query list unchanged.
   */
  public WLQuery getQueryDesc(XMLTree qTree) {
    WLQuery qDesc = new WLQuery();
    XMLTree qMethodTree = qTree.getFirstElement(QUERY_METHOD);
    if(qMethodTree == null)
      return null;
    
    WLMethod qMethod = new WLMethod();
    qMethod.setMethodName(XMLUtil.getSubtreeValue(qMethodTree, METHOD_NAME));     

    XMLTree paramsTree = qMethodTree.getFirstElement(METHOD_PARAMS);

    // Params are set only when method-params exists, so a query method without it leaves params
    // unset rather than empty. Each entry is the text value of one method-param, in order.
    if (paramsTree != null) {
      Vector params = new Vector();
      Enumeration e = paramsTree.elements(METHOD_PARAM);
      while (e.hasMoreElements()) {
        XMLTree pTree = (XMLTree) e.nextElement();
        params.addElement(pTree.getValue());
      }
      qMethod.setMethodParams(params);
    }

    qDesc.setMethod(qMethod);
    qDesc.setQuery(XMLUtil.getSubtreeValue(qTree, WLB_QL));

    return qDesc;
  }

  /**
   * Copies the cmp-field, dbms-column and dbms-column-type values of one field-map; a missing
   * child passes through whatever getSubtreeValue returns for it.
   */
  public FieldMap getFieldMapDesc(XMLTree mapTree) {
    FieldMap mapDesc = new FieldMap();
    mapDesc.setCMPField(XMLUtil.getSubtreeValue(mapTree, CMP_FIELD));
    mapDesc.setDBMSColumn(XMLUtil.getSubtreeValue(mapTree, DBMS_COLUMN));
    mapDesc.setDBMSColumnType(XMLUtil.getSubtreeValue(mapTree,  DBMS_COLUMN_TYPE));

    return mapDesc;
  }

  /**
   * Relation name and table name come straight from the relation element. Its roles are converted
   * in document order, each under the current layout.
   */
  public WLRelationDescriptor getRelationDescriptor(XMLTree relationTree) {
    WLRelationDescriptor rdesc = new WLRelationDescriptor();
    rdesc.setRelationName(XMLUtil.getSubtreeValue(relationTree, RELATION_NAME));
    rdesc.setTableName(XMLUtil.getSubtreeValue(relationTree, TABLE_NAME));
    
    Vector roles = new Vector();
    Enumeration e = relationTree.elements(RELATION_ROLE);

    while (e.hasMoreElements()) {
      XMLTree rrTree = (XMLTree) e.nextElement();
      roles.addElement(getRelationRoleDesc(rrTree));
    }
    rdesc.setRelationRoles(roles);
    return rdesc;
  }

  public WLRelationRoleDescriptor getRelationRoleDesc(XMLTree rrTree) {
    WLRelationRoleDescriptor rrDesc = new WLRelationRoleDescriptor();

    //set role name.
    rrDesc.setRoleName(XMLUtil.getSubtreeValue(rrTree, ROLE_NAME));
    
    // Layout 6 reads column-map elements directly under the role and always sets the list.
    // Otherwise they come from the first relationship-role-map, and a role without one gets no
    // column maps set.
    if(currentVersion==6){
      //column map descriptor
      Vector colMaps = new Vector();
      Enumeration e = rrTree.elements(COLUMN_MAP);
      while (e.hasMoreElements()) {
        XMLTree cmTree = (XMLTree) e.nextElement();
        ColumnMap cm = new ColumnMap();
        cm.setForeignKey(XMLUtil.getSubtreeValue(cmTree, FR_KEY_COLUMN));
        cm.setKey(XMLUtil.getSubtreeValue(cmTree, KEY_COLUMN));
        colMaps.add(cm);
      }
      rrDesc.setColMaps(colMaps);
    }
    else{
      XMLTree relationRoleMapTree = rrTree.getFirstElement(RELATIONSHIP_ROLE_MAP);
      if(relationRoleMapTree != null){
        //column map descriptor
        Vector colMaps = new Vector();
        Enumeration e = relationRoleMapTree.elements(COLUMN_MAP);
        while (e.hasMoreElements()) {
          XMLTree cmTree = (XMLTree) e.nextElement();
          ColumnMap cm = new ColumnMap();
          cm.setForeignKey(XMLUtil.getSubtreeValue(cmTree, FR_KEY_COLUMN));
          cm.setKey(XMLUtil.getSubtreeValue(cmTree, KEY_COLUMN));
          colMaps.add(cm);
        }
        rrDesc.setColMaps(colMaps);
      }
    }
    
    return rrDesc;
  }

  public String getSystemID() {
    return "system id";
  }

  public String getPublicID() {
    return "public id";
  }

  public int getType() {
    return getStaticType();
  }

  /**
   * -1 is the type readToolOption passes to XMLUtil.process.
   */
  public static int getStaticType() {
    return -1;
  }

  /**
   * The stream is closed in finally even when parsing fails, and an IOException on close is
   * ignored. Parse errors are printed and give null, as does a root element other than
   * weblogic-rdbms-jar.
   */
  public static Object readToolOption(String path) {
    WLResourceConverter converter = new WLResourceConverter();
    InputStream in = null;
    try {
      in = new FileInputStream(new File(path));
      XMLUtil xmlUtil = new XMLUtil();
      XMLTree xmlTree = xmlUtil.process(in, false, getStaticType());

      return converter.getUserObject(xmlTree);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignore) {
        }
      }
    }

    return null;
  }

  public XMLTree constructXMLTree(Object object) {
    return null;
  }
}
