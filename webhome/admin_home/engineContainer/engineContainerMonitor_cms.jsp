<%-- EngineContainerControlServlet (target=engineContainer, title=Monitor, subtitle=cms): the monitor page with the connector pools (cmInfos). --%>
<%@ include file="engineContainerMonitor.jsp" %>
