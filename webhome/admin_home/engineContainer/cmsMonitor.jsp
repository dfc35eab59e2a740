<%-- EngineContainerControlServlet (target=cms, title=Monitor): the connector pools, as target=cm shows them. --%>
<%@ include file="cmMonitor.jsp" %>
