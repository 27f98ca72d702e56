/*
 * Checks option lookups and equality for a service endpoint. Options are "name=value" strings,
 * looked up by name regardless of case; a bare name reads as an empty string. copyWithMapping
 * overrides values in a copy and leaves the source unchanged. Endpoints are equal, with equal hash
 * codes, when their names differ only in case, even if the later strings, the flag and the options
 * all differ.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class ServiceEndpointTest {
    private final ServiceEndpoint items = new ServiceEndpoint("SalesOrder_itemList", "table", "SalesOrder_itemList",
        "urn:sales", "", "", true, Arrays.asList("other:listname=itemList", "other:searchname=TransactionSearchAdvanced", "supportgetdeleted"));

    @Test
    void readsOptionsByName() {
        assertEquals("itemList", items.findOption("OTHER:LISTNAME"));
        assertEquals("TransactionSearchAdvanced", items.getAttribute("other:searchname"));
        assertEquals("", items.getSetting("supportgetdeleted"));
        assertNull(items.findOption("other:internalid"));
        assertTrue(items.isHidden());

        Hashtable<String, String> mapping = new Hashtable<String, String>();
        mapping.put("other:listname", "expenseList");
        ServiceEndpoint expenses = ServiceEndpoint.copyWithMapping(items, mapping);
        assertEquals("expenseList", expenses.findOption("other:listname"));
        assertEquals("TransactionSearchAdvanced", expenses.findOption("other:searchname"));
        assertEquals("itemList", items.findOption("other:listname"));
        // The copy keeps all three options, with the mapped one replaced rather than added.
        assertEquals(3, expenses.getOptions().length);
    }

    @Test
    void equalityIgnoresCaseAndOptions() {
        ServiceEndpoint other = new ServiceEndpoint("salesorder_ITEMLIST", "TABLE", "salesorder_itemlist", "x", "d", "l", false, null);
        assertEquals(items, other);
        assertEquals(items.hashCode(), other.hashCode());
        // A different first name makes the endpoints unequal even though the other arguments
        // match.
        assertNotEquals(items, ServiceEndpoint.copyWith(items, "SalesOrder", "table", "SalesOrder_itemList", "", "", "", true));
        assertNull(other.findOption("other:listname"));
        assertEquals(0, other.getOptions().length);
    }
}
