/*
 * Tests how this package's Vector reports size and positions after removing an element by value.
 */
package org.bribezo.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VectorTest
{
	@Test
	public void removeByValuePassesOverNullSlots()
	{
		// Vector resolves to this package's class, since java.util.Vector is not imported.
		Vector<String> v = new Vector<String>(2);
		v.push("a");
		v.push("b");
		v.remove("a");
		assertEquals(3, v.size());
		assertEquals("b", v.get(2));
	}
}
