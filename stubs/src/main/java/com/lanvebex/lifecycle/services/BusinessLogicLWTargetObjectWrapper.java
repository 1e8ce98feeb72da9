// Stand-in for the PLM platform's target object of a business-logic run: values set on it are
// written to that object in the in-memory store.
package com.lanvebex.lifecycle.services;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweValue;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class BusinessLogicLWTargetObjectWrapper implements IKweInstance {

    private final BusinessObject target;

    public BusinessLogicLWTargetObjectWrapper(String physicalId) {
        this.target = new BusinessObject(physicalId);
    }

    public void setValueExternal(Object ctx, String attribute, IKweValue value) throws MatrixException {
        target.setAttributeValue((Context) ctx, attribute, value.stringValue());
    }

    @Override
    public Object getRealObject() {
        return this;
    }

    @Override
    public IKweValue getValue(Object ctx, String name) {
        try {
            return KweValue.of(target.getAttributeValues((Context) ctx, name).getValue());
        } catch (MatrixException e) {
            return KweValue.of("");
        }
    }
}
