/*
 * Checks EClassUtil's reflection helpers against the small nested classes below. It covers how a
 * field name becomes a getter or setter name, which fields getFields returns and in what order,
 * how a value is read and written through a Field, and how a mapping annotation is found on a
 * field or else on its getter. User inherits user_name and getUserName from Base, so the inherited
 * case is covered too.
 */
package com.ixlavo.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Test;

public class EClassUtilTest {

	static class Base {
		private String user_name;

		public String getUserName() {
			return user_name;
		}
	}

	static class User extends Base {
		@EJsonMapping(tagPath = "user/age")
		private int age = 7;
		private String note = "no getter";
		private String city;

		@EJsonMapping(tagPath = "user/city")
		public String getCity() {
			return city;
		}
	}

	@Test
	public void accessorNamesFromFieldNames() {
		assertEquals("getUserName", EClassUtil.getGetterMethodName("user_name"));
		assertEquals("setUserName", EClassUtil.getSetterMethodName("user_name"));
		// The dot is dropped rather than read as a word break, so "t" joins "user" as "Tuser" and
		// only the letter after the underscore is raised.
		assertEquals("getTuserName", EClassUtil.getGetterMethodName("t.user_name"));
		// Surrounding parentheses and spaces are stripped before the name is converted.
		assertEquals("setUserName", EClassUtil.getSetterMethodName("(user_name)"));
		assertEquals("getFirstName", EClassUtil.getGetterMethodName(" first_name "));
	}

	@Test
	public void onlyAnInnerFirstUnderscoreIsJoined() {
		// Only the first inner underscore is removed and its next letter raised, so "a_b_c" keeps
		// its second underscore as "AB_c".
		assertEquals("getAB_c", EClassUtil.getGetterMethodName("a_b_c"));
		assertEquals("get_name", EClassUtil.getGetterMethodName("_name"));
		assertEquals("getName_", EClassUtil.getGetterMethodName("name_"));
		try {
			// "( )" is empty once stripped, and the expected result is a
			// StringIndexOutOfBoundsException.
			EClassUtil.getGetterMethodName("( )");
			fail("an empty name gave an accessor name");
		} catch (StringIndexOutOfBoundsException expected) {
		}
	}

	@Test
	public void fieldsAreReadAndWrittenByReflection() throws Exception {
		Field[] fields = EClassUtil.getFields(User.class);
		String[] names = new String[fields.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = fields[i].getName();
		}
		// own fields first, then the inherited ones
		assertArrayEquals(new String[] { "age", "note", "city", "user_name" }, names);

		User user = new User();
		Field userName = Base.class.getDeclaredField("user_name");
		// The second call passes null, yet the field still reads "ann" on the next line, so a null
		// value does not overwrite.
		EClassUtil.setValue(user, userName, "ann");
		EClassUtil.setValue(user, userName, null);
		assertEquals("ann", EClassUtil.getValue(user, userName));
		// note holds "no getter" but has no getter method, and getValue returns null for it.
		assertNull(EClassUtil.getValue(user, User.class.getDeclaredField("note")));
		assertNull(EClassUtil.getGetterMethod(User.class, "missing"));
	}

	@Test
	public void mappingAnnotationFromFieldElseGetter() throws Exception {
		EJsonMapping onField = (EJsonMapping) EClassUtil.getAnnotation(User.class.getDeclaredField("age"),
				User.class, EJsonMapping.class);
		assertEquals("user/age", onField.tagPath());
		// The annotation on age gives no type, so type() falls back to TYPE_OBJECT.
		assertEquals(EJsonMapping.TYPE_OBJECT, onField.type());
		// The city field itself carries no annotation, so this result comes from the annotated
		// getCity.
		EJsonMapping onGetter = (EJsonMapping) EClassUtil.getAnnotation(User.class.getDeclaredField("city"),
				User.class, EJsonMapping.class);
		assertEquals("user/city", onGetter.tagPath());
		// user_name has no annotation on the field or on getUserName, so the lookup yields null.
		assertNull(EClassUtil.getAnnotation(Base.class.getDeclaredField("user_name"), User.class,
				EJsonMapping.class));
	}
}
