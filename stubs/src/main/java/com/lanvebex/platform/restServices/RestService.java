// Stand-in for the PLM platform web host's base of REST resources, with a plain sign-in: the user
// and the security context ("Role.Organization.Project") come from the request headers "user" and
// "SecurityContext", with defaults, and the tenant from "tenant".
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public class RestService {

    protected Context getAuthenticatedContext(HttpServletRequest request, boolean readOnly) throws Exception {
        String user = request.getHeader("user");
        String securityContext = request.getHeader("SecurityContext");
        Context ctx = new Context(user == null ? "admin_platform" : user,
                securityContext == null ? "VPLMAdmin.Company Name.Default" : securityContext);
        ctx.setTenant(request.getHeader("tenant"));
        return ctx;
    }
}
