/*
 * Holds the deployment settings of one enterprise archive: its name and path, a fast-deploy flag,
 * EJB and web submodule lists, the engine containers it targets and a per-container context group
 * map. toEARDescriptor turns these settings into one EARDescriptor per container name. It builds
 * them from the submodule lists, or reads the archive through Application when both lists are
 * empty. getConfigFromEARDescriptor goes the other way and rebuilds a config from a descriptor.
 * Setters store the given objects directly, and toEARDescriptor may itself replace target and add
 * map entries, so call order matters.
 */
package jeus.tool.admin.config;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.descriptor.jeusserver.EARDescriptor;
import jeus.tool.deployment.Application;
import jeus.tool.manager.xml.WIOSystemConfigConverter;

public class EARConfig implements Serializable
{
  String name = null;
  String path = null;
  /**
   * Both submodule lists hold SubModuleConfig entries; getSubModule and toEARDescriptor cast each
   * element to that type.
   */
  Vector ejbList = new Vector();
  Vector webList = new Vector();

  String targetNodeName = null;
  String nodeContextGroupName = null;
  /**
   * Container names used when a submodule names no target of its own, and the container set for
   * the whole-archive path; replaced when a node lookup succeeds.
   */
  Vector target = new Vector();
  /**
   * Maps a container name to the EAR-level context group name, used for web modules that carry no
   * group of their own for that container.
   */
  Hashtable ctxGroupNameMap = new Hashtable();
  boolean  isFast = false;

  public void setName(String n)
  { name = n; }

  public String getName()
  { return name; }

  public void setPath(String p)
  { path = p; }

  public String getPath()
  { return path; }

  public boolean isFast()
  { return isFast; }

  public void setFast(boolean val)
  { isFast = val; }

  /**
   * Boolean.valueOf ignores case, so "TRUE" sets the flag while "yes" or "1" clear it; null also
   * clears it.
   */
  public void setFast(String val)
  {
    if(val != null)
      isFast = Boolean.valueOf(val).booleanValue();
    else
      isFast = false;
  }

  public String getNodeName()
  { return targetNodeName; }

  public void setNodeName(String n)
  { targetNodeName = n; }

  public String getNodeContextGroupName()
  { return nodeContextGroupName; }

  public void setNodeContextGroupName(String v)
  { nodeContextGroupName = v; }

  public Vector getEJBList()
  { return ejbList; }

  public void setEJBList(Vector e)
  { ejbList = e; }

  public Vector getWEBList()
  { return webList; }

  public void setWEBList(Vector w)
  { webList = w; }

  public void setTarget(Vector list)
  { target = list; }

  public Vector getTarget()
  { return target; }

  /**
   * A second call for the same container replaces the earlier group name.
   */
  public void setCtxGroupName(String containerName, String ctxName)
  { ctxGroupNameMap.put(containerName, ctxName); }

  public String getCtxGroupName(String containerName)
  {
    return (String)ctxGroupNameMap.get(containerName);
  }

  /**
   * Searches only the list matching type, ignoring the case of type but matching name exactly; the
   * first entry with that name wins. An unknown type gives null, and a null type or a listed entry
   * with a null name throws NullPointerException.
   */
  public SubModuleConfig getSubModule(String type, String name)
  {
    if( type.equalsIgnoreCase("ejb") )
    {
      Enumeration en = ejbList.elements();
      while(en.hasMoreElements())
      {
        SubModuleConfig smc = (SubModuleConfig)en.nextElement();
        if( smc.getName().equals(name) ) return smc;
      }
    }
    else if( type.equalsIgnoreCase("web") )
    {
      Enumeration en = webList.elements();
      while(en.hasMoreElements())
      {
        SubModuleConfig smc = (SubModuleConfig)en.nextElement();
        if( smc.getName().equals(name) ) return smc;
      }
    }
    else return null;

    return null;
  }

  /**
   * Returns null when no name is set, otherwise a table from container name to EARDescriptor. This
   * call also changes state: with a node name set, target and the context group map are rewritten.
   * Without submodules, an archive that cannot be read or parsed throws.
   */
  public Hashtable toEARDescriptor() throws Exception
  {
    if (name == null) {
      return null;
    }

    Hashtable earTable = new Hashtable();

    EARDescriptor earDesc;
    boolean checkNode = false;

    // for target node
    if (targetNodeName != null) {
      Vector ecList = new Vector();
      try
      {
        ecList = WIOSystemConfigConverter.getEngineContainerListPerNode(targetNodeName);
        checkNode = true;
      }
      catch(Exception e)
      {
        checkNode = false;
      }

      if (checkNode == true)
      {
        target = ecList;
        Enumeration ecn = target.elements();
        while(ecn.hasMoreElements()){
          String ecName = (String)ecn.nextElement();

          // The node-wide group overwrites any group already mapped for each of the node's
          // containers.
          if (nodeContextGroupName != null) {
            setCtxGroupName(ecName, nodeContextGroupName);
          }
        }
      }
    }

    // Takes the submodule path when at least one list has entries; only when both are empty or
    // null does control fall through to reading the whole archive.
    if (((ejbList != null) && ((ejbList != null) && (ejbList.size() != 0))) || ((webList != null) && ((webList != null) && (webList.size() != 0))))
    {
      if (ejbList != null)
      {
        Enumeration ejbEnum = ejbList.elements();
        while (ejbEnum.hasMoreElements())
        {
          SubModuleConfig subModule = (SubModuleConfig)ejbEnum.nextElement();

          // Submodules without a URI are left out of every container.
          if (subModule.getURI() == null)
            continue;

          // An empty or absent per-module target falls back to the EAR target; e.g. with target
          // [c1, c2], EJB A with no target and web W targeting [c2], earTable becomes c1 → [A], c2
          // → [A, W].
          Vector ecNameList = subModule.getTarget();
          if ((ecNameList == null) || (ecNameList.size() == 0)) {
            ecNameList = target;
          }

          Enumeration ecEnum = ecNameList.elements();

          while (ecEnum.hasMoreElements()) {
            String ecName = (String)ecEnum.nextElement();

            Vector existVector = (Vector)earTable.get(ecName);

            if (existVector == null) {
              existVector = new Vector();
              earTable.put(ecName, existVector);
            }
            existVector.add(subModule);
          }
        }
      }

      if (webList != null) {
        Enumeration webEnum = webList.elements();

        while (webEnum.hasMoreElements()) {
          SubModuleConfig subModule = (SubModuleConfig)webEnum.nextElement();

          if (subModule.getURI() == null)
            continue;

          Vector ecNameList = subModule.getTarget();
          if ((ecNameList == null) || (ecNameList.size() == 0)) {
            ecNameList = target;
          }

          Enumeration ecEnum = ecNameList.elements();

          while (ecEnum.hasMoreElements()) {
            String ecName = (String)ecEnum.nextElement();

            Vector existVector = (Vector)earTable.get(ecName);

            if (existVector == null) {
              existVector = new Vector();
              earTable.put(ecName, existVector);
            }
            existVector.add(subModule);
          }
        }

      }

      // If every submodule lacked a URI, earTable is empty and an empty table is returned here
      // rather than falling back to the archive.
      Hashtable finalTable = new Hashtable();

      Enumeration ecKey = earTable.keys();

      while (ecKey.hasMoreElements()) {
        String ecName = (String)ecKey.nextElement();

        // Each container gets its own descriptor carrying the same name, path and fast flag.
        earDesc = new EARDescriptor(name);

        earDesc.setPath(path);
        earDesc.setFastDeploy(isFast);

        if(checkNode)
          earDesc.setNodeDeploy(true);

        Vector subList = (Vector)earTable.get(ecName);

        Enumeration subEnum = subList.elements();

        while (subEnum.hasMoreElements()) {
          SubModuleConfig oneConfig = (SubModuleConfig)subEnum.nextElement();

          // The kind of module comes from its own type field, not from which list held it; entries
          // whose type is null or neither ejb nor web add nothing.
          if (oneConfig.getType() == null)
            continue;
          if (oneConfig.getType().equalsIgnoreCase("ejb")) {
            earDesc.addEJBModURL(oneConfig.getURI());

          } else if (oneConfig.getType().equalsIgnoreCase("web")) {
            earDesc.addWEBModuleURL(oneConfig.getURI());
            // The submodule's own group for this container takes precedence over the EAR-level
            // map; both can be null, and null is then passed on.
            String ctxGroupName = oneConfig.getCtxGroupName(ecName);
            if (ctxGroupName == null) {
              ctxGroupName = getCtxGroupName(ecName);
            }
            earDesc.addContextGroupName(oneConfig.getURI(), ctxGroupName);
          }
        }

        finalTable.put(ecName, earDesc);
      }

      return finalTable;
    }

    String earPathFull = path;

    // Whole-archive path: the same Application is asked for one descriptor per target container;
    // an empty target yields an empty table.
    Application appModule = new Application(earPathFull);

    Hashtable earSpecialTable = new Hashtable();

    Enumeration ecEnum = target.elements();

    while (ecEnum.hasMoreElements()) {
      String ecName = (String)ecEnum.nextElement();

      String ctxGroupName = getCtxGroupName(ecName);
      // A container whose descriptor cannot be built fails the whole call.
      try {
        EARDescriptor appDesc = appModule.getEARDescriptor(name, ctxGroupName);

        appDesc.setPath(earPathFull);
        appDesc.setFastDeploy(isFast);

        if(checkNode)
          appDesc.setNodeDeploy(true);

        earSpecialTable.put(ecName, appDesc);
      }
      catch (Exception ee) { throw ee; }
    }

    return earSpecialTable;
  }

  /**
   * Rebuilds a config from a descriptor: name, path, fast flag and one SubModuleConfig per module
   * URI; targets, node settings and context groups are not carried over.
   */
  public static EARConfig getConfigFromEARDescriptor(EARDescriptor desc)
  {
    EARConfig config = new EARConfig();

    config.setName(desc.getApplicationName());
    config.setPath(desc.getPath());
    // The boolean goes through its string form, which setFast(String) parses back to the same
    // value.
    config.setFast(String.valueOf(desc.isFastDeploy()));

    Iterator ejbEnum = desc.getEJBModuleURL();

    Vector ejbList = new Vector();

    while (ejbEnum.hasNext())
    {
      String uri = (String)ejbEnum.next();

      SubModuleConfig ejbConfig = new SubModuleConfig();
      ejbConfig.setType("ejb");
      ejbConfig.setURI(uri);

      // The submodule name is the URI up to its first dot when that dot is not the first
      // character: "shop.jar" gives "shop", "a.b.war" gives "a", while ".x" and "noext" stay
      // unchanged.
      String name = uri;
      if (uri.indexOf(".") > 0) {
        name = uri.substring(0, uri.indexOf("."));
      }
      ejbConfig.setName(name);

      ejbList.add(ejbConfig);
    }

    config.setEJBList(ejbList);

    Iterator webEnum = desc.getWEBModuleURL();

    Vector webList = new Vector();

    while (webEnum.hasNext())
    {
      String uri = (String)webEnum.next();

      SubModuleConfig webConfig = new SubModuleConfig();
      webConfig.setType("web");
      webConfig.setURI(uri);

      // Web module names follow the same first-dot rule as EJB ones.
      String name = uri;
      if (uri.indexOf(".") > 0) {
        name = uri.substring(0, uri.indexOf("."));
      }
      webConfig.setName(name);

      webList.add(webConfig);
    }

    config.setWEBList(webList);

    return config;
  }
}
