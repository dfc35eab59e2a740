/*
 * Serves web-service requests over HTTP by handing GET and POST to a WebservicesServletDelegate
 * built in init. init finds the servlet's endpoint: it records the implementation class mapped to
 * this servlet name on the servlet's reloader, joins the context path with the servlet path mapped
 * in the "jeus.ws.map" context attribute, and looks that URL up in the WebEndpointRegistry. The
 * servlet is also the EngineWrapper given to the delegate, so the delegate calls back into invoke
 * to run the Axis engine. init must finish before any request, because both handlers use the
 * delegate it sets.
 */
package jeus.webservices.server.http;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.engine.Context;
import jeus.servlet.engine.ServletWrapper;
import jeus.servlet.loader.ServletReloader;
import jeus.util.JeusRuntimeException;
import jeus.util.Runner;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;
import jeus.webservices.server.EndpointTie;
import jeus.webservices.server.EngineWrapper;
import jeus.webservices.server.WebEndpointRegistry;

/**
 * 서비스 구현 클래스가 배치되었을 때
 * 서블릿을 통해 서비스 요청을 할 수 있도록 해 주는 클래스.
 */
public class WebservicesServlet extends HttpServlet implements EngineWrapper {
    /**
     * self-contained engine(wsengine)을 생성할 때 설정해 줄 option들.
     */
    public static final String INIT_PROPERTY_TRANSPORT_NAME = "transport.name";

    // 시큐리티 구성 활성 유무.
    public static final String INIT_PROPERTY_USE_SECURITY = "use-servlet-security";
    public static final String INIT_PROPERTY_JWS_CLASS_DIR = "axis.jws.servletClassDir";

    // just delegates to this one.
    private WebservicesServletDelegate delegate;

    // logger.
    protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

    /**
     * 객체 초기화. 라이선스를 확인하고 WebEndpointRegistry 로부터 엔드포인트를 가져온다.
     */
    public void init()
            throws ServletException {
        // Read once so that the FINEST traces below cost nothing when that level is off.
        boolean isFinest = logger.isLoggable(Level.FINEST);

        // Unless one of the STANDARD, DEVELOPER or ACADEMIC runner checks passes, init logs
        // message _0500 and throws, so no delegate is created and the servlet does not start.
        if (!Runner.check(Runner.STANDARD) && !Runner.check(Runner.DEVELOPER) && !Runner.check(Runner.ACADEMIC)) {
            logger.log(JeusMessage_Webservices._0500_LEVEL, JeusMessage_Webservices._0500);
            throw new JeusRuntimeException(JeusMessage_Webservices._0500);
        }
        if (logger.isLoggable(JeusMessage_Webservices._0780_LEVEL)) {
            logger.log(JeusMessage_Webservices._0780_LEVEL, JeusMessage_Webservices._0780,
                    Thread.currentThread().getContextClassLoader());
        }

        // load all of related data.
        final ServletContext servletContext = getServletConfig().getServletContext();
        // The cast requires the container's context to be the engine's own Context, which supplies
        // the context path, the servlet wrapper and the endpoint interface map.
        final Context context = (Context) servletContext;
        final String contextPath = context.getContextPath();
        final String servletName = getServletName();

        if (isFinest) {
            logger.finest("WebservicesServlet#init() - contextPath = " + contextPath);
            logger.finest("WebservicesServlet#init() - servletName = " + servletName);
        }

        final ServletWrapper servletWrapper = context.getServletByName(servletName);
        final ServletReloader servletReloader = servletWrapper.getReloader();
        // The implementation class is found by servlet name, the same key used for the servlet
        // path below.
        final String implClass = (String) context.getServiceEndpointInterfaceMap().get(servletName);

        servletReloader.setJaxRpcImplClassName(implClass);

        if (isFinest) {
            logger.finest("WebservicesServlet#init() - jax-rpc impl calss = " + implClass);
        }

        // Example: with no transport.name init parameter on the servlet or the context, the
        // transport is "http".
        final String transportName =
                getOption(servletContext, INIT_PROPERTY_TRANSPORT_NAME, "http");

        // servlet name 에 의해 서비스를 결정해야 한다.
        Map servletUrlMap = (Map) servletContext.getAttribute("jeus.ws.map");
        String servletPath = (String) servletUrlMap.get(servletName);
        // Example: context path "/shop" and mapped servlet path "/Order" give "/shop/Order", the
        // key under which the registry holds the endpoint tie.
        String url = contextPath + servletPath;
        EndpointTie tie = WebEndpointRegistry.getRegistry().getWebEndpointTie(url);

        if (logger.isLoggable(JeusMessage_Webservices._0782_LEVEL)) {
            logger.log(JeusMessage_Webservices._0782_LEVEL, JeusMessage_Webservices._0782, new Object[]{
                    contextPath, servletPath, url, tie});
        }

        // Passing this servlet as the EngineWrapper lets the delegate route engine calls back
        // through invoke.
        delegate = new WebservicesServletDelegate(tie, servletContext, transportName, this);
    }

    /**
     * The servlet's own init parameter wins over a context init parameter of the same name; the
     * default is returned only when neither is set.
     */
    protected String getOption(ServletContext context, String param, String dephault) {
        String value = null;
        if (value == null) {
            value = getInitParameter(param);
        }
        if (value == null) {
            value = context.getInitParameter(param);
        }
        return (value != null)
                ? value
                : dephault;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, java.io.IOException {
        delegate.doGet(req, res);
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, java.io.IOException {
        delegate.doPost(req, res);
    }

    /**
     * Runs the engine directly on the message context; the endpoint argument is not used here.
     */
    public void invoke(AxisEngine engine, EndpointTie endpoint, MessageContext messageContext)
            throws AxisFault {
        engine.invoke(messageContext);
    }

}
