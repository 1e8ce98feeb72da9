// Stand-in for the PLM platform's rule-engine view of a business object: its selected values, and
// its other attributes read from the in-memory store.
package com.lanvebex.i3dx.lwc;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweValue;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

public class LWCKweKernelObjectWrapper implements IKweInstance {

    private final Context ctx;
    private final BusinessObjectWithSelect selected;

    public LWCKweKernelObjectWrapper(Context ctx, BusinessObjectWithSelect selected) {
        this.ctx = ctx;
        this.selected = selected;
    }

    @Override
    public Object getRealObject() {
        return new BusinessObject(selected.getSelectData("physicalid"));
    }

    /** A selected value by its select, or an attribute by its name. */
    @Override
    public IKweValue getValue(Object context, String name) {
        if (selected.getSelectKeys().contains(name)) {
            return KweValue.of(selected.getSelectData(name));
        }
        try {
            return KweValue.of(((BusinessObject) getRealObject()).getAttributeValues(ctx, name).getValue());
        } catch (MatrixException e) {
            return KweValue.of("");
        }
    }
}
