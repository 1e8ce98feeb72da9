package com.lanvebex.partnumbermanagement.content.impl;

import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.knowledge_itfs.IKweBRServices;
import com.lanvebex.knowledge_itfs.IKweDynamicAttributes;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.partnumbermanagement.content.util.PartNumberUtil;

import java.util.Iterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/*
 * This class will encapsulate the logic execution at a part number completion
 * */
public final class PostPartNumberingServices {
    
    private IKweInstance brCtx = null;
    private IKweBRServices brServ = null;
    
    // ESecurityContext informations, used on creation of context for KWE call
    private String roleId = null;
    private String projectId = null;
    private String organizationId = null;
    
    private boolean isPostPartNumberingRuleDefined = false;

    /*
     * Creates the business rule context and checks whether a PostPartNumbering
     * opening exists for the given type
     * */    
    public PostPartNumberingServices(Context context,String typeName) throws MatrixException {
	
	// Must run before generateContext, which reads role, project and organization.
	setSecurityToken(context);
	
	// Reuse cache to avoid multiple loading of scripts at business logic layer !!!
	brServ = KweInterfacesServices.getBRServicesWithCacheForCtx(context);

	// The context is generated with the literal name "test".
	brCtx = brServ.generateContext(context, "test", "PostPartNumbering",
		context.getUser(), getSecurityTokenRole(context),
		getSecurityTokenProject(context),
		getSecurityTokenOrganization(context));

	// declare the PartNumber attribute on the rule context
	((IKweDynamicAttributes) this.brCtx).addAttribute("PartNumber",
		KweInterfacesServices.getKweDictionary().findType(context,"String"));
	
	// Needs brCtx, so it comes after the context is generated.
	isPostPartNumberingRuleDefined = isPostPartNumberingRuleDefined(context,typeName);
    }
    
    /*
     * Security token values used when generating the rule context
     * */
    private String getSecurityTokenRole(Context context) {
	return roleId;
    }

    private String getSecurityTokenProject(Context context) {
	return projectId;
    }

    private String getSecurityTokenOrganization(Context context) {
	return organizationId;
    }

    private void setSecurityToken(Context context) throws MatrixException{

	String[] strPLMSecurityTokenInfo = PartNumberUtil.getSecurityInfo(context,"com.lanvebex.vplmsecurity.PLMSecurityToken");

	// The token array is ordered role, organization, project.
	this.roleId = strPLMSecurityTokenInfo[0];
	this.organizationId = strPLMSecurityTokenInfo[1];
	this.projectId = strPLMSecurityTokenInfo[2];
    }

    // Can avoid calling execute rule if there is no opening found !!!
    private boolean isPostPartNumberingRuleDefined(Context context,String typeName) throws MatrixException {

	// A result of 0 means an opening exists for the type.
	return brServ.hasOpening(context, "PostPartNumbering", KweInterfacesServices.getKweDictionary()
		.findType(context, typeName),brCtx) == 0;
    }

    // Executes the PostPartNumbering rule on each given object; fails on the first rule error
    public final void executePostPartNumberingRule(Context context,String[] strEngrItemIds) throws MatrixException {

	// nothing to do without a PostPartNumbering rule
	if (isPostPartNumberingRuleDefined) {
	    
	    // The flag is computed once in the constructor; without an opening no selection is made.
	    String strAttr = "interface["
		    + PartNumberUtil.getSchemaProperty(context,"interface_EnterpriseExtension")
		    + "]";
	    StringList slSelects = PartNumberUtil.getEngrItemCommonSelectables();
	    slSelects.add(strAttr);
	    slSelects.addAll(PartNumberUtil.getSetPartNumberObjectSelect(context));
	    // All ids are selected in one call.
	    Iterator<BusinessObjectWithSelect> selIter = BusinessObject
		    .getSelectBusinessObjectData(context, strEngrItemIds,
			    slSelects).iterator();
	    
	    while (selIter.hasNext()) {
		BusinessObjectWithSelect selectable = selIter.next();

		// A non-zero result stops at that object; earlier objects keep the rule's effects.
		if (brServ.executeRuleService(context, "PostPartNumbering",
			new LWCKweKernelObjectWrapper(context, selectable), brCtx) != 0) {
		    throw new MatrixException(PartNumberUtil.getNLSMessage(context, "PartNumberManagement.PostPartNumbering.ErrorMessage",null)); 
		}
	    }
	}
    }
}
