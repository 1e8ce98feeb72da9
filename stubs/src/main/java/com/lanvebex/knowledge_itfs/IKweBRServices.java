// Stand-in for the PLM platform's business-rule services.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IKweBRServices {

    IKweInstance generateContext(Context ctx, String name, String opening, String user, String role, String project,
            String organization) throws MatrixException;

    /** 0 when a rule is defined for the opening on the type. */
    int hasOpening(Context ctx, String opening, IKweType type, IKweInstance ruleContext) throws MatrixException;

    /** Runs the opening's rule on the object; 0 on success. */
    int executeRuleService(Context ctx, String opening, IKweInstance object, IKweInstance ruleContext)
            throws MatrixException;
}
