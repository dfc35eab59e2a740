package jeus.security.impl.atnrep;

import java.security.Principal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jeus.security.base.CredentialFactory;
import jeus.security.base.Subject;
import jeus.security.impl.atnrep.db.GroupMemberTable;
import jeus.security.impl.atnrep.db.GroupTable;
import jeus.security.impl.atnrep.db.UserTable;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.util.Constants;
import jeus.security.util.DBConverter;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.InstanceMaker;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class DBAccountConverter extends DBConverter {
  /**
   * User ID 정보를 업데이트 할때 domain name가 필요하다.
   */
  private String domainName;

  /**
   * User's information to the DB.
   */
  private UserTable userTable = null;

  /**
   * Group's information to the DB.
   */
  private GroupTable groupsTable = null;

  /**
   * GroupMember's information to the DB.
   */
  private GroupMemberTable groupMemberTable = null;

  public DBAccountConverter(String domainName, String vendor, String driver, String url,
      String username, String password) throws Exception {

    // domainName and vendor must be set before create(), because the table objects are built from
    // them.
    super(driver, url, username, password);
    this.domainName = domainName;
    this.vendor = vendor;
    create();
  }

  /**
   * From the data get data of DB.
   */
  protected Object fromDBTable() throws Exception {
    // Loads every user of the domain as a Subject. Group rows are read first so that membership
    // rows can resolve to the same shared group objects.
    super.connect();

    Vector v = new Vector();
    // 먼저 Group Table에서 Group Info를 읽어들인다.
    // subgroups 과 member에서는 등록된 Group Name을 찾아서 참조하게 한다.
    ResultSet groupResultSet = executeSelectQuery(groupsTable.getGroupsQuery(),
        new String[] {domainName});
    Hashtable pending = new Hashtable();
    // now we parse the result set, getting a row back each time
    while (groupResultSet.next()) {
      // 처음에 한번만 생성해준다.
      if (memoryGroupTable == null)
        memoryGroupTable = new Hashtable();

      GroupTable groupPrince = groupsTable.getObject(groupResultSet);

      String grClazz = Constants.DEFAULT_GROUP_PRINCIPAL_IMPL_CLASSNAME;
      GroupPrincipalImpl thePrince = (GroupPrincipalImpl)pending.remove(groupPrince.getGroupName());
      if (thePrince == null)
        thePrince = (GroupPrincipalImpl)InstanceMaker.makeInstance(grClazz,
            new Object[] {groupPrince.getGroupName()});
      thePrince.setDescription(groupPrince.getDescription());

      // 등록한 Group의 Subgroup Name을 받아온다.
      String[] subgrpList = groupPrince.getSubgroups();
      // A subgroup not yet read is linked as an object that its own row fills in when read.
      for (int i = 0; i < subgrpList.length; i++) {
        String subGrpName = subgrpList[i];
        GroupPrincipalImpl subGrpImpl = (GroupPrincipalImpl)memoryGroupTable.get(subGrpName);
        if (subGrpImpl == null)
          subGrpImpl = (GroupPrincipalImpl)pending.get(subGrpName);
        // 등록되어 있지 않으면 새롭게 그룹객체를 만든다.
        if (subGrpImpl == null) {
          subGrpImpl = (GroupPrincipalImpl)InstanceMaker.makeInstance(grClazz,
              new Object[] {subGrpName});
          pending.put(subGrpName, subGrpImpl);
        }
        // 이미 등록된 그룹을 확인하면 그대로 사용한다.
        thePrince.addMember(subGrpImpl);
      }

      memoryGroupTable.put(groupPrince.getGroupName(), thePrince);
    }

    groupResultSet.close();

    // 읽은 정보를 이용해서 Subject를 만들어 낸다.
    // 사용자별로 그룹정보를 등록한다.
    ResultSet userResultSet = executeSelectQuery(userTable.getPrinicpalQuery(),
        new String[] {domainName});
    if (userResultSet == null)
      throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._30));

    // Each group in memoryGroupTable is shared. Adding a user as a member changes the same object
    // that every subject of that group holds.
    while (userResultSet.next()) {
      UserTable prince = userTable.getObject(userResultSet);
      String userName = prince.getUsername();
      Principal thePrince = (Principal)InstanceMaker.makeInstance(
          Constants.DEFAULT_PRINCIPAL_IMPL_CLASSNAME, new Object[] {userName});
      // Principal이 채워진 Subject 객체를 생성한다.
      Subject cur = new Subject(domainName, thePrince);

      // 사용자별 그룹 정보만 등록한다.
      ResultSet groupMemResultSet = executeSelectQuery(groupMemberTable.getSelectQuery(),
          new String[] {domainName, userName});
      while (groupMemResultSet.next()) {
        GroupMemberTable gMemPrince = groupMemberTable.getObject(groupMemResultSet);

        GroupPrincipalImpl groupImpl = (GroupPrincipalImpl)memoryGroupTable.get(gMemPrince.getGroupName());
        // 이전에 등록한 그룹이 아니면 DB질의 오류
        if (groupImpl == null)
          throw new Exception(ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._31, gMemPrince.getGroupName()));
        else
          groupImpl.addMember(thePrince);

        memoryGroupTable.put(gMemPrince.getGroupName(), groupImpl);
        // Subject에 Principal을 등록해준다.
        cur.getPrincipals().add(groupImpl);
      }

      // password가 {알고리즘} -> {} 없음 plain text
      String password = prince.getPassword();
      if (password != null && !password.equals("")) {
        String onlyPassword = password;
        String algorithm = null;

        // A password such as "{SHA}abc" gives algorithm "SHA" and stored password "abc", but only
        // when checkAlgorithm accepts the name. Otherwise the whole string stays the password.
        if (password.startsWith("{")) {

          int endIdx = password.indexOf("}");
          // 알고리즘 명이 들어가 있는지 서브 스트링 해서 확인해본다.
          try {
            // Without a closing brace, endIdx is -1 and substring throws. The exception is caught,
            // so algorithm stays null and the text is treated as plain.
            algorithm = password.substring(1, endIdx);
            if (EncryptionUtil.checkAlgorithm(algorithm)) {
              onlyPassword = password.substring(endIdx + 1);
            } else {
              algorithm = null;
            }
          }
          catch (StringIndexOutOfBoundsException se) {
            // Do Nothing
          }
        }

        CredentialFactory factory = (CredentialFactory)InstanceMaker.makeInstance(
            Constants.DEFAULT_CREDENTIAL_FACTORY_IMPL_CLASSNAME, null);
        if (algorithm != null)
          factory.setProperty("algorithm", algorithm);
        factory.setProperty("password", onlyPassword);

        // Subject에 CredentialFactory를 등록해준다.
        cur.getCredentialFactories().add(factory);

        // Subject에 원본 패스워드를 등록해 놓는다.(중요)
        cur.addPasswordInfo(password);
      }

      v.add(cur);
      groupMemResultSet.close();
    }

    userResultSet.close();
    return (Subject[])v.toArray(new Subject[v.size()]);
  }

  /**
   * From the data get data of DB.
   */
  protected Object fromDBTable(String userName) throws Exception {
    // Loads a single user. Groups already in memoryGroupTable are reused, and unseen groups are
    // fetched one by one and cached for later calls.
    super.connect();

    Vector v = new Vector();

    // 읽은 정보를 이용해서 Subject를 만들어 낸다.
    // 사용자별로 그룹정보를 등록한다.
    ResultSet userResultSet = executeSelectQuery(userTable.getSelectQuery(), new String[] {
        domainName, userName});
    if (userResultSet == null)
      throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._3));

    while (userResultSet.next()) {
      UserTable prince = userTable.getObject(userResultSet);
      // The principal takes its name from the argument, not from the row.
      Principal thePrince = (Principal)InstanceMaker.makeInstance(
          Constants.DEFAULT_PRINCIPAL_IMPL_CLASSNAME, new Object[] {userName});
      // Principal이 채워진 Subject 객체를 생성한다.
      Subject cur = new Subject(domainName, thePrince);

      // 사용자별 그룹 정보만 등록한다.
      ResultSet groupMemResultSet = executeSelectQuery(groupMemberTable.getSelectQuery(),
          new String[] {domainName, userName});
      while (groupMemResultSet.next()) {
        GroupMemberTable gMemPrince = groupMemberTable.getObject(groupMemResultSet);

        // 해당 그룹이 이미 만들어진 GroupImplPrincipal인지 확인해본다.
        GroupPrincipalImpl groupImpl = (GroupPrincipalImpl)memoryGroupTable.get(gMemPrince.getGroupName());
        if (groupImpl != null) {
          groupImpl.addMember(thePrince);
          memoryGroupTable.put(gMemPrince.getGroupName(), groupImpl);
          // Subject에 Principal을 등록해준다.
          cur.getPrincipals().add(groupImpl);
        }
        // 이전에 등록한 적이없는 그룹이면 새롭게 이전에 본적이 없는 그룹을 만든다
        else {
          ResultSet groupResultSet = executeSelectQuery(groupsTable.getSelectQuery(), new String[] {
              domainName, gMemPrince.getGroupName()});
          // Only a null result set aborts here. An empty result adds no group principal for that
          // membership.
          if (groupResultSet == null)
            throw new Exception(ErrorMsgManager.getErrorStringMessage(
                JeusMessage_Security_Exception._31, gMemPrince.getGroupName()));

          // now we parse the result set, getting a row back each time
          while (groupResultSet.next()) {
            GroupTable gPrince = groupsTable.getObject(groupResultSet);

            String grClazz = Constants.DEFAULT_GROUP_PRINCIPAL_IMPL_CLASSNAME;
            groupImpl = (GroupPrincipalImpl)InstanceMaker.makeInstance(grClazz,
                new Object[] {gPrince.getGroupName()});

            groupImpl.setDescription(gPrince.getDescription());

            // 등록한 Group의 Subgroup Name을 받아온다.
            String[] subgrpList = gPrince.getSubgroups();
            for (int i = 0; i < subgrpList.length; i++) {
              String subGrpName = subgrpList[i];
              GroupPrincipalImpl subGrpImpl = (GroupPrincipalImpl)memoryGroupTable.get(subGrpName);
              // 등록되어있지않으면 그룹 객체를 새롭게 만든다.
              if (subGrpImpl == null)
                groupImpl.addMember(new GroupPrincipalImpl(subGrpName));
              // 이미 등록되어 있으면 기존에 등록되어 있는 그룹을 사용한다.
              else
                groupImpl.addMember(subGrpImpl);
            }

            groupImpl.addMember(thePrince);
            memoryGroupTable.put(gPrince.getGroupName(), groupImpl);
            // Subject에 Principal을 등록해준다.
            cur.getPrincipals().add(groupImpl);
          }
          groupResultSet.close();
        }
      }

      // password가 {알고리즘} -> {} 없음 plain text
      String password = prince.getPassword();
      if (password != null && !password.equals("")) {
        String onlyPassword = password;
        String algorithm = null;

        if (password.startsWith("{")) {

          int endIdx = password.indexOf("}");
          // 알고리즘 명이 들어가 있는지 서브 스트링 해서 확인해본다.
          try {
            algorithm = password.substring(1, endIdx);

            if (EncryptionUtil.checkAlgorithm(algorithm)) {
              onlyPassword = password.substring(endIdx + 1);
            } else {
              algorithm = null;
            }
          }
          catch (StringIndexOutOfBoundsException se) {
            // Do Nothing
          }
        }

        CredentialFactory factory = (CredentialFactory)InstanceMaker.makeInstance(
            Constants.DEFAULT_CREDENTIAL_FACTORY_IMPL_CLASSNAME, null);
        if (algorithm != null)
          factory.setProperty("algorithm", algorithm);
        factory.setProperty("password", onlyPassword);

        // Subject에 CredentialFactory를 등록해준다.
        cur.getCredentialFactories().add(factory);

        // Subject에 원본 패스워드를 등록해 놓는다.(중요)
        cur.addPasswordInfo(password);
      }

      v.add(cur);
      groupMemResultSet.close();
    }

    userResultSet.close();

    return (Subject[])v.toArray(new Subject[v.size()]);
  }

  /**
   * From the object to match the DB information.
   */
  protected void toDBTable(Object object) throws Exception {
    // All insert and update statements are collected first and then run in one executeUpdate call
    // before the connection is closed.
    super.connect();

    Vector querys = new Vector();
    Subject[] infos = (Subject[])object;

    // 변경된 사용자는 DB에 반영해 준다.
    addToDB(infos, querys);

    String[] queryList = new String[querys.size()];
    querys.toArray(queryList);
    executeUpdate(queryList);
    super.close();
  }

  /**
   * subject가 추가된 경우, group에 대한 정보를 변경됨
   *
   * The subjects are the whole domain: users of the domain that are not among them are deleted.
   * For each subject its user row is inserted or updated, its memberships are written anew, and
   * each group it holds is inserted or updated once per call.
   */
  private void addToDB(Subject[] infos, Vector querys) throws Exception {
    java.util.Set keep = new java.util.HashSet();
    for (int i = 0; i < infos.length; i++)
      keep.add(infos[i].getPrincipal().getName());

    ResultSet all = executeSelectQuery(userTable.getPrinicpalQuery(), new String[] {domainName});
    while (all.next()) {
      String name = all.getString("username");
      if (!keep.contains(name)) {
        userTable.setDomain(domainName);
        userTable.setUsername(name);
        querys.add(userTable.getDeleteQuery());
        groupMemberTable.setDomain(domainName);
        groupMemberTable.setUsername(name);
        querys.add(groupMemberTable.getDeleteQuery());
      }
    }
    all.close();

    java.util.Set writtenGroups = new java.util.HashSet();
    for (int i = 0; i < infos.length; i++) {
      Subject info = infos[i];

      String userName = info.getPrincipal().getName();
      userTable.setDomain(domainName);
      userTable.setUsername(userName);
      userTable.setPassword(info.getOriginPassword());

      // User table update
      ResultSet userResultSet = executeSelectQuery(userTable.getSelectQuery(), new String[] {
          domainName, userName});
      if (!userResultSet.next()) {
        querys.add(userTable.execInsertQuery());
      } else {
        querys.add(userTable.execUpdateQuery());
      }
      userResultSet.close();

      // the memberships of the user are written anew
      groupMemberTable.setDomain(domainName);
      groupMemberTable.setUsername(userName);
      querys.add(groupMemberTable.getDeleteQuery());

      // Group table update
      Iterator iter = info.getPrincipals().iterator();
      while (iter.hasNext()) {
        Principal principal = (Principal)iter.next();
        // Group만 등록해준다.
        if (principal.equals(info.getPrincipal()))
          continue;

        String groupName = principal.getName();
        GroupPrincipalImpl gImpl = (GroupPrincipalImpl)memoryGroupTable.get(groupName);
        if (gImpl == null && principal instanceof GroupPrincipalImpl)
          gImpl = (GroupPrincipalImpl)principal;
        if (gImpl == null)
          continue;

        groupMemberTable.setGroupName(groupName);
        querys.add(groupMemberTable.execInsertQuery());

        if (!writtenGroups.add(groupName))
          continue;
        groupsTable.setDomain(domainName);
        groupsTable.setGroupName(gImpl.getName());
        groupsTable.setDescription(gImpl.getDescription());

        Principal[] subgImpl = gImpl.getSubGroups();
        for (int j = 0; j < subgImpl.length; j++) {
          // group table
          groupsTable.addSubgroups(subgImpl[j].getName());
        }

        ResultSet groupResultSet = executeSelectQuery(groupsTable.getSelectQuery(), new String[] {
            domainName, groupName});

        if (!groupResultSet.next()) {
          querys.add(groupsTable.execInsertQuery());
        } else {
          querys.add(groupsTable.execUpdateQuery());
        }
        groupResultSet.close();
      }
    }
  }

  /**
   * 내부 테이블을 초기화 한다.
   */
  public void create() throws Exception {
    // The tables are built from vendor and domainName, so both must be set before this runs.
    userTable = new UserTable(vendor, domainName);
    groupsTable = new GroupTable(vendor, domainName);
    groupMemberTable = new GroupMemberTable(vendor, domainName);

    // Table 존재 확인.
    if (!super.checkExist(userTable.getCheckquery(), domainName)) {
      // 초기화 SQL 목록을 모은다.
      ArrayList initDataSqlList = new ArrayList();
      initDataSqlList.addAll(userTable.getInitQuery());
      initDataSqlList.addAll(groupsTable.getInitQuery());
      initDataSqlList.addAll(groupMemberTable.getInitQuery());

      String[] initDataSqls = new String[initDataSqlList.size()];
      initDataSqlList.toArray(initDataSqls);

      super.create(new String[] {userTable.getCreateQuery(), groupsTable.getCreateQuery(),
          groupMemberTable.getCreateQuery()}, initDataSqls);
    }
  }
}
