/*
 * Checks JsonHelper's round trip of an EntityBean: the class marker written first, nulls and the
 * bean's own getters left out, and nested beans and dates read back. It also checks that a JSON
 * null is kept as a present key and that non-JSON input gives null. org.json objects and arrays
 * must be written as their own text, alone or as bean values.
 */
package com.quarador.LEAP.Base.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.sql.Timestamp;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonHelperTest {
    private final JsonHelper json = JsonHelper.getInstance();

    @Test
    public void entityBeanGoesToJsonAndBack() {
        EntityBean child = new EntityBean();
        child.set("label", "第一章");
        EntityBean bean = new EntityBean();
        bean.set("resultstate", 1);
        bean.set("result", child);
        bean.set("when", new Date(1500000000123L));
        bean.set("stamp", new Timestamp(1500000000456L));
        bean.set("missing", null);

        String text = json.toJson(bean);
        // The class name must be the first key, so its position is checked, not just its presence.
        assertTrue(text, text.startsWith("{\"javaClass\":\"com.quarador.LEAP.Base.Objects.EntityBean\","));
        // neither null entries nor the bean's own getters (entityInfo, serializeNulls) are written
        assertFalse(text, text.contains("missing") || text.contains("entityinfo") || text.contains("serialize"));

        EntityBean back = json.fromJson(text, EntityBean.class);
        assertEquals(1, back.getInt("resultstate"));
        assertEquals("第一章", back.getBean("result").getString("label"));
        // A Date comes back as its millisecond number. The Timestamp comes back as a nested bean
        // holding that number under "time".
        assertEquals(1500000000123L, ((Number) back.getValue("when")).longValue());
        assertEquals(1500000000456L, ((Number) back.getBean("stamp").getValue("time")).longValue());
    }

    @Test
    public void jsonNullIsKeptAndBadInputGivesNull() {
        EntityBean bean = json.fromJson("{\"resultdesc\":null,\"list\":[{\"id\":2}]}", EntityBean.class);
        assertTrue(bean.containsKey("resultdesc"));
        assertNull(bean.getValue("resultdesc"));
        assertEquals(2, bean.getBeans("list")[0].getInt("id"));
        // An HTML error page isn't JSON, so fromJson returns null instead of throwing.
        assertNull(json.fromJson("<html>502</html>", EntityBean.class));
    }

    @Test
    public void orgJsonValuesAreWrittenAsTheirOwnText() throws Exception {
        assertEquals("{\"a\":1}", json.toJson(new JSONObject("{\"a\":1}")));
        assertEquals("[1,\"x\"]", json.toJson(new JSONArray("[1,\"x\"]")));
        EntityBean bean = new EntityBean();
        bean.set("raw", new JSONObject("{\"a\":1}"));
        bean.set("list", new JSONArray("[2]"));
        String text = json.toJson(bean);
        // Either order is accepted because the bean's key order isn't fixed.
        assertTrue(text, text.contains("\"raw\":{\"a\":1},\"list\":[2]") || text.contains("\"list\":[2],\"raw\":{\"a\":1}"));
    }
}
