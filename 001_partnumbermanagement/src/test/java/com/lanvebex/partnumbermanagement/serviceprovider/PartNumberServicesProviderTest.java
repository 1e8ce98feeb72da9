package com.lanvebex.partnumbermanagement.serviceprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.partnumbermanagement.content.exceptions.PartNumberFrameworkException;
import com.lanvebex.partnumbermanagement.content.impl.UserInputPartNumberServices;
import com.lanvebex.partnumbermanagement.services.IPartNumberServices;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PartNumberServicesProviderTest {

    private final Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void userInputServiceIsChosenAndComputeIsRefusedWithoutLicence() throws Exception {
        String id = Store.add("VPMReference", "prd-1", "A").id;
        Store.setExpression("ENOXENGPartNumberMgtAdminConfigurations", "{\"PrefferedEINGenerator\":\"None\"}");

        IPartNumberServices service = PartNumberServicesProvider.getServiceForObject(ctx, id, new Hashtable<>());

        assertInstanceOf(UserInputPartNumberServices.class, service);
        PartNumberFrameworkException refusal = assertThrows(PartNumberFrameworkException.class,
                () -> service.computePartNumbers(ctx, new String[] { id }, new Hashtable<>()));
        assertEquals("You are not licensed to manage part numbers (licence needed: PartNumberManagement).",
                refusal.getMessage());
    }
}
