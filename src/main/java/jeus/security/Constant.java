/*
 * Integer codes and string tokens shared by the security manager and the peer at the other end of
 * its socket link. A Message carries one operation code and one message-type code from this class.
 * JSMFetchThread reads the operation code from each incoming Message and compares it against these
 * constants to pick what to do.
 */
package jeus.security;

public class Constant {
	//Used for logging
	public static final String STR_CASTER = "[JSMcaster]";
	public static final String STR_JSM = "[JSM]";
	
	/**
	 * JSMFetchThread compares incoming strings against the same literal text, "CloseJSM", rather
	 * than this constant, so a change here must be matched there.
	 */
	public static final String STR_JSM_CLOSE = "CloseJSM";
	public static final String STR_CASTER_CLOSE = "CloseCaster";

	// Message Type
	public static final int MSG_UNKNOWN = 0;
	public static final int MSG_FROMJSM = 1;
	public static final int MSG_FROMCASTER = 2;
	public static final int MSG_FROMCLIENT = 3;

	// component operation code
	public static final int OP_AUTHENTICATE = 1;
	public static final int OP_AUTHORIZE = 2;
	public static final int OP_LOGIN = 3;
	public static final int OP_GETPASSWORD = 4;
	public static final int OP_GETRUNASPRINCIPAL = 5;
	public static final int OP_GETCALLERPRINCIPAL = 6;
	
	// realm operation code
	// User operation code
	public static final int OP_SETUSERPASSWORD_CIPHER = 10;
	public static final int OP_EXISTUSER = 11;
	public static final int OP_ADDUSER = 12;
	public static final int OP_REMOVEUSER = 13;
	public static final int OP_SETUSERPASSWORD = 14;
	public static final int OP_CHECKUSERCREDENTIAL = 15;
	public static final int OP_GETUSER = 16;
	public static final int OP_GETUSERS = 17;
	public static final int OP_ADDUSER2 = 18;
	public static final int OP_REMOVEUSER2 = 19;
	public static final int OP_SETUSERPASSWORD2 = 20;
	
	// group operation code
	public static final int OP_EXISTGROUP = 31;
	public static final int OP_ADDGROUP = 32;
	public static final int OP_REMOVEGROUP = 33;
	public static final int OP_GETGROUP = 34;
	public static final int OP_GETGROUPS = 35;
	public static final int OP_ASSIGNUSERGROUP = 36;
	public static final int OP_UNASSIGNUSERGROUP = 37;
	public static final int OP_GETUSERGROUPS = 38;
	public static final int OP_ISUSERINGROUP = 39;
	public static final int OP_GETUSERSINGROUP = 40;
	public static final int OP_ASSIGNGROUPGROUP = 41;
	public static final int OP_UNASSIGNGROUPGROUP = 42;
	public static final int OP_GETPARENTGROUP = 43;
	public static final int OP_GETCHILDGROUPS = 44;
	public static final int OP_GETPRINCIPALSINROLE = 45;
	
	// role operation code
	public static final int OP_ADDROLE = 51;
	public static final int OP_REMOVEROLE = 52;
	public static final int OP_SETROLEDESCRIPTION = 53;
	public static final int OP_GETROLEDESCRIPTION = 54;
	public static final int OP_GETROLES = 55;
	public static final int OP_ASSIGNROLE = 56;
	public static final int OP_UNASSIGNROLE = 57;
	public static final int OP_GETASSIGNEDROLES = 58;
	public static final int OP_LINKROLEREF = 59;
	public static final int OP_UNLINKROLEREF = 60;
	public static final int OP_ISCALLERINROLE = 61;
	public static final int OP_GETROLEHASHSETS = 62;
	public static final int OP_GETCURRENTROLESOFGROUP = 63;

	// resource operation code
	public static final int OP_PROTECTRESOURCE = 71;
	public static final int OP_UNPROTECTRESOURCE = 72;
	public static final int OP_GRANTROLE = 73;
	public static final int OP_DENYROLE = 74;
	public static final int OP_UNASSIGNRESOURCEROLE = 75;
	public static final int OP_GETRESOURCES = 76;
	public static final int OP_GETGRANTROLES = 77;
	public static final int OP_ISPROTECTEDRESOURCE = 78;
	public static final int OP_GETPROTECTEDRESOURCE = 79;

	// JSM operation code
	public static final int OP_CREATEDESCRIPTOR = 81;
	public static final int OP_CREATEDESCRIPTOR2 = 82;
	public static final int OP_SAVEREALM = 83;
	public static final int OP_SAVEREALMTOXMLFILE = 84;
	public static final int OP_SAVEREALMTOXMLFILE2 = 85;
	public static final int OP_SAVEREALMTODB = 86;
	public static final int OP_SAVEREALMTODB2 = 87;
	public static final int OP_GETREALMTYPE = 88;
	public static final int OP_GETREALMSOURCEPATH = 89;
	public static final int OP_DROPREALMFROMDB = 90;

	// general operation code
	public static final int OP_DBREALMUPDATE = 99;
}
