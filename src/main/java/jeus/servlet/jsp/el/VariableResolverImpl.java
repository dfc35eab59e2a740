/*
 * Resolves EL identifiers against one PageContext. The eleven implicit object names return either
 * the page context itself or the matching map from commons-el ImplicitObjects. Any other name is
 * looked up as a scoped attribute through findAttribute.
 */
package jeus.servlet.jsp.el;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.el.ImplicitObjects;

public class VariableResolverImpl implements VariableResolver {
	private PageContext mCtx;

	public VariableResolverImpl (PageContext pCtx) {
		mCtx = pCtx;
	}

	public Object resolveVariable (String pName)
	throws ELException {
		// Names match exactly and case-sensitively. An implicit name hides any attribute with the
		// same name, so an attribute called "param" cannot be reached through this resolver.
		if ("pageContext".equals(pName)) {
			return mCtx;
		} else if ("pageScope".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getPageScopeMap();
		} else if ("requestScope".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getRequestScopeMap();
		} else if ("sessionScope".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getSessionScopeMap();
		} else if ("applicationScope".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getApplicationScopeMap();
		} else if ("param".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getParamMap();
		} else if ("paramValues".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getParamsMap();
		} else if ("header".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getHeaderMap();
		} else if ("headerValues".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getHeadersMap();
		} else if ("initParam".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getInitParamMap();
		} else if ("cookie".equals(pName)) {
			return ImplicitObjects.getImplicitObjects(mCtx).getCookieMap();
		} else {
			// findAttribute searches the page, request, session and application scopes in that
			// order and returns null when none of them holds the name.
			return mCtx.findAttribute(pName);
		}
	}
}
