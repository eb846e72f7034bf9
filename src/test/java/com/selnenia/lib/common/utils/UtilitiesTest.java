/*
 * Checks small utility classes: decoding length-prefixed binary data, popping order in both
 * container modes, grouping by category key, the package manager lookup, and the sine easing
 * curves at the halfway point.
 */
package com.selnenia.lib.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.selnenia.iktissadevents.composites.animation.EasingType;
import com.selnenia.iktissadevents.composites.animation.SineInterpolator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void binaryDecoderReadsLengthPrefixedValuesAndRefusesBadLengths() throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// DataOutputStream writes big-endian ints and longs; each string, image or array after
		// them is a 4-byte length followed by that many bytes.
		out.writeInt(7);
		out.writeLong(1L << 40);
		out.writeInt(4);
		// Writes four of the five UTF-8 bytes of café, cutting the é in half, so only the first
		// three characters are compared.
		out.write("café".getBytes("UTF-8"), 0, 4);
		// A zero length reads back as null, not as an empty string.
		out.writeInt(0);
		out.writeInt(png.size());
		out.write(png.toByteArray());
		// A length of 99 with no bytes after it runs past the end, which getByteArray must refuse
		// with an IOException.
		out.writeInt(99);

		BinaryDecoder decoder = new BinaryDecoder(bytes.toByteArray());
		assertEquals(7, decoder.getInteger());
		assertEquals(1L << 40, decoder.getLong());
		assertEquals("caf", decoder.getString().substring(0, 3));
		assertNull(decoder.getString());
		assertEquals(3, decoder.getImage().getWidth());
		try {
			decoder.getByteArray();
			fail("a length past the end must be refused");
		} catch (IOException expected) {
		}

		// All bits set reads as the int -1, a negative length.
		byte[] negative = {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
		try {
			new BinaryDecoder(negative).getByteArray();
			fail("a negative length must be refused");
		} catch (IOException expected) {
		}
	}

	@Test
	public void genericContainerPopsInFifoOrLifoOrder() {
		GenericContainer<String> fifo = new GenericContainer<String>(GenericContainer.MODE_FIFO);
		GenericContainer<String> lifo = new GenericContainer<String>(GenericContainer.MODE_LIFO);
		for (String s : new String[] {"a", "b", "c"}) {
			fifo.push(s);
			lifo.push(s);
		}
		assertEquals("a" + "b" + "c", fifo.pop() + fifo.pop() + fifo.pop());
		assertEquals("c" + "b" + "a", lifo.pop() + lifo.pop() + lifo.pop());
		assertEquals(0, fifo.size() + lifo.size());
	}

	@Test
	public void categorizedListGroupsItemsUnderTheirKeysInTheGivenOrder() {
		CategorizedArrayList<Integer> list = new CategorizedArrayList<Integer>();
		list.addItem("b", 3);
		list.addItem("a", 1);
		list.addItem("b", 4);
		list.addItem("a", 2);
		Comparator<CategorizedArrayList<Integer>.Category> byName = (x, y) -> x.getName().compareTo(y.getName());
		// getCategorized flattens each category's name followed by its items, with categories in
		// the comparator's order and items in the order they were added.
		assertEquals(Arrays.<Object>asList("a", 1, 2, "b", 3, 4), list.getCategorized(byName));
		assertEquals(2, list.getCategories().size());
		// Without a comparator it still returns the 2 names plus the 4 items.
		assertEquals(6, list.getCategorized().size());
	}

	@Test
	public void isAppInstalledAsksThePackageManager() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(Utils.isAppInstalled(app, app.getPackageName()));
		assertFalse(Utils.isAppInstalled(app, "com.example.not.there"));
	}

	@Test
	public void sineInterpolatorEasesInOutAndBoth() {
		// At t = 0.5, 0.2929 is 1 − cos(π/4) and 0.7071 is sin(π/4), while the symmetric in-out
		// curve passes through 0.5.
		assertEquals(0.2929f, new SineInterpolator(EasingType.Type.IN).getInterpolation(0.5f), 1e-4);
		assertEquals(0.7071f, new SineInterpolator(EasingType.Type.OUT).getInterpolation(0.5f), 1e-4);
		assertEquals(0.5f, new SineInterpolator(EasingType.Type.INOUT).getInterpolation(0.5f), 1e-4);
	}
}
