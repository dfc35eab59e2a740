<%-- EngineContainerControlServlet (target=cpjs, title=Monitor): the connection pools, as target=cpj shows them. --%>
<%@ include file="cpjMonitor.jsp" %>
