<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入</title></head>
<body>
<c:if test="${not empty error}"><p class="error">${error}</p></c:if>
<c:if test="${not empty status}"><p class="status">${status}</p></c:if>
<c:if test="${not empty statusList}">
<table border="1">
  <tr><th>行号</th><th>错误信息</th></tr>
  <c:forEach items="${statusList}" var="row">
  <tr><td>${row.number}</td><td><c:out value="${row.message}"/></td></tr>
  </c:forEach>
</table>
</c:if>
<c:if test="${not empty files}">
  <c:choose>
    <c:when test="${type == 'department'}"><c:set var="executeUrl" value="departmentImporter/execute"/></c:when>
    <c:when test="${type == 'user'}"><c:set var="executeUrl" value="userAccountImporter/execute"/></c:when>
    <c:when test="${type == 'userGroup'}"><c:set var="executeUrl" value="userGroupImporter/execute"/></c:when>
  </c:choose>
  <c:set var="joined" value=""/>
  <c:forEach items="${files}" var="f" varStatus="s"><c:set var="joined" value="${joined}${s.first ? '' : ','}${f}"/></c:forEach>
  <form method="post" action="${pageContext.request.contextPath}/${executeUrl}">
    <input type="hidden" name="files" value="${joined}"/>
    <button type="submit">确认导入</button>
  </form>
</c:if>
</body>
</html>
