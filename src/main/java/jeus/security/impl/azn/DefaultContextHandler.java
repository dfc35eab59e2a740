/*
 * Supplies JACC policy context values. The container-subject key returns the current security
 * subject converted to a JAAS subject. Any other key is looked up in a SecurityContext passed as
 * the data argument. Supported keys are exactly those in JACCUtil.allJACCKeys.
 */
package jeus.security.impl.azn;

import javax.security.jacc.PolicyContextHandler;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.container.shared.SecurityContext;
import jeus.security.util.Arrays;
import jeus.security.util.JACCUtil;
import jeus.security.util.LoggerUtil;
import jeus.util.message.JeusMessage_Security;

public class DefaultContextHandler implements PolicyContextHandler {

  public Object getContext(String key, Object data) {

    // A failure getting the current subject is ignored and yields null; a failed conversion is
    // logged and also ends at null.
    if (key.equals("javax.security.auth.Subject.container")) {
      Subject s = null;
      try {
        s = SecurityCommonService.getCurrentSubject();
      } catch (Exception se) {
        // ignore
      }
      if (s == null) return null;
      try {
        return s.toJAASSubject();
      } catch (Exception e) {
        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._17_LEVEL))
          LoggerUtil.logger.log(JeusMessage_Security._17_LEVEL, JeusMessage_Security._17, e);
      }
    } else if (data != null && data instanceof SecurityContext) {
      SecurityContext ctx = (SecurityContext)data;
      Object o = ctx.get(key);
      if (o == null) return null;
      return o;
    }

    return null;
  }

  public String[] getKeys() {
    return JACCUtil.allJACCKeys;
  }

  public boolean supports(String key) {
    // getContext itself does not check this, so a caller should ask supports first.
    return Arrays.contains(getKeys(), key);
  }
}
