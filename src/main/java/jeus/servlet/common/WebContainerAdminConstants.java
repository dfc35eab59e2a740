/*
 * Shared constants for web container administration: bit flags that choose which statistics or
 * thread details to gather, and the option strings for admin commands that select targets or set
 * configuration values.
 */
package jeus.servlet.common;

public interface WebContainerAdminConstants {

  /**
   * Each F_STAT value is a single bit, so flags combine with OR. For example, F_STAT_MEMORY |
   * F_STAT_SESSION is 0x9, and F_STAT_ALL sits at bit 0x80.
   */
  public static final int F_STAT_MEMORY = 0x00000001;
  public static final int F_STAT_THREAD = 0x00000002;
  public static final int F_STAT_REQUEST = 0x00000004;
  public static final int F_STAT_SESSION = 0x00000008;
  public static final int F_STAT_DBPOOL = 0x00000010;
  public static final int F_STAT_WEBTPOOL = 0x00000020;
  public static final int F_STAT_ALL = 0x00000080;

  /**
   * F_TSTAT bits reuse the same numeric values as the F_STAT bits, so a flag word must be read
   * against only one of these two sets.
   */
  public static final int F_TSTAT_RUNNING = 0x00000001;
  public static final int F_TSTAT_PROCESSING = 0x00000002;
  public static final int F_TSTAT_ALL_INFO = 0x00000004;
  public static final int F_TSTAT_ALL2_INFO = 0x00000008;
  
  // command arguments
  public static final String ARG_CONTEXTGROUP = "-cg";
  public static final String ARG_VIRTUALHOST = "-vh";
  public static final String ARG_CONTEXT = "-c";
  public static final String ARG_CONNECTION = "-cn";
  
  /**
   * The same target options with a trailing colon.
   */
  public static final String ARG_CL_CONTEXTGROUP = "-cg:";
  public static final String ARG_CL_VIRTUALHOST = "-vh:";
  public static final String ARG_CL_CONTEXT = "-c:";
  public static final String ARG_CL_CONNECTION = "-cn:";
  
  // config arguments
  public static final String ARG_SET_TMIN = "-tmin";
  public static final String ARG_SET_TMAX = "-tmax";
  public static final String ARG_SET_TRATE = "-trate";
  public static final String ARG_SET_TIDLE = "-tidle";
  public static final String ARG_SET_TMWQ = "-tmwq";
  public static final String ARG_SET_TMQ = "-tmq";
	  
  public static final String ARG_SET_DMIN = "-dmin";
  public static final String ARG_SET_DMAX = "-dmax";
  public static final String ARG_SET_DRATE = "-drate";
  public static final String ARG_SET_DIDLE = "-didle";
  
  public static final String ARG_SET_CLAC = "-clac";
  public static final String ARG_SET_MATS = "-dmat";
  public static final String ARG_SET_DI = "-di";
  public static final String ARG_SET_MUC = "-muc";
  
  public static final String ARG_SET_TMTAT = "-tmtat";
  public static final String ARG_SET_TNT = "-tnt";
  public static final String ARG_SET_TRT = "-trt";
  public static final String ARG_SET_TO = "-to";
  public static final String ARG_SET_AR = "-ar";

  public static final String ARG_SET_STM = "-stm";
  public static final String ARG_SET_TMI = "-tmi";
  public static final String ARG_SET_SMI = "-smi";
  public static final String ARG_SET_DMI = "-dmi";
  public static final String ARG_SET_RMI = "-rmi";
  public static final String ARG_SET_WMI = "-wmi";

  public static final String ARG_SET_CTOS = "-ctos";
  public static final String ARG_SET_SSN = "-ssn";
  public static final String ARG_SET_TSS = "-tss";
  public static final String ARG_SET_ELL = "-ell";

}
