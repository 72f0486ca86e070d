/*
 * Checks that QueryRequest writes only the fields that were set into its JSON, and pins the exact
 * text of toString.
 */
package com.ixlavo.android.common;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class QueryRequestTest {

	@Test
	public void toJsonHoldsOnlyWhatWasSet() throws Exception {
		QueryRequest request = new QueryRequest();
		// A fresh request gives an empty object, so unset fields are left out rather than written
		// as null or zero.
		assertEquals("{}", request.toJSON());

		// Start is set to 0 and still appears in the JSON, so a zero value that was set counts as
		// set.
		request.setStart(0);
		request.setLimit(20);
		request.setDir("DESC");
		request.setGroupBy("type");
		request.setGroupDir("ASC");
		request.setSort("name");
		request.setSearch("ann");
		request.setParentId(5);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("active", true);
		request.setParams(params);

		JSONObject json = new JSONObject(request.toJSON());
		// Nine keys, one for each setter called above.
		assertEquals(9, json.length());
		assertEquals(0, json.getInt("start"));
		assertEquals(20, json.getInt("limit"));
		assertEquals("DESC", json.getString("dir"));
		assertEquals("type", json.getString("groupBy"));
		assertEquals("ASC", json.getString("groupDir"));
		assertEquals("name", json.getString("sort"));
		assertEquals("ann", json.getString("search"));
		assertEquals(5, json.getLong("parentId"));
		assertEquals(true, json.getJSONObject("params").getBoolean("active"));

		// toString does not follow the JSON form: dir is in double quotes after a colon, other
		// strings take single quotes after "=", and limit comes before start.
		assertEquals("{dir:\"DESC\", groupBy='type', groupDir='ASC', limit=20, start=0, sort='name', "
				+ "search='ann', parentId=5, params={active=true}}", request.toString());
	}
}
