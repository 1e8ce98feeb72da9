/*
 * Checks two KernelService lookups against the in-memory Store: the localized labels of the
 * attributes offered for a physical product, and the part numbers held across the revisions of one
 * object.
 */
package com.lanvebex.partnumbermanagement.content.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.Json;

import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KernelServiceTest {

    private final Context ctx = new Context("designer", "Designer.Company.Project");

    @BeforeEach
    void setUp() {
        Store.reset();
    }

    @Test
    void physicalProductAttributesAreTheNameAndTheSimpleExtensionAttributes() throws Exception {
        // The type chain VPMReference, PLMCoreReference, PLMEntity makes the PLMEntity attributes
        // reachable from a physical product.
        Store.addType("VPMReference", "PLMCoreReference");
        Store.addType("PLMCoreReference", "PLMEntity");
        Store.defineAttribute("PLMEntity", "V_Name", "String", false, Map.of("en", "Title", "fr", "Titre"));
        Store.defineAttribute("PLMEntity", "V_description", "String", false, Map.of());
        Store.defineAttribute("XP_VPMReference_Ext", "Material", "String", false, Map.of("fr", "Matiere"));
        Store.defineAttribute("XP_VPMReference_Ext", "Count", "Integer", false, Map.of());
        Store.defineAttribute("XP_VPMReference_Ext", "Mass", "Double", false, Map.of());
        Store.defineAttribute("XP_VPMReference_Ext", "Tags", "String", true, Map.of());
        Store.defineAttribute("XP_VPMReference_Ext", "BusinessType.Code", "String", false, Map.of());
        // With the French locale, labels come from the fr entries; Count has no label and falls
        // back to its own name.
        ctx.setLocale(Locale.FRANCE);

        // The expected JSON keeps V_Name from PLMEntity and, from the extension, only
        // single-valued String and Integer attributes without a dotted name; V_description, Mass,
        // Tags and BusinessType.Code are absent.
        assertEquals(Json.createObjectBuilder().add("attribute_PLMEntity.V_Name", "Titre")
                .add("attribute_XP_VPMReference_Ext.Material", "Matiere")
                .add("attribute_XP_VPMReference_Ext.Count", "Count").build(),
                KernelService.getPhysicalProductAttributes(ctx));
    }

    @Test
    void partNumbersOfAllRevisions() throws Exception {
        Store.Obj a = Store.add("VPMReference", "prd-1", "A");
        a.attributes.put("EnterpriseExtension.V_PartNumber", "PN-1");
        Store.Obj b = Store.add("VPMReference", "prd-1", "B");
        Store.Obj c = Store.add("VPMReference", "prd-1", "C");
        c.attributes.put("EnterpriseExtension.V_PartNumber", "PN-2");
        Store.add("VPMReference", "prd-2", "A").attributes.put("EnterpriseExtension.V_PartNumber", "PN-3");

        // Revision B, which has no number, is the one asked about; the result maps each numbered
        // revision's id to its number, so it leaves out B itself and prd-2.
        assertEquals(Map.of(a.id, "PN-1", c.id, "PN-2"), KernelService.getEINFromAllRevisions(ctx, b.id));
    }
}
